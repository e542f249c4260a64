/*
 * Lets the user photograph order attachments into one of two lists, photos or CMR, each attachment
 * shown as a tappable row with a delete button. An add click sets mIsCurrentAttachmentContainerCmr
 * and launches the camera into a new temp file held in mCameraImageFile. On return the image is
 * decoded, rotated, written back and passed to mOrderStateAttachmentHandler, whose listener
 * scales, recompresses and hands the path to the order state controller. Rows are built and
 * removed in the didAddAttachment and didRemoveOrderAttachment callbacks, and both fields are read
 * across these callbacks, so each result is processed with the latest capture's file and list.
 */
package de.evrovel.deliveryinformation.fragment.delivery_state;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import de.evrovel.deliveryinformation.MainActivity;
import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.custom_elements.dialog.ProgressDialog;
import de.evrovel.deliveryinformation.helper.ImageHelper;
import de.evrovel.deliveryinformation.order_controller_handling.OrderControllerHandler;
import de.evrovel.deliveryinformation.order_state_attachment_handling.OrderStateAttachmentHandler;
import de.evrovel.deliveryinformation.order_state_attachment_handling.interfaces.FaceDetectionListener;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.image.ApiAttachment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class OrderStateAttachmentFragment extends OrderStateBaseFragment {

    /**
     * Appended to an attachment's tmp path to tag its separator, so the row and its separator can
     * be removed separately.
     */
    private static final String SEPARATOR = "separator";

    /**
     * Pixels, since LinearLayout.LayoutParams takes raw pixel sizes.
     */
    private static final int SEPARATOR_HEIGHT = 10;

    /**
     * Selects the list for the next row added or removed: true means CMR, false means photos.
     */
    private boolean mIsCurrentAttachmentContainerCmr = false;
    private LinearLayout mAttachmentPhotosContainer;
    private LinearLayout mAttachmentCmrContainer;

    private static final String JPG_SUFFIX = ".jpeg";
    private File mCameraImageFile = null;

    /**
     * Registered in the field initializer because result launchers must be registered before the
     * fragment is created. The success flag is ignored: a cancelled capture leaves an empty file,
     * which cannot be decoded and so is skipped.
     */
    private final ActivityResultLauncher<Uri> mActivityTakePictureResultLauncher = registerForActivityResult(
            new ActivityResultContracts.TakePicture(),
            success -> handleActivityResultCamera()
    );

    private final OrderStateAttachmentHandler mOrderStateAttachmentHandler = new OrderStateAttachmentHandler();
    private FaceDetectionListener mFaceDetectionListener;
    private ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_delivery_state_attachment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ImageView progressImage = view.findViewById(R.id.view_delivery_state_progress_status_icon);
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_circle, null);
        progressImage.setImageDrawable(drawable);

        ImageView progressAttachmentImage = view.findViewById(R.id.view_delivery_state_progress_attachments_icon);
        Drawable drawableAttachments = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_circle, null);
        progressAttachmentImage.setImageDrawable(drawableAttachments);

        mAttachmentPhotosContainer = view.findViewById(R.id.fragment_delivery_state_image_container);
        mAttachmentCmrContainer = view.findViewById(R.id.fragment_delivery_state_cmr_container);

        LinearLayout addImageView = view.findViewById(R.id.fragment_delivery_state_add_image);
        addImageView.setOnClickListener(v -> {
            mIsCurrentAttachmentContainerCmr = false;
            startCamera();
        });

        LinearLayout addCmrView = view.findViewById(R.id.fragment_delivery_state_add_cmr);
        addCmrView.setOnClickListener(v -> {
            mIsCurrentAttachmentContainerCmr = true;
            startCamera();
        });

        Button fragmentDeliveryStateButton = view.findViewById(R.id.fragment_delivery_state_button);
        fragmentDeliveryStateButton.setOnClickListener(v -> {
            OrderControllerHandler.getInstance().getOrderStateController().applyOrderStatusButtonTapped();
        });

        Context context = requireContext();
        mProgressDialog = new ProgressDialog(context, R.string.processing_image_progress_dialog_text);

        mFaceDetectionListener = new FaceDetectionListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // Scaling and recompressing overwrite the captured file, so the path handed on
                // points at the reduced JPEG.
                bitmap = scaleAttachmentImage(bitmap);
                // A file that could not be written is not attached.
                if (writesBitmapToFile(bitmap, mCameraImageFile)) {
                    OrderControllerHandler.getInstance().getOrderStateController()
                            .addAttachment(mCameraImageFile.getAbsolutePath(), mIsCurrentAttachmentContainerCmr);
                }

                mProgressDialog.dismiss();
            }

            @Override
            public void onFailure() {
                mProgressDialog.dismiss();
            }
        };
        mOrderStateAttachmentHandler.addListener(mFaceDetectionListener);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        mOrderStateAttachmentHandler.removeListener(mFaceDetectionListener);
        // The listener no longer dismisses the dialog, so it is dismissed here.
        mProgressDialog.dismiss();
        super.onDestroyView();
    }

    private LinearLayout getCurrentAttachmentContainer() {
        return mIsCurrentAttachmentContainerCmr ? mAttachmentCmrContainer : mAttachmentPhotosContainer;
    }

    /**
     * Creating the file first also sets mCameraImageFile. If that fails, the error is logged and
     * the camera is not launched.
     */
    private void startCamera() {
        try {
            File localFile = createImageFile(JPG_SUFFIX);
            String authority = "de.evrovel.deliveryinformation.DeliveryInformation.fileprovider";
            Uri uriForFile = FileProvider.getUriForFile(requireContext(), authority, localFile);
            mActivityTakePictureResultLauncher.launch(uriForFile);

        } catch (IOException e) {
            Log.e(getClass().getName(), e.getMessage(), e);
        }
    }

    /**
     * Builds a row with thumbnail, size text, a tap that opens the image viewer and a delete
     * button, followed by a transparent separator. Both go into the list chosen by the flag at
     * call time; the row is tagged with the tmp path and the separator with the tmp path plus
     * SEPARATOR.
     */
    private void addLine(Bitmap image, ApiAttachment attachment) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_attachment_line, null);
        TextView sizeView = view.findViewById(R.id.view_attachment_line_size);
        String size = attachment.getTmpPathSize();
        sizeView.setText(size);

        String tmpPath = attachment.getTmpPath();
        view.setTag(tmpPath);
        view.setOnClickListener(v -> {
            MainActivity mainActivity = (MainActivity) requireActivity();
            mainActivity.showImagePresentationActivity(tmpPath, size);
        });

        ImageView deleteView = view.findViewById(R.id.view_attachment_line_delete);
        deleteView.setTag(tmpPath);

        // The delete click restores the flag captured here, so the removal searches the list this
        // row was added to even if the user has since added to the other list.
        boolean currentAttachmentContainerCmr = mIsCurrentAttachmentContainerCmr;
        deleteView.setOnClickListener((View v) -> {
            mIsCurrentAttachmentContainerCmr = currentAttachmentContainerCmr;
            OrderControllerHandler.getInstance().getOrderStateController().removeAttachment(attachment);
        });

        ImageView imageView = view.findViewById(R.id.view_attachment_line_image);
        imageView.setImageBitmap(image);

        getCurrentAttachmentContainer().addView(view);

        // add bottom separator
        Context context = getContext();
        View bottomSeparatorView = new View(context);
        bottomSeparatorView.setTag(tmpPath + SEPARATOR);

        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SEPARATOR_HEIGHT);
        bottomSeparatorView.setLayoutParams(params);
        int clearColor = ContextCompat.getColor(requireContext(), R.color.clearColor);
        bottomSeparatorView.setBackgroundColor(clearColor);

        getCurrentAttachmentContainer().addView(bottomSeparatorView);
    }

    /**
     * A null decode, as from an empty file, ends processing before the dialog is shown. Otherwise
     * a mutable ARGB_8888 copy is rotated and written back to the same file, so the Uri passed to
     * the handler refers to the rotated image.
     */
    private void handleActivityResultCamera() {
        Context context = requireContext();

        if (mCameraImageFile != null) {
            Bitmap originalBitmap = BitmapFactory.decodeFile(mCameraImageFile.getPath());
            if (originalBitmap != null) {
                mProgressDialog.show();

                Bitmap bitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                bitmap = ImageHelper.rotatePicture(bitmap, context, mCameraImageFile);
                writesBitmapToFile(bitmap, mCameraImageFile);

                Uri imageUri = Uri.fromFile(mCameraImageFile);

                mOrderStateAttachmentHandler.execute(context, imageUri, bitmap);
            }
        }
    }

    /**
     * Fits the image within 3000 by 3000 keeping its ratio, and never enlarges the width. A
     * 6000x3000 image (ratio 2) becomes 3000x1500. A 1000x4000 image (ratio 0.25) keeps width
     * 1000, its height 4000 is capped to 3000, and the width becomes 750. Casts truncate
     * fractions.
     */
    private Bitmap scaleAttachmentImage(Bitmap image) {
        int maxSize = 3000;
        float ratio = (float)image.getWidth() / image.getHeight();
        int resizedWidth = Math.min(image.getWidth(), maxSize);
        int resizedHeight = (int) (((float)resizedWidth) / ratio);
        if (resizedHeight > maxSize) {
            resizedHeight = maxSize;
            resizedWidth = (int) (((float)resizedHeight) * ratio);
        }
        return Bitmap.createScaledBitmap(image, resizedWidth, resizedHeight, true);
    }

    /**
     * Encodes at JPEG quality 70, then re-encodes five points lower while the file exceeds 512000
     * bytes, stopping at quality 0 after at most fourteen retries. It returns true even if the
     * file is still over the limit, and false on an IOException.
     */
    private boolean writesBitmapToFile(Bitmap bitmap, File filePath) {
        try {
            int compressRate = 70;
            FileOutputStream out = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, compressRate, out);
            out.close();

            while(filePath.length() > 512000 && compressRate > 0) {
                compressRate -= 5;
                out = new FileOutputStream(filePath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, compressRate, out);
                out.close();
            }
            return true;
        }
        catch (IOException e) {
            Log.e(getClass().getName(), e.getMessage());
        }
        return false;
    }

    /**
     * Creates an empty file named "tmp" plus generated digits and the suffix in the cache's
     * attachments/tmp directory, and records it as the current capture target. An empty suffix
     * throws before anything is created.
     */
    private File createImageFile(String suffix) throws IOException {
        File imageFile = null;

        if (!suffix.isEmpty()) {
            File tmpDirectory = new File(requireActivity().getCacheDir().getAbsolutePath() + "/attachments/tmp/");

            if (!tmpDirectory.exists()) {
                tmpDirectory.mkdirs();
            }

            imageFile = File.createTempFile("tmp", suffix, tmpDirectory);
            mCameraImageFile = imageFile;
        } else {
            throw new IOException();
        }

        return imageFile;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        setToolbarTitle(getResources().getString(R.string.delivery_state));
    }

    // Delegation Methodes

    @Override
    public void didRemoveOrderAttachment(ApiAttachment attachment) {
        // Looks up the tags addLine set, but only in the list selected by the current flag.
        String attachmentTag = attachment.getTmpPath();
        View viewToRemove = getCurrentAttachmentContainer().findViewWithTag(attachmentTag);
        View separatorView = getCurrentAttachmentContainer().findViewWithTag(attachmentTag + SEPARATOR);

        getCurrentAttachmentContainer().removeView(viewToRemove);
        getCurrentAttachmentContainer().removeView(separatorView);
    }

    @Override
    public void didAddAttachment(ApiAttachment attachment) {
        // The row shows a thumbnail read from the temp path rather than the full image.
        Bitmap bitmap = ImageHelper.getThumbnail(attachment.getTmpPath());
        addLine(bitmap, attachment);
    }
}

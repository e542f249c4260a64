/*
 * Drives a signature screen where a signature is required, reacting to SigningViewListener
 * callbacks from the drawing pad. setup, onStartDrawing and onClearView keep the apply button
 * disabled and grey while the pad is empty, and enabled in the accent colour once drawing starts.
 * On apply, the drawing is rendered to a bitmap and written as a JPEG temp file in the cache. Its
 * path goes to the listener and the activity finishes with RESULT_OK, while closing finishes with
 * RESULT_CANCELED.
 */
package de.evrovel.deliveryinformation.view_presenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.core.content.ContextCompat;

import de.letsdev.framework.signature_framework.listener.SigningViewListener;
import de.letsdev.framework.signature_framework.view.SigningView;
import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.fragment.signature.SignatureFragment;
import de.evrovel.deliveryinformation.helper.ImageHelper;

import java.io.File;
import java.io.IOException;

public class SignatureFragmentPresenter implements SigningViewListener {

    private static final String ATTACHMENT_PATH  = "/attachments/tmp/";
    private static final String TMP_SIGNATURE_NAME  = "tmp-signature";
    private static final String JPEG_FILE_SUFFIX = ".jpeg";

    /**
     * Package-private so the optional subclass can restyle the same view and finish through the
     * same listener.
     */
    final View mSignatureFragment;
    final SignatureFragment.OrderStateSelectionFragmentListener mListener;
    final Context mContext;

    SignatureFragmentPresenter(View signatureFragmentView, SignatureFragment.OrderStateSelectionFragmentListener orderStateSelectionFragmentListener, Context context) {
        mSignatureFragment = signatureFragmentView;
        mContext = context;
        mListener = orderStateSelectionFragmentListener;
    }

    /**
     * saveSignatureAtPath runs before finishActivity. If saving failed, the value reported is the
     * string INVALID, not a file path.
     */
    public void applyButton(SigningView signingView) {
        if (!signingView.isEmpty()) {
            Bitmap signatureBitmap = signingView.renderingOfView();
            String saveImagePath = saveImage(signatureBitmap);
            mListener.saveSignatureAtPath(saveImagePath);
            mListener.finishActivity(Activity.RESULT_OK);
        } else {
            mListener.finishActivity(Activity.RESULT_OK);
        }
    }

    public void closeSignatureView() {
        mListener.finishActivity(Activity.RESULT_CANCELED);
    }

    @Override
    public void onStartDrawing() {
        mSignatureFragment.enableApplyButton();
        mSignatureFragment.styleApplyButton(
                mContext.getString(R.string.submit),
                ContextCompat.getColor(mContext, R.color.colorAccent)
        );
    }

    @Override
    public void onClearView() {
        mSignatureFragment.disableApplyButton();
        mSignatureFragment.styleApplyButton(
                mContext.getString(R.string.submit),
                ContextCompat.getColor(mContext, R.color.colorGreyLight)
        );
    }

    public void setup() {
        mSignatureFragment.disableApplyButton();
        mSignatureFragment.styleApplyButton(
                mContext.getString(R.string.submit),
                ContextCompat.getColor(mContext, R.color.colorGreyLight)
        );
        mSignatureFragment.showSignatureAsMandatory();
    }

    /**
     * Files go under the cache dir's attachments/tmp folder. createTempFile adds a unique part
     * between tmp-signature and .jpeg, so repeated signatures do not overwrite each other. A
     * failed mkdirs becomes an IOException and lands in the same catch as write errors, which logs
     * the error and returns INVALID.
     */
    private String saveImage(Bitmap image) {
        try {
            File attachmentPath = new File(mContext.getCacheDir().getAbsolutePath() + ATTACHMENT_PATH);
            if (!attachmentPath.exists()) {
                if (!attachmentPath.mkdirs()) {
                    throw new IOException();
                }
            }
            File tempFile = File.createTempFile(TMP_SIGNATURE_NAME , JPEG_FILE_SUFFIX, attachmentPath);
            ImageHelper.saveBitmapToFile(tempFile, image);
            return tempFile.getAbsolutePath();
        } catch (IOException e) {
            Log.e(this.getClass().getName(), e.toString());
        }
        return "INVALID";
    }

    /**
     * Implemented by the signature screen; the presenter reaches the UI only through these calls.
     */
    public interface View {
        void enableApplyButton();
        void disableApplyButton();
        void styleApplyButton(String title, int titleColor);

        void showSignatureAsMandatory();
        void showSignatureAsOptional();
    }
}

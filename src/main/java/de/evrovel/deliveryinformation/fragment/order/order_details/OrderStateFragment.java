/*
 * Shows the delivery state page of the order detail screen. It displays the base information
 * block, the recorded status name and comment, attachment thumbnails and the signature image, all
 * read from the shared detail controller. Views are looked up into fields in onCreateView and
 * filled once by fillDeliveryStateInformation, which needs those fields set first.
 */
package de.evrovel.deliveryinformation.fragment.order.order_details;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.evrovel.deliveryinformation.MainActivity;
import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.helper.ImageHelper;
import de.evrovel.deliveryinformation.helper.ViewHelper;
import de.evrovel.deliveryinformation.order_controller_detail_handling.OrderDetailControllerHandler;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.image.ApiAttachment;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiOrder;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiStatusInformation;

public class OrderStateFragment extends Fragment {

    private TextView mDeliveryState;
    private TextView mDeliveryStateComment;
    private ImageView mSignatureView;
    private LinearLayout mAttachmentSection;
    private LinearLayout mAttachmentContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_order_state, container, false);

        View baseInformationView = layout.findViewById(R.id.fragment_order_state_fragment_base_information);

        mDeliveryState = layout.findViewById(R.id.fragment_order_state_actual_state);
        mDeliveryStateComment = layout.findViewById(R.id.fragment_order_state_comment);

        mAttachmentSection = layout.findViewById(R.id.fragment_order_state_attachment_section);
        mAttachmentContainer = layout.findViewById(R.id.fragment_order_state_attachment_container);

        mSignatureView = layout.findViewById(R.id.fragment_order_state_image);

        ViewHelper.fillBaseInformationView(baseInformationView, OrderDetailControllerHandler.getInstance().getOrderDetailController().getApiOrder(), getContext());

        fillDeliveryStateInformation();

        return layout;
    }

    /**
     * Nothing is filled when the order has no status information. Attachments and the signature
     * are read only inside that branch, so without it the page shows base information alone.
     */
    private void fillDeliveryStateInformation() {
        ApiOrder order = OrderDetailControllerHandler.getInstance().getOrderDetailController().getApiOrder();
        ApiStatusInformation apiStatusInformation = order.getApiStatusInformation();
        if(apiStatusInformation != null) {
            mDeliveryState.setText(ViewHelper.getOrderStatusName(getContext(), apiStatusInformation.getStatusName()));
            // An empty comment leaves the layout's default text in place. The comment is read
            // without a null check, so it must be a non-null string.
            if(!apiStatusInformation.getOrderStateComment().isEmpty())
                mDeliveryStateComment.setText(apiStatusInformation.getOrderStateComment());

            ApiAttachment[] attachments = OrderDetailControllerHandler.getInstance().getOrderDetailController().getAttachments();
            // The section is made visible only when there is at least one attachment; otherwise it
            // keeps the visibility the layout gives it.
            if(attachments != null && attachments.length > 0) {
                mAttachmentSection.setVisibility(View.VISIBLE);

                for(final ApiAttachment attachment : attachments) {
                    // With a null parent, the root layout attributes from the XML are ignored. The
                    // container assigns default layout params when the view is added.
                    View attachmentView = LayoutInflater.from(getContext()).inflate(R.layout.view_attachment_line, null);
                    // INVISIBLE hides the delete control but keeps its space, so the line's layout
                    // does not shift.
                    attachmentView.findViewById(R.id.view_attachment_line_delete).setVisibility(View.INVISIBLE);
                    attachmentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MainActivity mainActivity = (MainActivity) getActivity();
                            // A click opens the full image from the attachment's path and size.
                            // The cast assumes the host is MainActivity.
                            mainActivity.showImagePresentationActivity(attachment.getPath(), attachment.getSize());
                        }
                    });

                    // Each thumbnail is loaded from the attachment's path while the page's view is
                    // being built.
                    Bitmap attachmentImage = ImageHelper.getThumbnail(attachment.getPath());
                    ImageView attachmentImageView = attachmentView.findViewById(R.id.view_attachment_line_image);
                    TextView attachmentSizeTextView = attachmentView.findViewById(R.id.view_attachment_line_size);

                    attachmentSizeTextView.setText(attachment.getSize());
                    attachmentImageView.setImageBitmap(attachmentImage);
                    mAttachmentContainer.addView(attachmentView);

                    View separatorView = new View(getContext());
                    // A full-width spacer 5 pixels high follows every attachment line, including
                    // the last one.
                    separatorView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5));
                    mAttachmentContainer.addView(separatorView);
                }
            }

            String signaturePath = OrderDetailControllerHandler.getInstance().getOrderDetailController().getSignaturePath();
            // A null or empty path leaves the signature view as the layout set it.
            if (signaturePath != null && !(signaturePath.isEmpty())) {
                Bitmap bitmap = ImageHelper.getImage(signaturePath);
                mSignatureView.setImageBitmap(bitmap);
            }
        }
    }
}

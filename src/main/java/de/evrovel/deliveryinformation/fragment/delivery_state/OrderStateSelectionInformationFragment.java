/*
 * Shows the current status information from OrderControllerHandler as a read-only screen: the
 * translated status name, the comment, a thumbnail line with size for each attachment, and the
 * signature image. The attachment and signature sections are made visible only when that data
 * exists, and nothing is filled when there is no status information. Tapping an attachment opens
 * it in MainActivity's image presentation, and the up button pops this fragment off the back
 * stack.
 */
package de.evrovel.deliveryinformation.fragment.delivery_state;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import de.evrovel.deliveryinformation.order_controller_handling.OrderControllerHandler;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.image.ApiAttachment;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiStatusInformation;

/**
 * It extends Fragment directly rather than OrderStateBaseFragment, so it is not registered as the
 * order state controller's callback and sets up its own toolbar.
 */
public class OrderStateSelectionInformationFragment extends Fragment {

    /**
     * Used as a LayoutParams height, so it is in raw pixels, not dp.
     */
    private static final int SEPERATOR_HEIGHT = 5;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_order_state_selection_infromation, container, false);
        TextView actualOrderState = view.findViewById(R.id.fragment_order_state_selection_information_actual_state);
        TextView commentText = view.findViewById(R.id.fragment_order_state_selection_information_comment);

        LinearLayout attachmentSection = view.findViewById(R.id.fragment_order_state_selection_information_attachment_section);
        LinearLayout signatureSection = view.findViewById(R.id.fragment_order_state_selection_signature_section);

        ImageView signatureImage = view.findViewById(R.id.fragment_order_state_selection_signature_section_image);

        ApiStatusInformation statusInformation = OrderControllerHandler.getInstance().getCurrentStatusInformation();

        if (statusInformation != null) {
            String orderStatusName = ViewHelper.getOrderStatusName(getContext(), statusInformation.getStatusName());
            actualOrderState.setText(orderStatusName);
            // An empty comment leaves the text view as the layout defines it. The comment itself
            // is expected to be non-null, as isEmpty is called on it directly.
            if (!statusInformation.getOrderStateComment().isEmpty()) {
                commentText.setText(statusInformation.getOrderStateComment());
            }

            ApiAttachment[] attachments = statusInformation.getAttachments();

            if (attachments != null && attachments.length > 0) {
                attachmentSection.setVisibility(View.VISIBLE);

                for (final ApiAttachment attachment : attachments) {
                    // Inflating with a null parent means the root's layout params from the XML are
                    // not applied; the line gets default params when added to the section.
                    View itemLayout = LayoutInflater.from(getContext()).inflate(R.layout.view_attachment_line, null);
                    // INVISIBLE hides the delete control while keeping its space, so the lines
                    // keep the layout they have on editable screens.
                    itemLayout.findViewById(R.id.view_attachment_line_delete).setVisibility(View.INVISIBLE);
                    Bitmap thumbnail = ImageHelper.getThumbnail(attachment.getPath());
                    ImageView imageView = itemLayout.findViewById(R.id.view_attachment_line_image);

                    itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((MainActivity) getActivity()).showImagePresentationActivity(attachment.getPath(), attachment.getSize());
                        }
                    });

                    TextView imageSize = itemLayout.findViewById(R.id.view_attachment_line_size);
                    imageSize.setText(attachment.getSize());
                    imageView.setImageBitmap(thumbnail);

                    attachmentSection.addView(itemLayout);
                    View seperator = new View(getContext());
                    // A separator follows every line, including the last one.
                    seperator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SEPERATOR_HEIGHT));
                    attachmentSection.addView(seperator);
                }
            }

            ApiAttachment signature = statusInformation.getSignature();

            if (signature != null) {
                // Unlike the attachment thumbnails, the signature is loaded as a full image from
                // its path.
                signatureImage.setImageBitmap(ImageHelper.getImage(signature.getPath()));
                signatureSection.setVisibility(View.VISIBLE);
            }
        }

        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Pending transactions are executed first so the immediate pop acts on the current
            // back stack.
            getParentFragmentManager().executePendingTransactions();
            getParentFragmentManager().popBackStackImmediate();
        }

        // Every item is reported as handled and super is not called, so no other handler sees menu
        // selections while this fragment is shown.
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Repeats the toolbar setup of the state fragments: search and filter hidden, up
        // navigation on, drawer locked, and a fixed title for the current state.
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem searchMenuItem = menu.findItem(R.id.activity_main_toolbar_item_search);
        searchMenuItem.setVisible(false);

        MenuItem filterMenuItem = menu.findItem(R.id.activity_main_toolbar_item_filter);
        filterMenuItem.setVisible(false);

        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.order_state_current));
        ((MainActivity) getActivity()).lockDrawerLayout(true);
    }
}

/*
 * Builds one row view for a dialog from an order participant's data. Both public methods inflate
 * the same dialog_line_base layout and set an icon for the row. They then fill the heading,
 * company name, contact person and phone through the shared fillBaseInfos. The navigation variant
 * then hides the contact person and phone fields, so only the heading and name stay visible.
 */
package de.evrovel.deliveryinformation.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiOrderParticipant;

public class BaseDialogFragmentUtil
{
    public static View createContactLineView(ApiOrderParticipant participantData, String headingText, Fragment baseDialogFragment, Context context) {
        // Inflated with no parent and not attached, so the caller must add the returned view to
        // its container.
        View lineContent = baseDialogFragment.getLayoutInflater().inflate(R.layout.dialog_line_base, null, false);

        ImageView itemTypeImage = lineContent.findViewById(R.id.dialog_line_base_image_view);
        itemTypeImage.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_local_phone, null));

        fillBaseInfos(lineContent, participantData, headingText);

        return lineContent;
    }

    public static View createNavigationLineView(ApiOrderParticipant participantData, String headingText, Fragment baseDialogFragment, Context context) {
        View lineContent = baseDialogFragment.getLayoutInflater().inflate(R.layout.dialog_line_base, null, false);

        ImageView itemTypeImage = lineContent.findViewById(R.id.dialog_line_base_image_view);
        itemTypeImage.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_navigation, null));

        fillBaseInfos(lineContent, participantData, headingText);
        // fillBaseInfos filled these fields just above; setting them to GONE makes them take no
        // space in the row instead of leaving blank lines.
        TextView contactPersonTextView = lineContent.findViewById(R.id.dialog_line_base_contact_person);
        contactPersonTextView.setVisibility(View.GONE);
        TextView contactPersonPhoneNumberTextView = lineContent.findViewById(R.id.dialog_line_base_contact_person_number);
        contactPersonPhoneNumberTextView.setVisibility(View.GONE);
        return lineContent;
    }

    /**
     * Writes the heading and participant values into four text views found by id. The row must
     * come from dialog_line_base, or the lookups return null.
     */
    private static void fillBaseInfos(View lineContent, ApiOrderParticipant participantData, String headingText) {
        TextView headingTextView = lineContent.findViewById(R.id.dialog_line_base_title);
        headingTextView.setText(headingText);

        TextView companyNameTextView = lineContent.findViewById(R.id.dialog_line_base_sub_title);
        companyNameTextView.setText(participantData.getName());

        TextView contactPersonTextView = lineContent.findViewById(R.id.dialog_line_base_contact_person);
        contactPersonTextView.setText(participantData.getContactPersonName());

        TextView contactPersonPhoneNumberTextView = lineContent.findViewById(R.id.dialog_line_base_contact_person_number);
        contactPersonPhoneNumberTextView.setText(participantData.getPhone());
    }
}

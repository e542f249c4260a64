/*
 * Static helpers that bind an ApiOrder to card views: header fields, pickup and delivery date
 * ranges, and the sender and recipient address columns. The address columns take two steps.
 * fillOrdersParticipantsPropertyHolder looks up the widgets once into holder objects.
 * fillOrdersParticipantsPropertyHolderWithOrder then writes an order into them, and
 * showSenderCoverAddressLabel toggles the cover-address marker. Both of the last two use
 * hasSenderCoverAddress, so a cover address only counts when it differs from the sender.
 */
package de.evrovel.deliveryinformation.helper;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiOrder;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiOrderParticipant;
import de.evrovel.deliveryinformation.view_model.OrderParticipantPropertyHolder;
import de.evrovel.deliveryinformation.view_model.OrderParticipantsPropertyHolder;

import java.util.Objects;

public class ViewHelper {

    /**
     * Line limit of the collapsed customer order number; the click handler compares the current
     * limit against it to tell collapsed from expanded.
     */
    private final static int customerOrderNumberTextViewMaxLines = 3;

    /**
     * Use the id to get the corresponding status name from the resources
     *
     * @return status name
     */
    public static String getOrderStatusName(Context context, String id) {
        // Builds the resource name from the id, e.g. id "3" looks up the string named status_3; an
        // id without such a resource yields "".
        return getStringByIdName(context, "status_" + id);
    }

    /**
     * Look up a string resource by its resource name
     *
     * @return String, or "" if no such resource exists
     */
    public static String getStringByIdName(Context context, String name) {
        // retrieving string
        Resources res = context.getResources();
        String str = "";
        try {
            // getIdentifier returns 0 when no string of that name exists in the app package;
            // getString(0) then throws Resources.NotFoundException, which the catch turns into the
            // empty result.
            int stringResourceId = res.getIdentifier(name, "string", context.getPackageName());
            str = res.getString(stringResourceId);
        } catch (Exception e) {
            // show nothing, only return ""
        }
        return str;
    }

    /**
     * The logistics provider row is made visible and filled only when the provider is non-null and
     * non-empty; otherwise this method leaves those two views untouched.
     */
    public static void fillBaseInformationView(View view, ApiOrder order, Context context) {
        TextView orderBoxReferenceNumberTextView = view.findViewById(R.id.card_view_single_order_reference_number_value);
        orderBoxReferenceNumberTextView.setText(order.getReferenceNumber());

        TextView orderBoxHaulierNameTextView = view.findViewById(R.id.card_view_single_order_haulier_name);
        // getShipper() is dereferenced directly, so the order must carry a shipper.
        orderBoxHaulierNameTextView.setText(order.getShipper().getShipperName());

        if (order.getLogisticsProvider() != null && !order.getLogisticsProvider().isEmpty()) {
            TextView orderBoxTransportCompanyLabel = view.findViewById(R.id.card_view_single_order_transport_company_label);
            orderBoxTransportCompanyLabel.setVisibility(View.VISIBLE);

            TextView orderBoxTransportCompanyName = view.findViewById(R.id.card_view_single_order_transport_company_name);
            orderBoxTransportCompanyName.setVisibility(View.VISIBLE);
            orderBoxTransportCompanyName.setText(order.getLogisticsProvider());
        }

        TextView orderBoxCustomerOrderNumber = view.findViewById(R.id.card_view_single_order_customer_order_number_value);
        //check if the value is empty
        String customerOrderNumberValue = (order.getCustomerOrderNumber() != null && !order.getCustomerOrderNumber().isEmpty()) ?
                order.getCustomerOrderNumber() : "-";
        orderBoxCustomerOrderNumber.setText(customerOrderNumberValue);
        // show or collapse the text on click
        orderBoxCustomerOrderNumber.setOnClickListener(v -> {
            // A limit of exactly 3 lines counts as collapsed and expands to unlimited; any other
            // limit, including one from the layout before the first click, collapses to 3.
            if (orderBoxCustomerOrderNumber.getMaxLines() == customerOrderNumberTextViewMaxLines) {
                orderBoxCustomerOrderNumber.setMaxLines(Integer.MAX_VALUE);
            } else {
                orderBoxCustomerOrderNumber.setMaxLines(customerOrderNumberTextViewMaxLines);
            }
        });
    }

    /**
     * The left column shows pickup from and to, the right column delivery from and to, as first
     * and second line; any date that DateHelper formats to an empty string is shown as "---".
     */
    public static void fillDateView(View view, ApiOrder order, Context context) {
        TextView orderBoxDatesLeftValueLabel = view.findViewById(R.id.view_dates_left_value_label);
        TextView orderBoxDatesLeftValueFirstLine = view.findViewById(R.id.view_dates_left_value_first_line);
        TextView orderBoxDatesLeftValueSecondLine = view.findViewById(R.id.view_dates_left_value_second_line);

        TextView orderBoxDatesRightValueLabel = view.findViewById(R.id.view_dates_right_value_label);
        TextView orderBoxDatesRightValueFirstLine = view.findViewById(R.id.view_dates_right_value_first_line);
        TextView orderBoxDatesRightValueSecondLine = view.findViewById(R.id.view_dates_right_value_second_line);

        String dateFrom = DateHelper.getStringDateTime(order.getPickUpDateFrom());
        String dateTo = DateHelper.getStringDateTime(order.getPickDateTo());

        orderBoxDatesLeftValueFirstLine.setText(dateFrom.isEmpty() ? "---" : dateFrom);
        orderBoxDatesLeftValueSecondLine.setText(dateTo.isEmpty() ? "---" : dateTo);

        // The same two variables are reused for the delivery range once the pickup range has been
        // written.
        dateFrom = DateHelper.getStringDateTime(order.getDeliveryDateFrom());
        dateTo = DateHelper.getStringDateTime(order.getDeliveryTo());

        orderBoxDatesRightValueFirstLine.setText(dateFrom.isEmpty() ? "---" : dateFrom);
        orderBoxDatesRightValueSecondLine.setText(dateTo.isEmpty() ? "---" : dateTo);
    }

    /**
     * The sender widgets are searched under the left container and the recipient widgets under the
     * right one. A layout lacking a container falls back to view itself, and if both are missing
     * the two holders point at the same widgets.
     */
    public static OrderParticipantsPropertyHolder fillOrdersParticipantsPropertyHolder(View view) {
        OrderParticipantsPropertyHolder propertyHolder = new OrderParticipantsPropertyHolder();
        propertyHolder.senderView = new OrderParticipantPropertyHolder();
        propertyHolder.recipientView = new OrderParticipantPropertyHolder();

        View tempView = view.findViewById(R.id.orders_participants_view_holder_left);
        if (tempView == null) {
            tempView = view;
        }
        propertyHolder.senderView = fillOrdersParticipantPropertyHolder(propertyHolder.senderView, tempView);

        tempView = view.findViewById(R.id.orders_participants_view_holder_right);
        if (tempView == null) {
            tempView = view;
        }
        propertyHolder.recipientView = fillOrdersParticipantPropertyHolder(propertyHolder.recipientView, tempView);
        return propertyHolder;
    }

    /**
     * Fills the holder in place and returns the same instance; an id absent from view's subtree
     * leaves its field null.
     */
    private static OrderParticipantPropertyHolder fillOrdersParticipantPropertyHolder(OrderParticipantPropertyHolder orderParticipantPropertyHolder, View view) {
        orderParticipantPropertyHolder.label = view.findViewById(R.id.orders_participant_view_holder_label);
        orderParticipantPropertyHolder.coverAddressLayout = view.findViewById(R.id.orders_participant_view_holder_cover_address_layout);
        orderParticipantPropertyHolder.name = view.findViewById(R.id.orders_participant_view_holder_name);
        orderParticipantPropertyHolder.street = view.findViewById(R.id.orders_participant_view_holder_street);
        orderParticipantPropertyHolder.additionalIdentification = view.findViewById(R.id.orders_participant_view_holder_additional_identification);
        orderParticipantPropertyHolder.city = view.findViewById(R.id.orders_participant_view_holder_city);
        orderParticipantPropertyHolder.additionalAddress = view.findViewById(R.id.orders_participant_view_holder_additional_address);
        return orderParticipantPropertyHolder;
    }

    /**
     * Shorthand that shows the sender's own address, never the cover address.
     */
    public static void fillOrdersParticipantsPropertyHolderWithOrder(OrderParticipantsPropertyHolder orderParticipantsPropertyHolder, ApiOrder order, String senderLabel, String recipientLabel) {
        fillOrdersParticipantsPropertyHolderWithOrder(orderParticipantsPropertyHolder, order, senderLabel, recipientLabel, false);
    }

    /**
     * The sender column shows the cover address only when requested and when it differs from the
     * sender. For example, showSenderCoverAddress true with a cover address equal to the sender in
     * name, street and formatted line still shows the sender. The recipient is written without
     * cover address.
     */
    public static void fillOrdersParticipantsPropertyHolderWithOrder(OrderParticipantsPropertyHolder orderParticipantsPropertyHolder, ApiOrder order, String senderLabel, String recipientLabel, boolean showSenderCoverAddress) {
        boolean hasCoverAddress = hasSenderCoverAddress(order.getSender(), order.getSenderCoverAddress());

        fillOrdersParticipantPropertyHolderWithOrder(orderParticipantsPropertyHolder.senderView, showSenderCoverAddress && hasCoverAddress
                ? order.getSenderCoverAddress()
                : order.getSender(), senderLabel, hasCoverAddress, order.getSenderCoverAddress());

        fillOrdersParticipantPropertyHolderWithOrder(orderParticipantsPropertyHolder.recipientView, order.getReceiver(), recipientLabel, false, null);
    }

    /**
     * Objects.equals treats two nulls as equal, so a field missing on both sides matches. When the
     * cover address is non-null, sender must be non-null. Example: same name and street but a
     * different formatted line gives true; all three equal gives false.
     */
    public static boolean hasSenderCoverAddress(ApiOrderParticipant sender, ApiOrderParticipant senderCoverAddress) {
        return senderCoverAddress != null && (!Objects.equals(sender.getFormattedAddressLine(), senderCoverAddress.getFormattedAddressLine())
                || !Objects.equals(sender.getStreet(), senderCoverAddress.getStreet())
                || !Objects.equals(sender.getName(), senderCoverAddress.getName()));
    }

    public static void fillOrdersParticipantPropertyHolderWithOrder(OrderParticipantPropertyHolder orderParticipantPropertyHolder, ApiOrderParticipant orderParticipant, String label, boolean showCoverAddress, ApiOrderParticipant senderCoverAddress) {
        orderParticipantPropertyHolder.label.setText(label);
        orderParticipantPropertyHolder.name.setText(orderParticipant.getName());
        orderParticipantPropertyHolder.street.setText(orderParticipant.getStreet());
        // The formatted address line goes into the city field.
        orderParticipantPropertyHolder.city.setText(orderParticipant.getFormattedAddressLine());
        // Set the additionalIdentification value
        orderParticipantPropertyHolder.additionalIdentification.setText(orderParticipant.getCitySupplement());
        // Visibility is set in both branches so a reused view that showed a supplement is hidden
        // again when the next participant has none; null and empty both hide it.
        if (orderParticipant.getCitySupplement() != null && !orderParticipant.getCitySupplement().isEmpty()) {
            orderParticipantPropertyHolder.additionalIdentification.setVisibility(View.VISIBLE);
        } else {
            orderParticipantPropertyHolder.additionalIdentification.setVisibility(View.GONE);
        }
        // Set the additionalAddress value
        orderParticipantPropertyHolder.additionalAddress.setText(orderParticipant.getAddressSupplement());
        // Same rule for the address supplement: GONE when null or empty, so it takes no space.
        if (orderParticipant.getAddressSupplement() != null && !orderParticipant.getAddressSupplement().isEmpty()) {
            orderParticipantPropertyHolder.additionalAddress.setVisibility(View.VISIBLE);
        } else {
            orderParticipantPropertyHolder.additionalAddress.setVisibility(View.GONE);
        }
    }

    /**
     * Both markers are first set to GONE so a reused holder starts from a known state. Only when
     * the cover address differs does the sender marker appear, and tapping it opens a dialog with
     * that cover address.
     */
    public static void showSenderCoverAddressLabel(OrderParticipantsPropertyHolder orderParticipantsPropertyHolder, ApiOrder order) {
        boolean showCoverAddress = hasSenderCoverAddress(order.getSender(), order.getSenderCoverAddress());
        orderParticipantsPropertyHolder.recipientView.coverAddressLayout.setVisibility(View.GONE);
        orderParticipantsPropertyHolder.senderView.coverAddressLayout.setVisibility(View.GONE);
        if (showCoverAddress) {
            // keep the recipient side's space so both columns stay aligned
            orderParticipantsPropertyHolder.recipientView.coverAddressLayout.setVisibility(View.INVISIBLE);
            orderParticipantsPropertyHolder.senderView.coverAddressLayout.setVisibility(View.VISIBLE);
            orderParticipantsPropertyHolder.senderView.coverAddressLayout.setOnClickListener(senderView -> DialogHelper.showCoverAddressDialog(senderView.getContext(), order.getSenderCoverAddress()));
        }
    }

}

/*
 * Builds and shows the order dialogs: bottom sheets with contact or navigation lines for an
 * order's sender and receiver, a cover address, packaging ids with copy buttons and position
 * dimensions, plus an alert for a state error. The contact and navigation dialogs each create an
 * OrderActionController for the order id. They register a callback that turns its call and
 * navigate requests into IntentHelper phone or map intents, and they wire each line's click to the
 * matching controller method, so a tap goes from the view through the controller and back to that
 * callback. Dialogs opened for a Fragment use its parent fragment manager, while the others cast
 * the Context to AppCompatActivity.
 */
package de.evrovel.deliveryinformation.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.custom_elements.dialog.BaseDialogFragment;
import de.evrovel.deliveryinformation.order_controller_handling.OrderControllerHandler;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller.OrderActionController;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller_callbacks.OrderActionControllerCallbackInterface;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiOrder;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiOrderParticipant;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.position.ApiPosition;
import de.evrovel.deliveryinformation.util.BaseDialogFragmentUtil;

public class DialogHelper {

    /**
     * The sheet lists a call line for each participant that has a phone number, so an order whose
     * sender and receiver both lack a number shows only the title.
     */
    public static void showContactDialogForOrder(Context context, Fragment fragment, long orderId) {
        final BaseDialogFragment bottomSheet = new BaseDialogFragment();
        bottomSheet.setTitle(context.getResources().getString(R.string.contact_dialog_title));
        final OrderActionController orderActionController = new OrderActionController();
        // The id is handed over before getApiOrder is read below to build the lines.
        orderActionController.setApiOrder(orderId);

        // The callback implements both call and navigate, but only the call methods are reached
        // from the lines in this dialog.
        orderActionController.setOrderActionControllerCallback(new OrderActionControllerCallbackInterface() {
            @Override
            public void shouldCallParticipant(final ApiOrderParticipant apiOrderParticipant) {
                IntentHelper.startPhoneIntent(apiOrderParticipant.getPhone(), fragment);
            }

            @Override
            public void shouldNavigateToParticipant(final ApiOrderParticipant apiOrderParticipant) {
                IntentHelper.startNavigationIntent(apiOrderParticipant, fragment);
            }
        });

        // The line is built before the phone check and is simply dropped when the check fails.
        View senderView = BaseDialogFragmentUtil.createContactLineView(
                orderActionController.getApiOrder().getSender(),
                context.getResources().getString(R.string.sender_label_contact_person),
                fragment,
                context);

        senderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderActionController.onClickCallSender();
            }
        });

        // A null number and an empty number both keep the line out of the sheet.
        if (orderActionController.getApiOrder().getSender().getPhone() != null && !orderActionController.getApiOrder().getSender().getPhone().isEmpty()) {
            bottomSheet.addView(senderView);
        }

        View receiverView = BaseDialogFragmentUtil.createContactLineView(
                orderActionController.getApiOrder().getReceiver(),
                context.getResources().getString(R.string.recipient_label_contact_person),
                fragment,
                context);

        receiverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderActionController.onClickCallReceiver();
            }
        });

        if (orderActionController.getApiOrder().getReceiver().getPhone() != null && !orderActionController.getApiOrder().getReceiver().getPhone().isEmpty()) {
            bottomSheet.addView(receiverView);
        }

        bottomSheet.show(fragment.getParentFragmentManager(), "contact_dialog");
    }

    /**
     * Unlike the contact dialog, both navigation lines are always added, whatever address data the
     * participants hold.
     */
    public static void showNavigationDialogForOrder(Context context, Fragment fragment, long orderId) {
        final BaseDialogFragment bottomSheet = new BaseDialogFragment();
        bottomSheet.setTitle(context.getResources().getString(R.string.navigation_start_label));
        final OrderActionController orderActionController = new OrderActionController();
        orderActionController.setApiOrder(orderId);

        orderActionController.setOrderActionControllerCallback(new OrderActionControllerCallbackInterface() {
            @Override
            public void shouldCallParticipant(final ApiOrderParticipant apiOrderParticipant) {
                IntentHelper.startPhoneIntent(apiOrderParticipant.getPhone(), fragment);
            }

            @Override
            public void shouldNavigateToParticipant(final ApiOrderParticipant apiOrderParticipant) {
                IntentHelper.startNavigationIntent(apiOrderParticipant, fragment);
            }
        });

        View senderView = BaseDialogFragmentUtil.createNavigationLineView(
                orderActionController.getApiOrder().getSender(),
                context.getResources().getString(R.string.sender_label),
                fragment,
                context);

        senderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap goes through the controller, which answers through
                // shouldNavigateToParticipant above and opens the map intent.
                orderActionController.onClickNavigateSender();
            }
        });
        bottomSheet.addView(senderView);

        View receiverView = BaseDialogFragmentUtil.createNavigationLineView(
                orderActionController.getApiOrder().getReceiver(),
                context.getResources().getString(R.string.recipient_label),
                fragment,
                context);

        receiverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderActionController.onClickNavigateReceiver();
            }
        });
        bottomSheet.addView(receiverView);

        bottomSheet.show(fragment.getParentFragmentManager(), "navigation_dialog");
    }

    /**
     * Inflates the participant layout and fills only its sender part with the given participant,
     * under the sender label. The context must be an AppCompatActivity because it is cast to one
     * to show the sheet.
     */
    public static void showCoverAddressDialog(Context context, ApiOrderParticipant coverAddressParticipant) {
        BaseDialogFragment bottomSheetDialogFragment = new BaseDialogFragment();
        bottomSheetDialogFragment.setTitle(context.getString(R.string.cover_address));

        // Senderview
        View coverAddressView = LayoutInflater.from(context)
                .inflate(R.layout.orders_participant_view_holder, null, false);

        ViewHelper.fillOrdersParticipantPropertyHolderWithOrder(ViewHelper.fillOrdersParticipantsPropertyHolder(coverAddressView).senderView, coverAddressParticipant, context.getString(R.string.sender_label), false, null);

        bottomSheetDialogFragment.addView(coverAddressView);
        // The cast throws ClassCastException if the context is not an AppCompatActivity.
        bottomSheetDialogFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), "cover_address_dialog");

    }

    /**
     * Adds one line per packaging id, in list order. An empty list gives a sheet with only the
     * title and separator setting.
     */
    public static void showPackagingIdDialog(Context context, ApiPosition position) {
        BaseDialogFragment bottomSheetDialogFragment = new BaseDialogFragment();
        bottomSheetDialogFragment.setTitle(context.getString(R.string.packaging_ids));
        bottomSheetDialogFragment.shouldAddSeparator();

        // Inflate Packaging id Layout
        for (String singlePositionId : position.getPackagingIds()) {
            View packagingView = LayoutInflater.from(context)
                    .inflate(R.layout.view_line_packing_id, null, false);

            ImageView copyBtn = packagingView.findViewById(R.id.view_line_packaging_id_image);
            // Each listener captures the id of its own loop pass, so every copy button copies the
            // id shown on its own row.
            copyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SystemServiceHelper.copyTextToClipboard(singlePositionId, context);
                }
            });

            TextView packagingId = packagingView.findViewById(R.id.view_line_packaging_id_id);
            packagingId.setText(singlePositionId);

            bottomSheetDialogFragment.addView(packagingView);
        }

        bottomSheetDialogFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), "packaging_dialog");
    }

    /**
     * Shows net and gross weight, length, width and height of a position in one inflated layout.
     */
    public static void showPositionDimensionDialog(Context context, ApiPosition position) {
        BaseDialogFragment bottomSheet = new BaseDialogFragment();
        bottomSheet.setTitle(context.getString(R.string.dialog_title_position_dimension));
        bottomSheet.shouldAddSeparator();

        // Inflate dimension Layout
        View packagingView = LayoutInflater.from(context)
                .inflate(R.layout.view_line_package_dimension, null, false);

        // fillTextView skips zero values, so a zero dimension keeps whatever text the layout
        // defines.
        fillTextView(packagingView.findViewById(R.id.package_dimension_net_weight), position.getNetWeight(), R.string.net_weight_value, context);
        fillTextView(packagingView.findViewById(R.id.package_dimension_gross_weight), position.getWeight(), R.string.gross_weight_value, context);
        fillTextView(packagingView.findViewById(R.id.package_dimension_length), position.getLength(), R.string.length_value, context);
        fillTextView(packagingView.findViewById(R.id.package_dimension_width), position.getWidth(), R.string.width_value, context);
        fillTextView(packagingView.findViewById(R.id.package_dimension_height), position.getHeight(), R.string.height_value, context);

        bottomSheet.addView(packagingView);

        // Uses the same tag as the packaging-id dialog.
        bottomSheet.show(((AppCompatActivity) context).getSupportFragmentManager(), "packaging_dialog");
    }

    /**
     * The OK button asks the OrderControllerHandler singleton to refresh and then closes the
     * alert.
     */
    public static void showStateErrorDialog(Context context, ApiOrder apiOrder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog);
        builder.setMessage(context.getResources().getString(R.string.state_error_message));
        builder.setTitle(R.string.state_error_title);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OrderControllerHandler.getInstance().shouldRefresh();
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();


    }

    /**
     * Inserts the value into the string resource as its format argument. With a resource like "%d
     * cm" and a value of 120, the text becomes "120 cm". A value of 0 leaves the TextView
     * unchanged.
     */
    private static void fillTextView(final TextView textView, final int value, int resource, Context context) {
        if (value != 0) {
            textView.setText(context.getString(resource, value));
        }
    }
}

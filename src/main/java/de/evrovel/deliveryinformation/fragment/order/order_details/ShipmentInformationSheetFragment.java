/*
 * Shows one order's sender, recipient and positions in a bottom sheet that opens fully expanded
 * and cannot be dragged. The dialog's sheet behavior is set up when the dialog is shown. The
 * content is built in onCreateView from mApiOrder. onSaveInstanceState writes the order's primary
 * key so that a rebuilt sheet can resolve the order again through OrderStateController.
 */
package de.evrovel.deliveryinformation.fragment.order.order_details;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.custom_elements.TablePositionView;
import de.evrovel.deliveryinformation.helper.ViewHelper;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller.OrderStateController;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiOrder;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.position.ApiPosition;

/**
 * Bottom sheet that shows the sender, the recipient and the positions of one order. setupOrder has
 * to be called before the view is created, because onCreateView reads mApiOrder directly. A
 * rebuilt sheet finds its order again through the primary key in its saved state.
 */
public class ShipmentInformationSheetFragment extends BottomSheetDialogFragment {

    /**
     * Bundle key that onSaveInstanceState writes and onCreateView reads, so both sides must use
     * this same constant.
     */
    private static final String ORDER_PRIMARY_KEY = "ORDER_PRIMARY_KEY";
    /**
     * The order shown by the sheet; it is set by setupOrder or restored from the saved primary
     * key, and is read by onCreateView and onSaveInstanceState.
     */
    private ApiOrder mApiOrder;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The listener runs only once the dialog is shown, when the Material sheet container with
        // id design_bottom_sheet is in the dialog and its BottomSheetBehavior can be fetched.
        dialog.setOnShowListener(dialogInterface -> {
            FrameLayout bottomSheet = ((BottomSheetDialog) dialogInterface).findViewById(
                    com.google.android.material.R.id.design_bottom_sheet
            );
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            // Opens the bottom sheet fully expanded.
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            // Disables that the bottom sheet is draggable.
            behavior.setDraggable(false);
        });

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shipment_information_sheet, container, false);

        // A sheet the framework rebuilds (rotation, process restore) gets its order back by key.
        if (mApiOrder == null && savedInstanceState != null) {
            OrderStateController orderStateController = new OrderStateController();
            // The controller first receives the saved key; getApiOrder is read only afterwards, so
            // it returns the order resolved from that key.
            orderStateController.setApiOrder(savedInstanceState.getLong(ORDER_PRIMARY_KEY));
            mApiOrder = orderStateController.getApiOrder();
        }

        final Toolbar toolbar = view.findViewById(R.id.fragment_shipment_information_toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The toolbar becomes the hosting activity's support action bar before its title, close
        // icon and listener are set; the cast assumes an AppCompatActivity host.
        activity.setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.shipment_informations);
        toolbar.setNavigationIcon(R.drawable.ic_close);
        // The close icon dismisses the sheet, because dragging it down is disabled.
        toolbar.setNavigationOnClickListener(v -> dismiss());

        // The inner call prepares the participants holder view, and the outer call fills it with
        // mApiOrder's sender and recipient under the two localized labels.
        ViewHelper.fillOrdersParticipantsPropertyHolderWithOrder(ViewHelper.fillOrdersParticipantsPropertyHolder(
                view.findViewById(R.id.fragment_shipment_information_order_participants_view_holder)), mApiOrder, getString(R.string.sender_label), getString(R.string.recipient_label), true);

        TablePositionView tablePositionView = view.findViewById(R.id.fragment_shipment_information_positions_view);

        ApiPosition[] apiPositions = mApiOrder.getPositions();

        // An order without positions leaves the table view empty instead of passing null to
        // addPositions.
        if (apiPositions != null) {
            tablePositionView.addPositions(apiPositions, getActivity());
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the primary key goes into the bundle, not the order itself, and onCreateView looks
        // the order up again from it.
        outState.putLong(ORDER_PRIMARY_KEY, mApiOrder.getPrimaryKey());
    }

    public void setupOrder(ApiOrder apiOrder) {
        // This only stores the reference and does not refresh any view, so a call after
        // onCreateView does not change what is shown.
        mApiOrder = apiOrder;
    }
}

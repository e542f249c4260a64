/*
 * Shows the shipment page of the order detail screen. It reads the order currently held by the
 * shared detail controller singleton, fills the position table with that order's positions and
 * fills the common base information block. Nothing is cached in the fragment, so each view
 * creation reflects whatever order the controller holds at that moment.
 */
package de.evrovel.deliveryinformation.fragment.order.order_details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.custom_elements.TablePositionView;
import de.evrovel.deliveryinformation.helper.ViewHelper;
import de.evrovel.deliveryinformation.order_controller_detail_handling.OrderDetailControllerHandler;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiOrder;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.position.ApiPosition;

public class OrderDeliveryFragment extends Fragment {


  @Override
  public View onCreateView(
          LayoutInflater inflater, ViewGroup container,
          Bundle savedInstanceState
  ) {
    // Inflate the layout for this fragment
    View layout = inflater.inflate(R.layout.fragment_order_delivery, container, false);

    OrderDetailControllerHandler orderDetailControllerHandler = OrderDetailControllerHandler.getInstance();
    // The hosting tab layout fragment sets the controller's selected order id before it attaches
    // the pager adapter, so this order is already chosen when the page is created.
    ApiOrder currentOrder = orderDetailControllerHandler.getOrderDetailController().getApiOrder();

    TablePositionView positionTableView = layout.findViewById(R.id.fragment_order_delivery_fragment_table_position_view);

    ApiPosition[] positionItems = currentOrder.getPositions();

    // Positions may be null, and the table then stays empty instead of failing.
    if(positionItems != null) {
      positionTableView.addPositions(positionItems, getActivity());
    }

    ViewHelper.fillBaseInformationView(layout.findViewById(R.id.fragment_order_delivery_fragment_base_information), currentOrder, getContext());

    return layout;
  }
}

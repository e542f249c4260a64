/*
 * Shows the orders from the controller's getOrdersForToday and their number, using the base
 * fragment's loading, permission checks and callbacks.
 */
package de.evrovel.deliveryinformation.fragment.order;

import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.order_controller_handling.OrderControllerHandler;

public class OrdersFragmentToday extends BaseOrdersFragment {

    public OrdersFragmentToday() {
        // Required empty public constructor
    }

    @Override
    public void loadOrders() {
        showOrdersInRecyclerView(OrderControllerHandler.getInstance().getOrderController().getOrdersForToday());
        updateOrderAmount();
    }


    @Override
    public void refresh(){
        // Runs only while attached. Views are bound before handleOrderLoading reloads the list,
        // and the count is set afterwards.
        if(getActivity() != null) {
            super.refresh();

            handleOrderLoading();

            updateOrderAmount();
        }
    }

    private void updateOrderAmount(){
        // The text uses the same format string as the all-orders list, filled with the recycler's
        // current count.
        mOrderAmountView.setText(getString(R.string.amount_all_orders,
                mOrdersRecyclerView.getOrderCount()));
    }

}

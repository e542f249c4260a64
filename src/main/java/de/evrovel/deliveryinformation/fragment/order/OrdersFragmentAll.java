/*
 * Lists every order from the controller's getAllOrders and shows their number in the amount label,
 * reusing the base fragment's loading, checks and callbacks.
 */
package de.evrovel.deliveryinformation.fragment.order;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.order_controller_handling.OrderControllerHandler;

public class OrdersFragmentAll extends BaseOrdersFragment implements SwipeRefreshLayout.OnRefreshListener {

    public OrdersFragmentAll() {
        // Required empty public constructor
    }

    @Override
    public void loadOrders() {
        showOrdersInRecyclerView(OrderControllerHandler.getInstance().getOrderController().getAllOrders());
        updateOrderAmount();
    }


    @Override
    public void refresh(){

        // Runs only while attached. The base refresh binds the views again, handleOrderLoading
        // reloads the list after the checks, and then the count is updated.
        if(getActivity() != null) {
            super.refresh();

            handleOrderLoading();

            updateOrderAmount();
        }
    }

    /**
     * The count is read from the recycler, so the views must be bound.
     */
    private void updateOrderAmount(){
        mOrderAmountView.setText(getString(R.string.amount_all_orders,
                mOrdersRecyclerView.getOrderCount()));
    }

}

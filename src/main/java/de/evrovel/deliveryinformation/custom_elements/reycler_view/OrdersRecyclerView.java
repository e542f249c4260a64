/*
 * List view for orders that always lays its items out in a vertical linear list. prepare creates
 * the adapter from an order list, a listener and the current options, and must run before
 * updateDatasource or deleteListener, which both use that adapter. updateDatasource swaps the
 * adapter's list and replays a fall-down entry animation over the items.
 */
package de.evrovel.deliveryinformation.custom_elements.reycler_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.listener.OrdersRecyclerViewListener;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiOrder;

import java.util.ArrayList;

public class OrdersRecyclerView extends RecyclerView {

    /**
     * Null until prepare runs.
     */
    public OrdersRecyclerViewAdapter mOrdersRecyclerViewAdapter;

    /**
     * Starts as a default options object; replacing it after prepare does not reach the existing
     * adapter, which keeps the one it was handed.
     */
    private OrdersRecyclerViewOptions mOrdersRecyclerViewOptions = new OrdersRecyclerViewOptions();

    public OrdersRecyclerView(Context context) {
        super(context);

        baseSetUp(context);
    }

    public OrdersRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        baseSetUp(context);
    }

    public OrdersRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        baseSetUp(context);
    }

    private void baseSetUp(Context context) {
        // All three constructors route here, so the layout manager is set however the view is
        // created, including from XML.
        OrdersRecyclerView.this.setLayoutManager(new LinearLayoutManager(context));
    }

    public void prepare(ArrayList<ApiOrder> orderList, OrdersRecyclerViewListener listener, Context context) {
        mOrdersRecyclerViewAdapter = new OrdersRecyclerViewAdapter(orderList, listener, context);

        mOrdersRecyclerViewAdapter.setOrdersRecyclerViewOptions(mOrdersRecyclerViewOptions);

        this.setAdapter(mOrdersRecyclerViewAdapter);
    }

    public void updateDatasource(ArrayList<ApiOrder> orderList) {
        mOrdersRecyclerViewAdapter.setOrderList(orderList);
        runLayoutAnimation(this);
    }

    public void deleteListener() {
        mOrdersRecyclerViewAdapter.deleteListener();
    }

    // Setter

    public void setOrdersRecyclerViewOptions(OrdersRecyclerViewOptions ordersRecyclerViewOptions) {
        mOrdersRecyclerViewOptions = ordersRecyclerViewOptions;
    }

    // Private

    private void runLayoutAnimation(RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        // The dataset notice makes the list rebind and lay out again, and scheduleLayoutAnimation
        // makes that next layout run the controller set just above; without it the new list would
        // appear with no animation.
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

}

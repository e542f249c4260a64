/*
 * Extends RecyclerView to lay out vertically with a LinearLayoutManager and drive a
 * TourAndOrderRecyclerViewAdapter. prepare must be called first, because it creates and attaches
 * the adapter, and updateDatasource and deleteListener use that adapter without a null check.
 * updateDatasource replaces the order list and replays a fall-down layout animation over the
 * refreshed items.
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

public class TourAndOrderRecyclerView extends RecyclerView {

    public TourAndOrderRecyclerViewAdapter mTourAndOrderRecyclerViewAdapter;


    public TourAndOrderRecyclerView(Context context) {
        super(context);
        baseSetUp(context);
    }

    public TourAndOrderRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseSetUp(context);
    }

    public TourAndOrderRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        baseSetUp(context);
    }

    /**
     * Called from each constructor so every inflation path gets the same layout manager.
     */
    private void baseSetUp(Context context) {
        setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * Returns 0 before prepare, or when the adapter has no data source, instead of failing.
     */
    public int getOrderCount() {

        if (mTourAndOrderRecyclerViewAdapter != null && mTourAndOrderRecyclerViewAdapter.mDataSource != null) {
            return mTourAndOrderRecyclerViewAdapter.mDataSource.size();
        }

        return 0;
    }

    public void prepare(ArrayList<ApiOrder> dataSet, OrdersRecyclerViewListener ordersRecyclerViewListener, Context inputContext, long currentTrackingTourId) {
        mTourAndOrderRecyclerViewAdapter = new TourAndOrderRecyclerViewAdapter(dataSet, ordersRecyclerViewListener, inputContext, currentTrackingTourId);
        setAdapter(mTourAndOrderRecyclerViewAdapter);
    }

    public  void updateDatasource(ArrayList<ApiOrder> orders) {
        mTourAndOrderRecyclerViewAdapter.setOrderList(orders);
        runLayoutAnimation(this);
    }

    public void deleteListener() {
        mTourAndOrderRecyclerViewAdapter.deleteListener();
    }

    /**
     * The order matters: the animation is attached first, notifyDataSetChanged makes the list
     * rebind to the replaced data, and scheduleLayoutAnimation runs the animation on the next
     * layout pass.
     */
    private void runLayoutAnimation(RecyclerView recyclerView) {
        Context context = recyclerView.getContext();
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }
}

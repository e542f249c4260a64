/*
 * A screen that lists the orders of the tour selected in OrderControllerHandler, in two tabs. Tab
 * 0 holds the loading orders and the other tab holds the delivery orders. A header shows the tour
 * number, the date and a tinted state icon. The two order arrays and mTourInformationOrder are
 * rebuilt together by refreshUi on every resume and reload. Pull-to-refresh runs a chain:
 * fetchOrders, then didFetchOrders, then a tour fetch or a direct didFetchTours call, then
 * refreshUi. The controllers are created in onCreate, wired in onViewCreated and released in
 * onDestroy. Each order action first stores the order's primary key in two handler singletons and
 * then forwards the action.
 */
package de.evrovel.deliveryinformation.fragment.tour;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import de.evrovel.deliveryinformation.MainActivity;
import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.custom_elements.reycler_view.OrdersRecyclerView;
import de.evrovel.deliveryinformation.custom_elements.reycler_view.OrdersRecyclerViewOptions;
import de.evrovel.deliveryinformation.helper.DateHelper;
import de.evrovel.deliveryinformation.helper.DialogHelper;
import de.evrovel.deliveryinformation.helper.appenvironment.AppEnvironmentFacadeImpl;
import de.evrovel.deliveryinformation.listener.OrdersRecyclerViewListener;
import de.evrovel.deliveryinformation.order_controller_detail_handling.OrderDetailControllerHandler;
import de.evrovel.deliveryinformation.order_controller_handling.OrderControllerHandler;
import de.evrovel.deliveryinformation.order_controller_handling.interfaces.OrderRefreshListener;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller.OrderController;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller.TourController;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller_callbacks.OrderControllerCallbackInterface;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller_callbacks.TourControllerCallbackInterface;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiOrder;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * This class is used to show tour details information for orders.
 */
public class TourDetailFragment extends Fragment implements OrdersRecyclerViewListener,
        SwipeRefreshLayout.OnRefreshListener, OrderRefreshListener {

    /**
     * Pull-to-refresh container. refreshUi turns its spinner off once the fetch chain finishes.
     */
    public SwipeRefreshLayout mSwipeRefreshLayout;
    private OrdersRecyclerView mOrdersRecyclerView;
    private OrdersRecyclerView mLoadingOrdersRecyclerView;
    private LinearLayout mInfoMessageContainer;
    private TextView mInfoMessageText;
    private TabLayout mOrdersTabLayout;

    private ImageView mTourStateImageView;
    /**
     * Delivery orders of the current tour. They stay null until setupOrders runs, then become an
     * array that may be empty.
     */
    private ApiOrder[] mOrdersForTour = null;
    /**
     * Loading orders of the current tour. They are null until setupLoadingOrders runs.
     */
    private ApiOrder[] mLoadingOrdersForTour = null;
    /**
     * Order whose tour supplies the header and the loading-active flag. It is the first delivery
     * order, or else the first loading order, or null when both lists are empty.
     */
    private ApiOrder mTourInformationOrder = null;

    private TourController mTourController;
    /**
     * This fragment owns its own order controller and uses it only for pull-to-refresh fetches. It
     * is separate from the handler's shared controller, which receives the order actions.
     */
    OrderController mOrderController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both controllers must exist before onCreateView, because setupOrders and
        // setupLoadingOrders query mTourController.
        mTourController = new TourController();
        mOrderController = new OrderController();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null guards skip this work if a controller was never created or was already
        // released. Callbacks are reset before cleanup and before the reference is dropped.
        if (mTourController != null) {
            mTourController.resetTourControllerCallback();
            mTourController.cleanup();
            mTourController = null;
        }
        if (mOrderController != null) {
            mOrderController.resetOrderControllerCallback();
            mOrderController.cleanup();
            mOrderController = null;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // The view is built from local references because getView() is still null while this
        // method runs.
        View rootView = inflater.inflate(R.layout.fragment_tour_detail, container, false);

        mSwipeRefreshLayout = rootView.findViewById(R.id.fragment_tour_detail_swipe);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mInfoMessageContainer = rootView.findViewById(R.id.fragment_tour_detail_info_message_container);
        mInfoMessageText = rootView.findViewById(R.id.fragment_tour_detail_info_message_textview);

        OrdersRecyclerViewOptions ordersRecyclerViewOptions = new OrdersRecyclerViewOptions();
        // One options object is shared by both recycler views.
        ordersRecyclerViewOptions.isTourDetailViewActivated = false;

        mOrdersTabLayout = rootView.findViewById(R.id.fragment_tour_detail_tabs);
        // Only a real change of tab switches which list is visible. Reselecting the current tab
        // does nothing here.
        mOrdersTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                handleTabSelection(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mOrdersRecyclerView = rootView.findViewById(R.id.fragment_tour_detail_orders_recyclerview);
        mOrdersRecyclerView.setOrdersRecyclerViewOptions(ordersRecyclerViewOptions);
        // setupOrders must run before setupLoadingOrders, because the loading orders only fill the
        // header order when no delivery order has set it.
        setupOrders();

        mLoadingOrdersRecyclerView = rootView.findViewById(R.id.fragment_tour_detail_loading_orders_recyclerview);
        mLoadingOrdersRecyclerView.setOrdersRecyclerViewOptions(ordersRecyclerViewOptions);
        setupLoadingOrders();

        // The header is filled only when either list has an order. Otherwise its views keep their
        // layout defaults.
        if (mTourInformationOrder != null) {
            setupTourInformation(rootView, mTourInformationOrder);
        }

        // Selecting the tab comes before handleInfoMessage, because the message depends on which
        // recycler view is currently visible.
        handleOrderList();
        handleInfoMessage();

        // This lets onCreateOptionsMenu run, and that is where the action bar title and up button
        // are set.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The controller callbacks are attached after the view exists, because their handlers end
        // in refreshUi, which touches the views.
        setupControllersCallback();
    }

    /**
     * Tab position 0 shows the loading orders. Any other position shows the delivery orders.
     * Exactly one list is visible after the call.
     */
    private void handleTabSelection(int tabPosition) {
        if (tabPosition == 0) {
            showLoadingOrders();
            hideOrders();
        } else {
            hideLoadingOrders();
            showOrders();
        }
        handleInfoMessage();
    }

    private void handleOrderList() {
        // The header order is not null when loading orders exist, because setupLoadingOrders sets
        // it from them whenever it was still null. The loading tab opens only if the tour also has
        // loading orders active. For example, with 3 loading orders and the flag off, tab 1 is
        // chosen.
        if (mLoadingOrdersForTour != null && mLoadingOrdersForTour.length > 0 && mTourInformationOrder.getApiTour().isLoadingOrderActive()) {
            mOrdersTabLayout.getTabAt(0).select();
        } else {
            mOrdersTabLayout.getTabAt(1).select();
        }
    }

    /**
     * The message is hidden first so that a message from the previous tab or data does not remain.
     * The visibility of the loading list tells which tab is active.
     */
    private void handleInfoMessage() {
        hideInfoMessage();
        if (mLoadingOrdersRecyclerView.getVisibility() == View.VISIBLE) { // Loading orders tab is selected
            // On the loading tab, an inactive tour takes precedence. It shows the inactive message
            // even when the list is empty. The empty-list message appears only when loading orders
            // are active or there is no header order.
            if (mTourInformationOrder != null && !mTourInformationOrder.getApiTour().isLoadingOrderActive()) { // Loading orders are not active
                showInfoMessage(R.string.tour_detail_loading_order_inactive_message);
            } else if (mLoadingOrdersForTour == null || mLoadingOrdersForTour.length <= 0) { // No loading orders present
                showInfoMessage(R.string.tour_detail_no_loading_order_message);
            }
        } else { // Delivery orders tab is selected
            // On the delivery tab, a null or empty delivery list shows this message. The message
            // is not shown for a non-empty list.
            if (mOrdersForTour == null || mOrdersForTour.length <= 0) { // No orders present
                showInfoMessage(R.string.tour_detail_only_loading_order_message);
            }
        }
    }

    private void hideInfoMessage() {
        mInfoMessageContainer.setVisibility(View.GONE);
    }

    private void showInfoMessage(@StringRes int message) {
        mInfoMessageContainer.setVisibility(View.VISIBLE);
        mInfoMessageText.setText(message);
    }

    private void showLoadingOrders() {
        // The null checks cover calls made before onCreateView has looked up the views.
        if (mLoadingOrdersRecyclerView != null) {
            mLoadingOrdersRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingOrders() {
        if (mLoadingOrdersRecyclerView != null) {
            mLoadingOrdersRecyclerView.setVisibility(View.GONE);
        }
    }

    private void showOrders() {
        if (mOrdersRecyclerView != null) {
            mOrdersRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void hideOrders() {
        if (mOrdersRecyclerView != null) {
            mOrdersRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * The state icon is taken from rootView, while the number and date come from the header
     * sub-view.
     */
    private void setupTourInformation(View rootView, ApiOrder tourInformationOrder) {
        View tourInformationView = rootView.findViewById(R.id.fragment_tour_detail_tour_information);

        mTourStateImageView = rootView.findViewById(R.id.tour_information_tour_image);
        // A tour that is not done and is driven by the current user is tinted orange when in
        // progress and primary otherwise. A done tour, or any tour whose driver is not the current
        // user, is tinted green.
        if (!tourInformationOrder.getApiTour().isDone() && tourInformationOrder.isCurrentUserDriver()) {
            if (tourInformationOrder.getApiTour().isInProgress()) {
                showAsInProgress();
            } else {
                showAsNotInProgress();
            }
        } else {
            showAsDone();
        }

        TextView tourNumberTextView = tourInformationView.findViewById(R.id.tour_information_tour_number);
        tourNumberTextView.setText(tourInformationOrder.getTourNumber());

        TextView tourDateTextView = tourInformationView.findViewById(R.id.tour_information_tour_date);
        // The tour date is formatted by DateHelper before it is shown.
        String stringDate = DateHelper.getStringDate(tourInformationOrder.getTourDate());
        tourDateTextView.setText(stringDate);
    }

    void showAsInProgress() {
        // SRC_IN keeps the icon's shape and replaces its colour with the tint.
        mTourStateImageView.setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.colorStatusOrange),
                PorterDuff.Mode.SRC_IN);
    }

    void showAsNotInProgress() {
        mTourStateImageView.setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.colorPrimary),
                PorterDuff.Mode.SRC_IN);
    }

    void showAsDone() {
        mTourStateImageView.setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.colorOkGreen),
                PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reload requests are received only between resume and pause. The data is rebuilt on each
        // resume so that changes made on other screens appear.
        OrderDetailControllerHandler.getInstance().registerOrderRefreshListener(this);
        refreshUi();
    }

    @Override
    public void onPause() {
        super.onPause();
        OrderDetailControllerHandler.getInstance().unregisterOrderRefreshListener();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The cast assumes the host is MainActivity, because the action bar and the mode switch
        // button are reached through it.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.getSupportActionBar().setTitle(getResources().getString(R.string.tour));
        mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The mode switch button is hidden on this screen.
        mainActivity.setAppModeSwitchButtonVisibility(false, true);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Pending transactions are executed first so that the immediate pop acts on an
                // up-to-date back stack.
                getParentFragmentManager().executePendingTransactions();
                getParentFragmentManager().popBackStackImmediate();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * The tour header comes from the first delivery order. setupLoadingOrders falls back to the
     * first loading order only when no delivery order set it, so this must run first. An empty
     * result clears the header order, so the current loading orders can set it again.
     */
    private void setupOrders() {
        mOrdersForTour = mTourController.getOrdersForTour(OrderControllerHandler.getInstance().getCurrentTourId());
        ArrayList<ApiOrder> orderArrayList = new ArrayList<>(Arrays.asList(mOrdersForTour));
        mOrdersRecyclerView.prepare(orderArrayList, this, getContext());
        if (mOrdersForTour.length > 0) {
            mTourInformationOrder = mOrdersForTour[0];
        } else {
            mTourInformationOrder = null;
        }
    }

    private void setupLoadingOrders() {
        // Both lists are queried with the same current tour id, so they always describe one tour.
        mLoadingOrdersForTour = mTourController.getLoadingOrdersForTour(OrderControllerHandler.getInstance().getCurrentTourId());
        ArrayList<ApiOrder> orderArrayList = new ArrayList<>(Arrays.asList(mLoadingOrdersForTour));
        mLoadingOrdersRecyclerView.prepare(orderArrayList, this, getContext());
        // This uses the first loading order only as a fallback. For example, with 0 delivery
        // orders and 2 loading orders, the header shows the tour of the first loading order.
        if (mLoadingOrdersForTour.length > 0 && mTourInformationOrder == null) {
            mTourInformationOrder = mLoadingOrdersForTour[0];
        }
    }

    @Override
    public void didSelectDetails(ApiOrder apiOrder) {
        // The order id is recorded in both handlers before the action is forwarded, so that the
        // selection is already stored when the controller handles it. The other order actions
        // below follow the same pattern.
        OrderControllerHandler.getInstance().setCurrentApiOrderId(apiOrder.getPrimaryKey());
        OrderDetailControllerHandler.getInstance().getOrderDetailController().setSelectedApiOrderId(apiOrder.getPrimaryKey());
        OrderControllerHandler.getInstance().getOrderController().didSelectDetailsForOrder(apiOrder.getPrimaryKey());
    }

    @Override
    public void didSelectContact(ApiOrder apiOrder) {
        OrderControllerHandler.getInstance().setCurrentApiOrderId(apiOrder.getPrimaryKey());
        OrderDetailControllerHandler.getInstance().getOrderDetailController().setSelectedApiOrderId(apiOrder.getPrimaryKey());
        OrderControllerHandler.getInstance().getOrderController().didSelectContactForOrder(apiOrder.getPrimaryKey());
    }

    @Override
    public void didSelectNavigation(ApiOrder apiOrder) {
        OrderControllerHandler.getInstance().setCurrentApiOrderId(apiOrder.getPrimaryKey());
        OrderDetailControllerHandler.getInstance().getOrderDetailController().setSelectedApiOrderId(apiOrder.getPrimaryKey());
        OrderControllerHandler.getInstance().getOrderController().didSelectNavigationForOrder(apiOrder.getPrimaryKey());
    }

    @Override
    public void didSelectDeliveryState(ApiOrder apiOrder) {
        OrderControllerHandler.getInstance().setCurrentApiOrderId(apiOrder.getPrimaryKey());
        OrderDetailControllerHandler.getInstance().getOrderDetailController().setSelectedApiOrderId(apiOrder.getPrimaryKey());
        OrderControllerHandler.getInstance().getOrderController().didSelectDeliveryStateOrder(apiOrder.getPrimaryKey());
    }

    @Override
    public void didSelectDeliveryStateError(ApiOrder apiOrder) {
        OrderControllerHandler.getInstance().setCurrentApiOrderId(apiOrder.getPrimaryKey());
        OrderDetailControllerHandler.getInstance().getOrderDetailController().setSelectedApiOrderId(apiOrder.getPrimaryKey());
        // The driver-change hint is reported before the state error dialog opens for this order.
        OrderControllerHandler.getInstance().getOrderController().didNoticeDriverChangeHint(apiOrder.getPrimaryKey());
        DialogHelper.showStateErrorDialog(requireContext(), apiOrder);
    }

    @Override
    public void didSelectOrderCell(ApiOrder apiOrder) {
        // Tapping a cell only records the selection. Nothing is forwarded.
        OrderControllerHandler.getInstance().setCurrentApiOrderId(apiOrder.getPrimaryKey());
        OrderDetailControllerHandler.getInstance().getOrderDetailController().setSelectedApiOrderId(apiOrder.getPrimaryKey());
    }

    @Override
    public void didSelectTourCell(ApiOrder apiOrder) {
        OrderControllerHandler.getInstance().setCurrentApiOrderId(apiOrder.getPrimaryKey());
        OrderDetailControllerHandler.getInstance().getOrderDetailController().setSelectedApiOrderId(apiOrder.getPrimaryKey());
    }

    @Override
    public void onRefresh() {
        Log.d(this.getClass().getName(), "Pulled to refresh");
        // This starts the refresh chain. The spinner keeps running until refreshUi runs through
        // didFetchTours.
        mOrderController.fetchOrders();
    }

    private void setupControllersCallback() {
        final TourControllerCallbackInterface tourControllerCallback = new TourControllerCallbackInterface() {
            @Override
            public void didFetchTours() {
                Log.d(this.getClass().getName(), "Tours were fetched. Refreshing ui.");
                // The UI update is skipped when the fragment is detached. The work is posted to
                // the UI thread because refreshUi changes views.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshUi();
                        }
                    });
                }
            }

            @Override
            public void shouldShowTourDetailController(long apiTourId) {

            }
        };

        mTourController.setTourControllerCallback(tourControllerCallback);

        mOrderController.setOrderControllerCallback(new OrderControllerCallbackInterface() {
            @Override
            public void didFetchOrders() {
                Log.d(this.getClass().getName(), "Orders were fetched. Fetching tours.");
                // In production mode, tours are fetched again after the orders.
                if (AppEnvironmentFacadeImpl.INSTANCE.isProductionModeActive()) {
                    mTourController.fetchTours();
                } else {
                    // Outside production mode, trick the refresh logic by directly calling the callback.
                    tourControllerCallback.didFetchTours();
                }
            }

            @Override
            public void didUploadOrderStatusAttachmentForOrder(long apiOrderId, long attachmentId) {

            }

            @Override
            public void didUploadOrderStatusForOrder(long apiOrderId) {

            }

            @Override
            public void selectTagOrderByTag(int tag) {

            }

            @Override
            public void shouldShowContactDialog(long apiOrderId) {

            }

            @Override
            public void shouldShowNavigationDialog(long apiOrderId) {

            }

            @Override
            public void shouldLoadOrders() {

            }

            @Override
            public void shouldShowFilterView() {

            }

            @Override
            public void shouldShowAllOrders() {

            }

            @Override
            public void shouldShowTodayOrders() {

            }

            @Override
            public void shouldShowPendingOrders() {

            }

            @Override
            public void hideNoOrdersView() {

            }

            @Override
            public void showNoOrdersView() {

            }

            @Override
            public void shouldShowOrderDetailController(long apiOrderId) {

            }

            @Override
            public void shouldShowOrderStateController(long apiOrderId) {

            }

            @Override
            public void showRefreshIndicator() {

            }

            @Override
            public void hideRefreshIndicator() {

            }
        });
    }

    /**
     * Both lists are reloaded in the same order as in onCreateView, and then the header, the tab
     * and the message are refreshed. The getView() check skips the header when there is no view.
     */
    private void refreshUi() {
        setupOrders();
        setupLoadingOrders();
        if (mTourInformationOrder != null && getView() != null) {
            setupTourInformation(getView(), mTourInformationOrder);
        }
        handleOrderList();
        handleInfoMessage();
        Log.d(this.getClass().getName(), "UI was refreshed.");
        // The spinner is stopped on every refresh, whether or not the refresh was started by a
        // pull.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void reloadOrderData() {
        // This is called by OrderDetailControllerHandler while the fragment is registered, which
        // is between onResume and onPause.
        refreshUi();
    }
}

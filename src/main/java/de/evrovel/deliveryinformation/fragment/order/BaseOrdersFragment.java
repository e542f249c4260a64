/*
 * Shows a list of orders with swipe-to-refresh, two sort tags and an empty-state label, and passes
 * user taps on to the shared order controller singletons. Work happens only when the user is
 * logged in and location permissions are granted; otherwise a dialog offers only to finish the
 * activity. Subclasses choose which orders to show by overriding loadOrders, which runs through
 * handleOrderLoading. A fetch goes through the controller and comes back as didFetchOrders, then
 * didFetchTours, which calls refresh on the UI thread. The fragment registers with MainActivity
 * and OrderControllerHandler in onViewCreated and onResume, and deregisters in onPause.
 */
package de.evrovel.deliveryinformation.fragment.order;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.evrovel.deliveryinformation.MainActivity;
import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.custom_elements.reycler_view.TourAndOrderRecyclerView;
import de.evrovel.deliveryinformation.custom_elements.tag_views.HorizontalTagViewGroup;
import de.evrovel.deliveryinformation.custom_elements.tag_views.TagView;
import de.evrovel.deliveryinformation.helper.DialogHelper;
import de.evrovel.deliveryinformation.helper.appenvironment.AppEnvironmentFacadeImpl;
import de.evrovel.deliveryinformation.listener.ActivityFragmentListener;
import de.evrovel.deliveryinformation.listener.OrdersRecyclerViewListener;
import de.evrovel.deliveryinformation.listener.TagViewGroupListener;
import de.evrovel.deliveryinformation.order_controller_detail_handling.OrderDetailControllerHandler;
import de.evrovel.deliveryinformation.order_controller_handling.OrderControllerHandler;
import de.evrovel.deliveryinformation.order_controller_handling.interfaces.OrderFragmentListener;
import de.evrovel.deliveryinformation.permission.PermissionManager;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.initialization.DeliveryInformationAppManager;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiOrder;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A simple {@link Fragment} subclass.
 */
public class BaseOrdersFragment extends Fragment implements OrdersRecyclerViewListener, SwipeRefreshLayout.OnRefreshListener, TagViewGroupListener, ActivityFragmentListener, OrderFragmentListener {
    /**
     * Set by inflateViews and cleared in onPause once it has an adapter, so a null value tells
     * refresh to look the views up again.
     */
    protected TourAndOrderRecyclerView mOrdersRecyclerView;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Replaced with a new list on each non-null call to showOrdersInRecyclerView, so the order
     * count follows the latest load.
     */
    public ArrayList<ApiOrder> mApiOrders;
    public HorizontalTagViewGroup mHorizontalTagViewGroup;
    public LinearLayout mMainView;
    public TextView mEmptyView;
    public TextView mOrderAmountView;
    /**
     * Shown only while demo mode is active; its click resets the demo data and refreshes.
     */
    private Button mResetDemoDataButton;

    public BaseOrdersFragment() {
        // Required empty public constructor
    }

    /**
     * If the user is not logged in, the inflated view is returned with no fields bound and no
     * listeners registered. If permissions are missing, the options menu is still enabled but
     * views stay unbound and the kill dialog is shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_orders, container, false);

        if(DeliveryInformationAppManager.getInstance().isLoggedIn()) {

            this.setHasOptionsMenu(true);

            // Views must be bound before addTags and handleOrderLoading, because both use the
            // bound fields.
            if(shouldContinue()) {
                inflateViews(view);
                addTags();
                mainActivity().registerListener(this);
                handleOrderLoading();
            } else {
                handleAppKilling();
            }
        }
        return view;
    }

    /**
     * Has no body here; each subclass fills the list from the controller. It is reached only
     * through handleOrderLoading, after the login and permission checks.
     */
    public void loadOrders() {

    }

    /**
     * Uses the same checks as onCreateView. Since subclasses call this from refresh, a refresh
     * made while permissions are missing shows the kill dialog again instead of loading.
     */
    public void handleOrderLoading() {
        if(!DeliveryInformationAppManager.getInstance().isLoggedIn()){
            return;
        }

        if(shouldContinue()) {
            loadOrders();
        } else {
            handleAppKilling();
        }
    }

    public void updateDataSource() {
    }

    /**
     * Does nothing while the recycler is unbound, whether before inflateViews or after onPause
     * cleared it. A null array shows the empty view. Otherwise the array is copied into a new list
     * and handed to the recycler together with the in-progress tour id. For example, an array of
     * length 0 gives an empty list and the empty view, and a length of 3 shows the main view.
     */
    protected void showOrdersInRecyclerView(ApiOrder[] orders){
        if(mOrdersRecyclerView != null){
            if(orders != null) {
                mApiOrders = new ArrayList<>(Arrays.asList(orders));
                mOrdersRecyclerView.prepare(mApiOrders, this, getContext(), OrderControllerHandler.getInstance().getOrderController().getInProgressTourId());

                if(!mApiOrders.isEmpty()){
                    showMainView();
                } else {
                    showEmptyView();
                }
            } else {
                showEmptyView();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets the controller call this fragment back, for example with didFetchOrders. onResume
        // registers again and onPause deregisters, so callbacks only arrive while the fragment is
        // active.
        OrderControllerHandler.getInstance().registerActiveFragment(this);
    }

    /**
     * Once onPause has cleared the recycler, the views are looked up again from getView(); if
     * there is no view, inflateViews leaves the fields as they are. The button check keeps the
     * visibility update from running before the button is bound.
     */
    @Override
    public void refresh(){
        if(mOrdersRecyclerView == null){
            inflateViews(getView());
        }

        if(mResetDemoDataButton!= null) {
            setResetDemoDataButtonVisibility();
        }
    }

    /**
     * A null view leaves every field unchanged. Calling this again finds the same views by id and
     * sets their listeners again, replacing the earlier ones.
     */
    private void inflateViews(View view){
        if(view != null) {
            mOrdersRecyclerView = view.findViewById(R.id.fragment_orders_recyclerview);
            mSwipeRefreshLayout = view.findViewById(R.id.fragment_orders_swipe_container);
            mHorizontalTagViewGroup = view.findViewById(R.id.fragment_orders_tag_view_group);
            mMainView = view.findViewById(R.id.fragment_order_main_view_container);
            mEmptyView = view.findViewById(R.id.fragment_orders_no_orders);
            mOrderAmountView = view.findViewById(R.id.fragment_orders_amount_label);
            mResetDemoDataButton = view.findViewById(R.id.fragment_order_reset_demo_data);
            // The refresh after the reset updates the button visibility and, in subclasses,
            // reloads the orders.
            mResetDemoDataButton.setOnClickListener(v -> {
                AppEnvironmentFacadeImpl.INSTANCE.resetDemoMode();
                refresh();
            });

            setResetDemoDataButtonVisibility();

            mSwipeRefreshLayout.setOnRefreshListener(this);
        }
    }

    /**
     * GONE removes the button from the layout when hidden. The caller must make sure the button is
     * already bound.
     */
    private void setResetDemoDataButtonVisibility() {
        if(AppEnvironmentFacadeImpl.INSTANCE.isDemoModeActive()) {
            mResetDemoDataButton.setVisibility(View.VISIBLE);
        } else {
            mResetDemoDataButton.setVisibility(View.GONE);
        }
    }

    /**
     * INVISIBLE keeps the hidden container's space in the layout. This and showMainView need
     * inflateViews to have bound both views, or they fail.
     */
    public void showEmptyView(){
        mMainView.setVisibility(View.INVISIBLE);
        mEmptyView.setVisibility(View.VISIBLE);
    }

    public void showMainView(){
        mMainView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registers again what onPause removed. The fetch starts only when permissions allow it,
        // and its result comes back through didFetchOrders.
        if(DeliveryInformationAppManager.getInstance().isLoggedIn()) {
            mainActivity().registerListener(this);
            OrderControllerHandler.getInstance().registerActiveFragment(this);

            if(shouldContinue()) {
                OrderControllerHandler.getInstance().getOrderController().fetchOrders();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Deregisters first so that controller callbacks made while paused do not reach this
        // fragment.
        OrderControllerHandler.getInstance().deregisterActiveFragment(this);

        // The recycler is released only when it has an adapter. After release the field is null,
        // so the next refresh binds the views again.
        if(mOrdersRecyclerView != null) {
            if (mOrdersRecyclerView.getAdapter() != null) {
                mOrdersRecyclerView.deleteListener();
                mOrdersRecyclerView = null;
            }
        }

        mainActivity().deregisterListener(this);
    }

    /**
     * Returns null when the fragment is not attached. The cast assumes the host activity is
     * MainActivity.
     */
    private MainActivity mainActivity() {
        return (MainActivity) getActivity();
    }

    /**
     * Capture tap on order details
     * @param apiOrder tapped order
     */
    @Override
    public void didSelectDetails(ApiOrder apiOrder) {
        // Each tap handler stores the order key in both the order controller handler and the
        // detail controller before notifying the controller, so any screen opened next reads the
        // same selected order.
        OrderControllerHandler.getInstance().setCurrentApiOrderId(apiOrder.getPrimaryKey());
        OrderDetailControllerHandler.getInstance().getOrderDetailController().setSelectedApiOrderId(apiOrder.getPrimaryKey());
        OrderControllerHandler.getInstance().getOrderController().didSelectDetailsForOrder(apiOrder.getPrimaryKey());
    }

    /**
     * Capture tap on contact
     * @param apiOrder tapped order
     */
    @Override
    public void didSelectContact(ApiOrder apiOrder) {
        OrderControllerHandler.getInstance().setCurrentApiOrderId(apiOrder.getPrimaryKey());
        OrderDetailControllerHandler.getInstance().getOrderDetailController().setSelectedApiOrderId(apiOrder.getPrimaryKey());
        OrderControllerHandler.getInstance().getOrderController().didSelectContactForOrder(apiOrder.getPrimaryKey());
    }

    /**
     * Capture tap on navigation
     * @param apiOrder tapped order
     */
    @Override
    public void didSelectNavigation(ApiOrder apiOrder) {
        OrderControllerHandler.getInstance().setCurrentApiOrderId(apiOrder.getPrimaryKey());
        OrderDetailControllerHandler.getInstance().getOrderDetailController().setSelectedApiOrderId(apiOrder.getPrimaryKey());
        OrderControllerHandler.getInstance().getOrderController().didSelectNavigationForOrder(apiOrder.getPrimaryKey());
    }

    /**
     * Capture tap on delivery state
     * @param apiOrder tapped order
     */
    @Override
    public void didSelectDeliveryState(ApiOrder apiOrder) {
        OrderControllerHandler.getInstance().setCurrentApiOrderId(apiOrder.getPrimaryKey());
        OrderDetailControllerHandler.getInstance().getOrderDetailController().setSelectedApiOrderId(apiOrder.getPrimaryKey());
        OrderControllerHandler.getInstance().getOrderController().didSelectDeliveryStateOrder(apiOrder.getPrimaryKey());
    }

    /**
     * Capture tap on delivery state error
     * @param apiOrder tapped order
     */
    @Override
    public void didSelectDeliveryStateError(ApiOrder apiOrder) {
        OrderControllerHandler.getInstance().setCurrentApiOrderId(apiOrder.getPrimaryKey());
        OrderDetailControllerHandler.getInstance().getOrderDetailController().setSelectedApiOrderId(apiOrder.getPrimaryKey());
        // Marks the driver-change hint as noticed and then shows the error dialog. requireContext
        // throws if the fragment is detached.
        OrderControllerHandler.getInstance().getOrderController().didNoticeDriverChangeHint(apiOrder.getPrimaryKey());
        DialogHelper.showStateErrorDialog(requireContext(), apiOrder);
    }

    /**
     * Captures tap on order cell
     * @param apiOrder tapped order
     */
    @Override
    public void didSelectOrderCell(ApiOrder apiOrder) {
        OrderControllerHandler.getInstance().setCurrentApiOrderId(apiOrder.getPrimaryKey());
        OrderDetailControllerHandler.getInstance().getOrderDetailController().setSelectedApiOrderId(apiOrder.getPrimaryKey());
        // A tap on the cell itself is handled the same way as a tap on details.
        OrderControllerHandler.getInstance().getOrderController().didSelectDetailsForOrder(apiOrder.getPrimaryKey());
    }

    /**
     * Captures tap on tour cell
     * @param apiOrder tapped order
     */
    @Override
    public void didSelectTourCell(ApiOrder apiOrder) {
        OrderControllerHandler.getInstance().setCurrentApiOrderId(apiOrder.getPrimaryKey());
        OrderDetailControllerHandler.getInstance().getOrderDetailController().setSelectedApiOrderId(apiOrder.getPrimaryKey());
        // Opens the tour detail screen directly instead of going through the controller. When the
        // fragment is detached, nothing is opened.
        MainActivity activity = ((MainActivity)getActivity());
        if (activity!=null)
            activity.showTourDetailFragment(apiOrder.getApiTour().getTourId());
    }

    /**
     * Refresh orderlist
     */
    @Override
    public void onRefresh() {
        Log.d(this.getClass().getName(), "Refresh was triggered. Fetching orders");
        // The spinner is controlled by show/hideRefreshIndicator, and the new list arrives through
        // didFetchOrders.
        OrderControllerHandler.getInstance().getOrderController().fetchOrders();
    }


    /**
     * Tag ids are 0 for pickup date and 1 for delivery date, which matches the check in
     * onClickTagView. The tag group must be bound already. Selecting the controller's current
     * index last restores the chosen sort when the view is created again.
     */
    public void addTags(){
        String pickupDateString = getString(R.string.pickup_date);
        String deliveryDateString = getString(R.string.delivery_date);

        TagView pickupDateTagView = new TagView(getContext());
        pickupDateTagView.prepare(pickupDateString, 0L, false);
        pickupDateTagView.setSelectionState(false);

        TagView deliveryDateTagView = new TagView(getContext());
        deliveryDateTagView.prepare(deliveryDateString, 1L, false);
        deliveryDateTagView.setSelectionState(false);
        mHorizontalTagViewGroup.setListener(this);

        mHorizontalTagViewGroup.addTagView(pickupDateTagView);
        mHorizontalTagViewGroup.addTagView(deliveryDateTagView);

        mHorizontalTagViewGroup.selectTagWithIndex(OrderControllerHandler.getInstance().getOrderController().getCurrentSelectionIndex());
    }

    @Override
    public void onClickTagViewCloseButton(Object tag, TagView tagView) {
        // Only writes the tag to standard output; nothing changes.
        System.out.println("TagView: Close Button "+tag);
    }

    @Override
    public void onClickTagView(Object tag, TagView tagView) {
        // Any tag other than 0 sorts by delivery date.
        if((int)tagView.getTag() == 0){
            OrderControllerHandler.getInstance().getOrderController().sortByPickUpDate();
        } else {
            OrderControllerHandler.getInstance().getOrderController().sortByDeliveryDate();
        }
    }

    /**
     * Handles search query from MainActivity and forwards it to OrderController
     * @param query from mainActivity
     */
    @Override
    public void didSubmitSearchQuery(String query) {
        OrderControllerHandler.getInstance().getOrderController().setSearchQuery(query);
    }

    @Override
    public void didChangedAppModeSwitchButton(Boolean mode) {
        // The refresh first updates the demo button visibility for the new mode, then the fetch
        // loads orders for that mode.
        refresh();
        OrderControllerHandler.getInstance().getOrderController().fetchOrders();
    }

    @Override
    public void didFetchOrders() {
        Log.d(this.getClass().getName(), "Orders were fetched. Fetching tours.");
        // Whichever path runs, the chain ends in didFetchTours, which refreshes the list.
        if(AppEnvironmentFacadeImpl.INSTANCE.isProductionModeActive()){
            OrderControllerHandler.getInstance().getTourController().fetchTours();
        } else {
            /*
             * Outside production mode tours are not fetched.
             * didFetchTours() delegates on to refresh
             */
            didFetchTours();
        }
    }

    @Override
    public void didFetchTours() {
        // Callbacks can arrive on a background thread, while refresh touches views, so it is
        // posted to the UI thread.
        Log.d(this.getClass().getName(), "Tours were fetched. Refreshing list.");
        /*
         * Force UI thread
         */
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    @Override
    public void showRefreshIndicator() {
        /*
         * Force UI thread
         */
        getActivity().runOnUiThread(() -> {
            // The check covers a call that arrives while the views are unbound, for example after
            // onPause.
            if (mSwipeRefreshLayout != null)
                mSwipeRefreshLayout.setRefreshing(true);
        });
    }
    @Override
    public void hideRefreshIndicator() {
        /*
         * Force UI thread
         */
        getActivity().runOnUiThread(() -> {
            if (mSwipeRefreshLayout != null)
                mSwipeRefreshLayout.setRefreshing(false);
        });
    }

    @Override
    public void shouldShowNavigationDialog(long orderId) {
        // The fragment is passed to the dialog helper along with the order id.
        DialogHelper.showNavigationDialogForOrder(getContext(), this, orderId);
    }

    @Override
    public void shouldShowContactDialog(long orderId) {
        DialogHelper.showContactDialogForOrder(getContext(), this, orderId);
    }

    @Override
    public void shouldShowOrderDetailController(long orderId) {
        // A null activity means the fragment is detached, and no screen is opened.
        MainActivity activity = ((MainActivity)getActivity());
        if(activity!=null) {
            activity.showOrderDetailFragment(orderId);
        }
    }

    @Override
    public void shouldShowOrderStateController(long orderId) {
        MainActivity activity = ((MainActivity)getActivity());
        if(activity!=null)
            activity.showDeliveryStateFragment(orderId);

    }

    @Override
    public void shouldShowFilterView() {

    }

    @Override
    public void shouldLoadOrders() {
        // In subclasses, refresh reloads the orders from the controller and updates the count.
        refresh();
    }

    @Override
    public void showNoOrdersView() {

    }

    @Override
    public void hideNoOrdersView() {

    }

    @Override
    public void selectTagById(int selectionId){
        // Needs the tag group to be bound; the index follows the ids set in addTags.
        mHorizontalTagViewGroup.selectTagWithIndex(selectionId);
    }

    /**
     * Returns true when no activity is attached, so there is nothing to check yet. Fine and coarse
     * location must both be granted, and background location must also be granted on API 29 and
     * later. For example, API 28 with fine and coarse returns true; API 30 with fine and coarse
     * but no background returns false.
     */
    protected boolean shouldContinue(){
        FragmentActivity activity = getActivity();
        if(activity == null){
            return true;
        }

        boolean shouldContinue = true;
        // the background location permission only exists from API 29 on,
        // so the background permission check is skipped on older devices
        boolean backgroundAccess = !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? true: PermissionManager.isPermissionGranted(getActivity(), Manifest.permission.ACCESS_BACKGROUND_LOCATION);

        if (!(PermissionManager.isPermissionGranted(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) &&
                PermissionManager.isPermissionGranted(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) || !backgroundAccess) {
            shouldContinue = false;
        }
        return shouldContinue;
    }

    protected void handleAppKilling(){
        // Needs an attached activity both to build the dialog and to finish that activity from the
        // OK button.
        FragmentActivity context = getActivity();

        new AlertDialog.Builder(context, R.style.PermissionDialog)
                .setTitle(context.getResources().getString(R.string.permission_manager_alert_title))
                .setMessage(context.getResources().getString(R.string.permission_manager_kill_message))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    context.finish();
                })
                .setIcon(R.drawable.ic_location_off)
                .show();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The switch is shown again each time the menu is created; menu creation is enabled only
        // for logged-in users in onCreateView.
        this.mainActivity().setAppModeSwitchButtonVisibility(true, true);
    }
}

/*
 * Hosts the order detail screen. A header holds contact, navigation and delivery state buttons,
 * above a tab strip and a ViewPager2 with swiping turned off that shows the details, shipment and
 * state pages. On creation it resets the shared detail controller and selects the order id taken
 * from the order list controller, so the header and every page read the same order. Tab selection
 * and tab setup are handed to strategy objects keyed by position. While resumed, the fragment is
 * registered as the controller's listener, which lets the controller switch tabs, open dialogs or
 * trigger a refresh.
 */
package de.evrovel.deliveryinformation.fragment.order.order_details;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import de.evrovel.deliveryinformation.MainActivity;
import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.fragment.order.order_details.strategy.OrderDetailTabLayoutTabSelectionStrategy;
import de.evrovel.deliveryinformation.fragment.order.order_details.strategy.OrderDetailTabLayoutTabSelectionStrategyDeliveryState;
import de.evrovel.deliveryinformation.fragment.order.order_details.strategy.OrderDetailTabLayoutTabSelectionStrategyDetail;
import de.evrovel.deliveryinformation.fragment.order.order_details.strategy.OrderDetailTabLayoutTabSelectionStrategyShipment;
import de.evrovel.deliveryinformation.helper.DialogHelper;
import de.evrovel.deliveryinformation.helper.DriverChangeHelper;
import de.evrovel.deliveryinformation.order_controller_detail_handling.OrderDetailControllerHandler;
import de.evrovel.deliveryinformation.order_controller_handling.OrderControllerHandler;
import de.evrovel.deliveryinformation.order_controller_handling.interfaces.OrderDetailTabLayoutFragmentListener;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiOrder;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class OrderDetailTabLayoutFragment extends Fragment implements OrderDetailTabLayoutFragmentListener {
    private ImageView mDeliveryState;
    private ViewPager2 mViewPager;

    /**
     * Static map shared by all instances. Keys 0 to 2 match the adapter positions for details,
     * shipment and state. A position missing from the map makes requireNonNull throw.
     */
    private static final Map<Integer, OrderDetailTabLayoutTabSelectionStrategy> mTabSelectionStrategyMap = new HashMap<>();

    static {
        mTabSelectionStrategyMap.put(0, new OrderDetailTabLayoutTabSelectionStrategyDetail());
        mTabSelectionStrategyMap.put(1, new OrderDetailTabLayoutTabSelectionStrategyShipment());
        mTabSelectionStrategyMap.put(2, new OrderDetailTabLayoutTabSelectionStrategyDeliveryState());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_order_detail_tab_layout, container, false);
        // The reset must come before the selected id is set. Both must happen before getApiOrder
        // and before the adapter is attached, because the pages read the order from this same
        // controller when they are created.
        OrderDetailControllerHandler.getInstance().reset();

        OrderDetailControllerHandler.getInstance().getOrderDetailController().setSelectedApiOrderId(OrderControllerHandler.getInstance().getCurrentApiOrderId());

        ImageView contact = layout.findViewById(R.id.fragment_order_detail_contact);
        ApiOrder apiOrder = OrderDetailControllerHandler.getInstance().getOrderDetailController().getApiOrder();

        // A null or empty phone counts as no phone. The contact button is hidden only when neither
        // party has one, and INVISIBLE keeps its slot in the header.
        boolean contactReceiver = apiOrder.getReceiver().getPhone() != null && !apiOrder.getReceiver().getPhone().isEmpty();
        boolean contactSender = apiOrder.getSender().getPhone() != null && !apiOrder.getSender().getPhone().isEmpty();

        if (!(contactReceiver || contactSender)) {
            contact.setVisibility(View.INVISIBLE);
        } else {
            contact.setVisibility(View.VISIBLE);
            contact.setOnClickListener(view -> OrderDetailControllerHandler.getInstance().getOrderDetailController().onClickContact());
        }

        ImageView navigation = layout.findViewById(R.id.fragment_order_detail_navigation);
        navigation.setVisibility(View.GONE);
        navigation.setOnClickListener(view -> OrderDetailControllerHandler.getInstance().getOrderDetailController().onClickNavigation());

        mDeliveryState = layout.findViewById(R.id.fragment_order_detail_delivery_state);
        // A driver change shows the error icon tinted red; otherwise the done icon is tinted
        // white. SRC_IN tints only the icon's drawn shape.
        mDeliveryState.setImageResource(getStateImage(DriverChangeHelper.INSTANCE.hasDriverChanged(apiOrder)));
        if (DriverChangeHelper.INSTANCE.hasDriverChanged(apiOrder)) {
            mDeliveryState.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorWarningRed), PorterDuff.Mode.SRC_IN);
        } else {
            mDeliveryState.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorWhite), PorterDuff.Mode.SRC_IN);
        }

        mDeliveryState.setOnClickListener(view -> {
            // The driver change is checked again on each click rather than reusing the value from
            // view creation. When a change is found, the hint is marked as noticed through the
            // order controller and an error dialog opens. Otherwise the detail controller handles
            // the state click.
            final boolean hasDriverChanged = DriverChangeHelper.INSTANCE.hasDriverChanged(apiOrder);

            mDeliveryState.setImageResource(getStateImage(hasDriverChanged));
            if (hasDriverChanged) {
                OrderControllerHandler.getInstance().getOrderController().didNoticeDriverChangeHint(apiOrder.getPrimaryKey());
                DialogHelper.showStateErrorDialog(requireContext(), apiOrder);
            } else {
                OrderDetailControllerHandler.getInstance().getOrderDetailController().onClickState();
            }
        });

        mViewPager = layout.findViewById(R.id.tabhost);
        // Swiping is turned off, so pages change only through the tabs or the shouldShow*Tab
        // callbacks.
        mViewPager.setUserInputEnabled(false);
        TabLayout tabLayout = layout.findViewById(R.id.tabs);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                final int position = tab.getPosition();

                Objects.requireNonNull( mTabSelectionStrategyMap.get(position) )
                        .onTabSelected();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The adapter gets this fragment, so the pages are child fragments tied to its lifecycle.
        // Its getItemCount reads the controller, so whether the state tab exists depends on the
        // order selected above.
        OrderDetailTabLayoutAdapter orderDetailTabLayoutAdapter = new OrderDetailTabLayoutAdapter(this);
        mViewPager.setAdapter(orderDetailTabLayoutAdapter);

        // The mediator asks the strategy for each position to configure its tab. It rebuilds the
        // tab strip when the adapter reports changes, such as the state tab appearing after a
        // refresh.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, mViewPager, (tab, position) -> Objects.requireNonNull( mTabSelectionStrategyMap.get(position) ).onConfigureTabs(tab));
        tabLayoutMediator.attach();

        // Runs after mDeliveryState is assigned, because the method writes its visibility.
        updateDeliveryStateVisibility();

        setHasOptionsMenu(true);

        return layout;
    }

    /***
     * Updates the visibility of the delivery state button and the tabs (the state tab shows once
     * the order is final) for the selected order.
     */
    @Override
    public void refresh() {
        updateDeliveryStateVisibility();
        // notifyDataSetChanged makes the pager read getItemCount again, which adds or removes the
        // state page. The adapter is set in onCreateView, so refresh depends on the view having
        // been created.
        mViewPager.getAdapter().notifyDataSetChanged();
    }

    /**
     * Hides the state button for a loading order whose tour has an inactive loading order, and for
     * orders in a final state; it shows the button otherwise. For example, a loading order with a
     * tour whose loading order is inactive gets GONE whatever its state. A loading order without a
     * tour falls through to the final state check.
     */
    private void updateDeliveryStateVisibility() {
        ApiOrder apiOrder = OrderDetailControllerHandler.getInstance().getOrderDetailController().getApiOrder();
        if (apiOrder.isLoadingOrder() && (apiOrder.getApiTour() != null && !apiOrder.getApiTour().isLoadingOrderActive())) {
            mDeliveryState.setVisibility(View.GONE);
        } else if (!OrderDetailControllerHandler.getInstance().getOrderDetailController().isFinalOrderState()) {
            mDeliveryState.setVisibility(View.VISIBLE);
        } else {
            mDeliveryState.setVisibility(View.GONE);
        }
    }

    private int getStateImage(boolean hasDriverChanged) {
        return hasDriverChanged ? R.drawable.ic_error_outline : R.drawable.ic_done_all;
    }

    @Override
    public void shouldShowNavigationDialog(long apiOrderId) {
        DialogHelper.showNavigationDialogForOrder(getContext(), this, apiOrderId);
    }

    @Override
    public void shouldShowContactDialog(long apiOrderId) {
        DialogHelper.showContactDialogForOrder(getContext(), this, apiOrderId);
    }

    @Override
    public void shouldShowOrderStateController(long apiOrderId) {
        ((MainActivity) getActivity()).showDeliveryStateFragment(apiOrderId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment is registered only between onResume and onPause. Controller callbacks
        // therefore reach it only while it is in the foreground, when the view and pager already
        // exist.
        OrderDetailControllerHandler.getInstance().registerOrderDetailTabLayoutFragmentListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        OrderDetailControllerHandler.getInstance().deregisterOrderDetailLayoutFragmentListener(this);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        menu.findItem(R.id.activity_main_toolbar_item_search).setVisible(false);
        menu.findItem(R.id.activity_main_toolbar_item_filter).setVisible(false);

        MainActivity mainActivity = (MainActivity) requireActivity();

        ActionBar actionBar = Objects.requireNonNull(mainActivity.getSupportActionBar());

        actionBar.setDisplayHomeAsUpEnabled(true);
        String title = getResources().getString(R.string.order);

        // The loading order title applies only when a positive current order id is set and that
        // order is a loading order. Otherwise the generic order title stays.
        if (OrderControllerHandler.getInstance().getCurrentApiOrderId() > 0 &&
                OrderDetailControllerHandler.getInstance().getOrderDetailController().getApiOrder().isLoadingOrder()) {
            title = getResources().getString(R.string.loading_order);
        }

        actionBar.setTitle(title);

        mainActivity.lockDrawerLayout(true);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Pending transactions run first so that the immediate pop acts on an up-to-date back
            // stack.
            getParentFragmentManager().executePendingTransactions();
            getParentFragmentManager().popBackStackImmediate();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void shouldShowDetailsTab() {
        mViewPager.setCurrentItem(0);
    }

    @Override
    public void shouldShowShippingTab() {
        mViewPager.setCurrentItem(1);
    }

    @Override
    public void shouldShowStateTab() {
        // Index 2 exists only when the order is in a final state. Otherwise the adapter has two
        // pages and ViewPager2 clamps the index, so the pager lands on the shipment tab.
        mViewPager.setCurrentItem(2);
    }
}

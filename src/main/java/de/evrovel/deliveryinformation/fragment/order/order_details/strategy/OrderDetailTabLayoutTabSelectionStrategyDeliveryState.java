package de.evrovel.deliveryinformation.fragment.order.order_details.strategy;

import com.google.android.material.tabs.TabLayout;

import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.order_controller_detail_handling.OrderDetailControllerHandler;

/**
 * A concrete strategy class for handling the different cases on selecting or configuring the tab State of the tab layout on the order details page.
 *
 */
public class OrderDetailTabLayoutTabSelectionStrategyDeliveryState implements OrderDetailTabLayoutTabSelectionStrategy {

    /**
     * Switches the order details page to the delivery state tab through the shared controller from
     * the OrderDetailControllerHandler singleton.
     */
    @Override
    public void onTabSelected() {
        OrderDetailControllerHandler.getInstance().getOrderDetailController().showStateTab();
    }

    /**
     * Only sets the tab label. What happens on selection is handled in onTabSelected.
     */
    @Override
    public void onConfigureTabs(TabLayout.Tab tab) {
        tab.setText(R.string.delivery_state_label);
    }

}

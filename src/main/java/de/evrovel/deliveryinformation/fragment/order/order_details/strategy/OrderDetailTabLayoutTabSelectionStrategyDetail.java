package de.evrovel.deliveryinformation.fragment.order.order_details.strategy;

import com.google.android.material.tabs.TabLayout;

import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.order_controller_detail_handling.OrderDetailControllerHandler;

/**
 * A concrete strategy class for handling the different cases on selecting or configuring the tab Detail of the tab layout on the order details page.
 *
 */
public class OrderDetailTabLayoutTabSelectionStrategyDetail implements OrderDetailTabLayoutTabSelectionStrategy {

    /**
     * Switches the order details page to the detail tab through the shared controller from the
     * OrderDetailControllerHandler singleton.
     */
    @Override
    public void onTabSelected() {
        OrderDetailControllerHandler.getInstance().getOrderDetailController().showDetailTab();
    }

    /**
     * Only sets the tab label. What happens on selection is handled in onTabSelected.
     */
    @Override
    public void onConfigureTabs(TabLayout.Tab tab) {
        tab.setText(R.string.details_label);
    }
}

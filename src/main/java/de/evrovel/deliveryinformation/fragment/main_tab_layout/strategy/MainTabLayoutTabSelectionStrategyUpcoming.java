/*
 * Behaviour of tab position 1 in MainTabLayoutFragment. Selecting it calls didSelectPendingOrders
 * on the shared order controller, while the tab is labelled with the upcoming string resource.
 */
package de.evrovel.deliveryinformation.fragment.main_tab_layout.strategy;

import com.google.android.material.tabs.TabLayout;

import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.order_controller_handling.OrderControllerHandler;

public class MainTabLayoutTabSelectionStrategyUpcoming implements MainTabLayoutTabSelectionStrategy {
    @Override
    public void onTabSelected() {
        OrderControllerHandler.getInstance().getOrderController().didSelectPendingOrders();
    }

    @Override
    public void onConfigureTabs(TabLayout.Tab tab) {
        tab.setText(R.string.upcoming);
    }
}

/*
 * Behaviour of tab position 0 in MainTabLayoutFragment. Selecting it calls didSelectTodayOrders on
 * the shared order controller, and the tab is labelled with the today string resource.
 */
package de.evrovel.deliveryinformation.fragment.main_tab_layout.strategy;

import com.google.android.material.tabs.TabLayout;

import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.order_controller_handling.OrderControllerHandler;

public class MainTabLayoutTabSelectionStrategyToday implements MainTabLayoutTabSelectionStrategy {
    @Override
    public void onTabSelected() {
        OrderControllerHandler.getInstance().getOrderController().didSelectTodayOrders();
    }

    @Override
    public void onConfigureTabs(TabLayout.Tab tab) {
        tab.setText(R.string.today);
    }
}

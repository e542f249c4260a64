/*
 * Behaviour of tab position 2 in MainTabLayoutFragment. Selecting it calls didSelectAllOrders on
 * the shared order controller, and the tab is labelled with the all string resource.
 */
package de.evrovel.deliveryinformation.fragment.main_tab_layout.strategy;

import com.google.android.material.tabs.TabLayout;

import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.order_controller_handling.OrderControllerHandler;

public class MainTabLayoutTabSelectionStrategyAll implements MainTabLayoutTabSelectionStrategy {
    @Override
    public void onTabSelected() {
        OrderControllerHandler.getInstance().getOrderController().didSelectAllOrders();
    }

    @Override
    public void onConfigureTabs(TabLayout.Tab tab) {
        tab.setText(R.string.all);
    }
}

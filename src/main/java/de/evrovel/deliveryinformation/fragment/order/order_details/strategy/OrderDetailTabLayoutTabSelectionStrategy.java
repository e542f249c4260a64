package de.evrovel.deliveryinformation.fragment.order.order_details.strategy;

import com.google.android.material.tabs.TabLayout;

/**
 * A strategy interface class for handling the different cases on selecting or configuring a tab of the tab layout on the order details page.
 *
 */
public interface OrderDetailTabLayoutTabSelectionStrategy {

    /**
     * Gets called, when a tab got selected.
     *
     */
    public void onTabSelected();

    /**
     * Configure the given tab. So set the correct text title etc.
     *
     */
    public void onConfigureTabs(TabLayout.Tab tab);

}

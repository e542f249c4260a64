/*
 * One tab's behaviour: what selecting it does and how its label is set.
 */
package de.evrovel.deliveryinformation.fragment.main_tab_layout.strategy;

import com.google.android.material.tabs.TabLayout;

public interface MainTabLayoutTabSelectionStrategy {
    void onTabSelected();
    void onConfigureTabs(TabLayout.Tab tab);
}

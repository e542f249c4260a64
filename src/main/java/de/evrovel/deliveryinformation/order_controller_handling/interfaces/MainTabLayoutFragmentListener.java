/*
 * Host callbacks that switch between the three order tabs or open the filter view.
 */
package de.evrovel.deliveryinformation.order_controller_handling.interfaces;

public interface MainTabLayoutFragmentListener {
    void shouldShowTodayOrdersTab();
    void shouldShowAllOrdersTab();
    void shouldShowUpcomingOrdersTab();
    void shouldShowFilterView();
}

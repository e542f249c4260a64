package de.evrovel.deliveryinformation.order_controller_handling.interfaces;

/**
 * Callbacks from the order detail tabs. Every per-order call here identifies the order by its id.
 */
public interface OrderDetailTabLayoutFragmentListener {
    void refresh();
    void shouldShowDetailsTab();
    void shouldShowStateTab();
    void shouldShowShippingTab();
    void shouldShowContactDialog(long orderId);
    void shouldShowNavigationDialog(long orderId);
    void shouldShowOrderStateController(long orderId);
}

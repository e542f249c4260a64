package de.evrovel.deliveryinformation.order_controller_handling.interfaces;

/**
 * Callbacks from the order detail tabs; the contact and navigation dialogs take a time stamp,
 * while the state controller takes an order id.
 */
public interface OrderDetailTabLayoutFragmentListener {
    void refresh();
    void shouldShowDetailsTab();
    void shouldShowStateTab();
    void shouldShowShippingTab();
    void shouldShowContactDialog(long timeStamp);
    void shouldShowNavigationDialog(long timeStamp);
    void shouldShowOrderStateController(long orderId);
}

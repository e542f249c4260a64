package de.evrovel.deliveryinformation.order_controller_handling.interfaces;

/**
 * Host callbacks for the order list. Every per-order call here identifies the order by a time
 * stamp, not by an order id.
 */
public interface OrderFragmentListener {
    void shouldLoadOrders();

    void didFetchOrders();

    void didFetchTours();

    void showNoOrdersView();

    void hideNoOrdersView();

    void showRefreshIndicator();

    void hideRefreshIndicator();

    void shouldShowFilterView();

    void shouldShowOrderDetailController(long orderTimeStamp);

    void shouldShowContactDialog(long orderTimeStamp);

    void shouldShowNavigationDialog(long orderTimeStamp);

    /**
     * Takes a time stamp here, although the method of the same name in
     * OrderDetailTabLayoutFragmentListener takes an order id.
     */
    void shouldShowOrderStateController(long orderTimeStamp);

    void refresh();

    void selectTagById(int tagId);
}

package de.evrovel.deliveryinformation.order_controller_handling.interfaces;

/**
 * Host callbacks for the order list. Every per-order call here identifies the order by its id.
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

    void shouldShowOrderDetailController(long orderId);

    void shouldShowContactDialog(long orderId);

    void shouldShowNavigationDialog(long orderId);

    void shouldShowOrderStateController(long orderId);

    void refresh();

    void selectTagById(int tagId);
}

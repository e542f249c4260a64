/*
 * Declares the void calls an order list implementer receives: most carry nothing or one order id
 * as a long, one pairs an order id with an attachment id, and selectTagOrderByTag takes an int.
 * Show and hide arrive as separate calls for both the refresh indicator and the no-orders view, so
 * the implementer tracks each as its own visible or hidden state.
 */
package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller_callbacks;

import java.util.Map;
import java.util.WeakHashMap;

public interface OrderControllerCallbackInterface {
    /**
     * Shared by all implementers through the interface; WeakHashMap finds keys by the
     * implementer's equals and hashCode.
     */
    static Map<OrderControllerCallbackInterface, Long> ADDRESS_HOLDER = new WeakHashMap<OrderControllerCallbackInterface, Long>();
    public abstract void didFetchOrders();
    public abstract void shouldShowOrderDetailController(long orderId);
    public abstract void shouldLoadOrders();
    public abstract void shouldShowFilterView();
    public abstract void shouldShowPendingOrders();
    public abstract void shouldShowAllOrders();
    public abstract void showNoOrdersView();
    public abstract void shouldShowOrderStateController(long orderId);
    public abstract void didUploadOrderStatusForOrder(long orderId);
    public abstract void didUploadOrderStatusAttachmentForOrder(long orderId, long attachmentId);
    public abstract void shouldShowNavigationDialog(long orderId);
    public abstract void hideRefreshIndicator();
    public abstract void selectTagOrderByTag(int tag);
    public abstract void showRefreshIndicator();
    public abstract void hideNoOrdersView();
    public abstract void shouldShowTodayOrders();
    public abstract void shouldShowContactDialog(long orderId);
}

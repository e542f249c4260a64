/*
 * Declares void calls for an order detail screen: three tab switches and a filter request with no
 * arguments, plus three calls that each carry one order id as a long.
 */
package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller_callbacks;

import java.util.Map;
import java.util.WeakHashMap;

public interface OrderDetailControllerCallbackInterface {
    static Map<OrderDetailControllerCallbackInterface, Long> ADDRESS_HOLDER = new WeakHashMap<OrderDetailControllerCallbackInterface, Long>();
    public abstract void shouldShowShipmentTab();
    public abstract void shouldShowOrderTab();
    public abstract void shouldShowOrderStateController(long orderId);
    public abstract void shouldShowDeliveryTab();
    public abstract void shouldShowFilter();
    public abstract void shouldShowNavigationDialog(long orderId);
    public abstract void shouldShowContactDialog(long orderId);
}

/*
 * Single callback that asks its implementer to load the order data again.
 */
package de.evrovel.deliveryinformation.order_controller_handling.interfaces;

public interface OrderRefreshListener {
    void reloadOrderData();
}

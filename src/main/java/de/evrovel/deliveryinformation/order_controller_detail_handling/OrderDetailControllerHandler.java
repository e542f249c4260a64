/*
 * Keeps one lazily created holder that owns an OrderDetailController and relays that controller's
 * callbacks to whichever tab layout listener is registered at the moment. The first getInstance
 * builds the holder and the controller together and attaches the callback once. Screens register a
 * tab layout listener and an order refresh listener, and refresh pushes to each of them only when
 * it is set. After reset, the next getInstance builds a fresh holder and controller, and
 * registrations made on the old holder are not carried over.
 */
package de.evrovel.deliveryinformation.order_controller_detail_handling;

import de.evrovel.deliveryinformation.order_controller_handling.interfaces.OrderDetailTabLayoutFragmentListener;
import de.evrovel.deliveryinformation.order_controller_handling.interfaces.OrderRefreshListener;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller.OrderDetailController;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller_callbacks.OrderDetailControllerCallbackInterface;

public class OrderDetailControllerHandler {

    /**
     * Set by the first getInstance call after class load or after reset. The controller callbacks
     * also read it at the moment they fire.
     */
    private static OrderDetailControllerHandler mInstance;
    private OrderDetailController mOrderDetailController = null;
    /**
     * Receives six of the seven controller callbacks. It is null between deregister and the next
     * register, and those callbacks then do nothing.
     */
    private OrderDetailTabLayoutFragmentListener mOrderDetailTabLayoutFragmentListener = null;

    private OrderRefreshListener mOrderRefreshListener = null;

    /**
     * Public. Only deregister writes it, with the listener being removed, so it still points at
     * that listener after the active one is cleared. Register leaves it untouched.
     */
    public OrderDetailTabLayoutFragmentListener mLastFragmentListener;

    public static OrderDetailControllerHandler getInstance() {

        if (mInstance == null) {

            mInstance = new OrderDetailControllerHandler();

            // The controller is created and stored before its callback is attached, so
            // getOrderDetailController is non-null on any holder returned by getInstance.
            OrderDetailController orderDetailController = new OrderDetailController();
            mInstance.setOrderDetailController(orderDetailController);

            // The callbacks read the static mInstance when they fire, so after reset() and a new
            // getInstance() they reach the newest instance's listener. Each callback is dropped
            // while no instance or no tab layout listener is registered.
            orderDetailController.setOrderDetailControllerCallback(new OrderDetailControllerCallbackInterface() {
                @Override
                public void shouldShowNavigationDialog(long orderId) {
                    if (mInstance != null && mInstance.mOrderDetailTabLayoutFragmentListener != null) {
                        mInstance.mOrderDetailTabLayoutFragmentListener.shouldShowNavigationDialog(orderId);
                    }
                }

                // The tab layout listener has no filter counterpart, so this request is dropped.
                @Override
                public void shouldShowFilter() {

                }

                @Override
                public void shouldShowOrderTab() {
                    if (mInstance != null && mInstance.mOrderDetailTabLayoutFragmentListener != null) {
                        // The controller's order tab request is shown as the listener's details
                        // tab.
                        mInstance.mOrderDetailTabLayoutFragmentListener.shouldShowDetailsTab();
                    }
                }

                @Override
                public void shouldShowContactDialog(long orderId) {
                    if (mInstance != null && mInstance.mOrderDetailTabLayoutFragmentListener != null) {
                        mInstance.mOrderDetailTabLayoutFragmentListener.shouldShowContactDialog(orderId);
                    }
                }

                @Override
                public void shouldShowOrderStateController(long orderId) {
                    if (mInstance != null && mInstance.mOrderDetailTabLayoutFragmentListener != null) {
                        mInstance.mOrderDetailTabLayoutFragmentListener.shouldShowOrderStateController(orderId);
                    }
                }

                @Override
                public void shouldShowShipmentTab() {
                    if (mInstance != null && mInstance.mOrderDetailTabLayoutFragmentListener != null) {
                        // A shipment tab request is shown as the listener's shipping tab.
                        mInstance.mOrderDetailTabLayoutFragmentListener.shouldShowShippingTab();
                    }
                }

                @Override
                public void shouldShowDeliveryTab() {
                    if (mInstance != null && mInstance.mOrderDetailTabLayoutFragmentListener != null) {
                        // A delivery tab request is shown as the listener's state tab.
                        mInstance.mOrderDetailTabLayoutFragmentListener.shouldShowStateTab();
                    }

                }
            });
        }
        return mInstance;
    }

    public OrderDetailController getOrderDetailController() {
        return mOrderDetailController;
    }

    /**
     * Only the static reference is cleared, and this object keeps its controller and listeners.
     * The old controller's callbacks now reach whatever instance getInstance creates next, and
     * they reach nothing until then.
     */
    public void reset() {
        mInstance = null;
    }

    /**
     * Replaces any earlier listener. Passing null silences the callbacks like deregister does, but
     * leaves mLastFragmentListener as it was.
     */
    public void registerOrderDetailTabLayoutFragmentListener(OrderDetailTabLayoutFragmentListener orderDetailTabLayoutFragmentListener) {
        mOrderDetailTabLayoutFragmentListener = orderDetailTabLayoutFragmentListener;
    }

    /**
     * Clears the current listener whatever is passed in, and keeps the passed one as the last
     * listener.
     */
    public void deregisterOrderDetailLayoutFragmentListener(OrderDetailTabLayoutFragmentListener listener) {
        mLastFragmentListener = listener;
        mOrderDetailTabLayoutFragmentListener = null;
    }

    public void registerOrderRefreshListener(OrderRefreshListener listener) {
        this.mOrderRefreshListener = listener;
    }

    public void unregisterOrderRefreshListener() {
        this.mOrderRefreshListener = null;
    }

    /**
     * Only stores the controller. Unlike the one built in getInstance, no callback is attached to
     * it here.
     */
    public void setOrderDetailController(OrderDetailController orderDetailController) {
        mOrderDetailController = orderDetailController;
    }

    /**
     * The tab layout listener is called first and the order refresh listener second, and each is
     * skipped when null. With neither registered, the call does nothing.
     */
    public void refresh() {

        if (mOrderDetailTabLayoutFragmentListener != null) {
            mOrderDetailTabLayoutFragmentListener.refresh();
        }
        if (mOrderRefreshListener != null) {
            mOrderRefreshListener.reloadOrderData();
        }
    }
}

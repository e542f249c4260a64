/*
 * Eagerly created single holder that owns the order and tour controllers and turns their callbacks
 * into calls on the registered main tab layout listener and order fragment listener. The static
 * block runs after the sInstance initializer because it comes later in the source, so it can wire
 * the controllers into that instance. Each callback looks up the listener on sInstance when it
 * fires and does nothing if that listener is null. The holder also keeps the active filter, plus
 * the current order, order id, tour id and status information as plain shared values that other
 * code sets and reads. No order state controller is created here, so it stays null until
 * setOrderStateController is called.
 */
package de.evrovel.deliveryinformation.order_controller_handling;

import de.evrovel.deliveryinformation.order_controller_handling.interfaces.MainTabLayoutFragmentListener;
import de.evrovel.deliveryinformation.order_controller_handling.interfaces.OrderFragmentListener;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller.OrderController;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller.OrderStateController;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller.TourController;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller_callbacks.OrderControllerCallbackInterface;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller_callbacks.TourControllerCallbackInterface;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.filter.ApiFilter;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiStatusInformation;

public final class OrderControllerHandler {

    private OrderController mOrderController;
    private TourController mTourController;
    private OrderStateController mOrderStateController;
    /**
     * Created during class initialization, before the static block below. If the static block came
     * first, this initializer would run afterwards and replace the wired instance with one that
     * has no controllers.
     */
    private static OrderControllerHandler sInstance = new OrderControllerHandler();
    private ApiFilter mFilter;
    private MainTabLayoutFragmentListener mMainTabLayoutFragmentListener;
    private OrderFragmentListener mOrderFragmentListener;
    /**
     * The fields from mCurrentApiOrder through mCurrentStatusInformation are written only by their
     * setters and never read inside this class. The longs start at 0 and the status information
     * starts at null.
     */
    private long mCurrentApiOrder;
    private long mCurrentApiOrderId;
    private long mCurrentTourId;
    private ApiStatusInformation mCurrentStatusInformation;
    /**
     * Public. It holds the listener last passed to deregisterActiveFragment and keeps it after
     * mOrderFragmentListener is cleared.
     */
    public OrderFragmentListener mLastFragmentListener;

    static {
        // Create the controllers and forward their callbacks to the registered listeners
        OrderController orderController = new OrderController();
        sInstance.setOrderController(orderController);
        // Four callbacks are ignored: showing the no-orders view, hiding it, and the two upload
        // results. Requests to switch tabs or show the filter view go to the main tab layout
        // listener, and the other nine go to the order fragment listener.
        orderController.setOrderControllerCallback(new OrderControllerCallbackInterface() {
            @Override
            public void showNoOrdersView() {

            }

            @Override
            public void hideNoOrdersView() {

            }

            @Override
            public void shouldShowTodayOrders() {
                if (sInstance.mMainTabLayoutFragmentListener != null) {
                    sInstance.mMainTabLayoutFragmentListener.shouldShowTodayOrdersTab();
                }
            }

            @Override
            public void shouldShowPendingOrders() {
                if (sInstance.mMainTabLayoutFragmentListener != null) {
                    // Pending orders are shown as the listener's upcoming orders tab.
                    sInstance.mMainTabLayoutFragmentListener.shouldShowUpcomingOrdersTab();
                }
            }

            @Override
            public void shouldShowAllOrders() {
                if (sInstance.mMainTabLayoutFragmentListener != null) {
                    sInstance.mMainTabLayoutFragmentListener.shouldShowAllOrdersTab();
                }
            }

            @Override
            public void shouldShowNavigationDialog(long orderId) {
                if (sInstance.mOrderFragmentListener != null) {
                    sInstance.mOrderFragmentListener.shouldShowNavigationDialog(orderId);
                }
            }

            @Override
            public void shouldShowOrderDetailController(long orderId) {
                if (sInstance.mOrderFragmentListener != null) {
                    sInstance.mOrderFragmentListener.shouldShowOrderDetailController(orderId);
                }
            }

            @Override
            public void shouldShowFilterView() {
                if (sInstance.mMainTabLayoutFragmentListener != null) {
                    sInstance.mMainTabLayoutFragmentListener.shouldShowFilterView();
                }
            }

            @Override
            public void shouldShowContactDialog(long orderId) {
                if (sInstance.mOrderFragmentListener != null) {
                    sInstance.mOrderFragmentListener.shouldShowContactDialog(orderId);
                }
            }

            @Override
            public void shouldShowOrderStateController(long orderId) {
                if (sInstance.mOrderFragmentListener != null) {
                    sInstance.mOrderFragmentListener.shouldShowOrderStateController(orderId);
                }
            }

            @Override
            public void shouldLoadOrders() {
                if (sInstance.mOrderFragmentListener != null) {
                    sInstance.mOrderFragmentListener.shouldLoadOrders();
                }
            }

            @Override
            public void showRefreshIndicator() {
                if (sInstance.mOrderFragmentListener != null) {
                    sInstance.mOrderFragmentListener.showRefreshIndicator();
                }
            }

            @Override
            public void hideRefreshIndicator() {
                if (sInstance.mOrderFragmentListener != null) {
                    sInstance.mOrderFragmentListener.hideRefreshIndicator();
                }
            }

            @Override
            public void selectTagOrderByTag(int orderTagId) {
                if (sInstance.mOrderFragmentListener != null) {
                    // The tag id is passed through unchanged to the listener's selectTagById.
                    sInstance.mOrderFragmentListener.selectTagById(orderTagId);
                }
            }

            @Override
            public void didFetchOrders() {
                if (sInstance.mOrderFragmentListener != null) {
                    sInstance.mOrderFragmentListener.didFetchOrders();
                }
            }

            @Override
            public void didUploadOrderStatusForOrder(long orderId) {

            }

            @Override
            public void didUploadOrderStatusAttachmentForOrder(long orderId, long attachmentId) {

            }
        });

        TourController tourController = new TourController();
        sInstance.setTourController(tourController);
        // Only didFetchTours is forwarded, to the order fragment listener. Tour detail requests
        // are ignored.
        tourController.setTourControllerCallback(new TourControllerCallbackInterface() {
            @Override
            public void shouldShowTourDetailController(long tourId) {

            }

            @Override
            public void didFetchTours() {
                if (sInstance.mOrderFragmentListener != null) {
                    sInstance.mOrderFragmentListener.didFetchTours();
                }
            }
        });
    }

    /**
     * Private, so sInstance stays the only instance. Methods that use this and methods that use
     * sInstance therefore act on the same object.
     */
    private OrderControllerHandler() {
        // Empty constructor
    }

    public static OrderControllerHandler getInstance() {

        return sInstance;
    }

    /**
     * Null until applyFilter is first called.
     */
    public ApiFilter getFilter() {
        return sInstance.mFilter;
    }

    @SuppressWarnings("unused")
    public void applyFilter(ApiFilter filter) {
        // Stores the filter here and also hands it to the order controller, so getFilter returns
        // the last filter that was applied.
        sInstance.mFilter = filter;
        sInstance.getOrderController().setFilter(filter);
    }

    /**
     * Only the order fragment listener is told; the main tab layout listener is not. With no
     * fragment registered, the call does nothing.
     */
    public void shouldRefresh() {

        if (sInstance.mOrderFragmentListener != null) {
            sInstance.mOrderFragmentListener.refresh();
        }
    }

    @SuppressWarnings("unused")
    public OrderController getOrderController() {
        return mOrderController;
    }

    private void setOrderController(OrderController orderController) {
        mOrderController = orderController;
    }

    @SuppressWarnings("unused")
    public TourController getTourController() {
        return mTourController;
    }

    private void setTourController(TourController tourController) {
        mTourController = tourController;
    }

    /**
     * Null until set from outside, because the static block never creates an order state
     * controller.
     */
    @SuppressWarnings("unused")
    public OrderStateController getOrderStateController() {
        return mOrderStateController;
    }

    @SuppressWarnings("unused")
    public void setOrderStateController(OrderStateController orderStateController) {
        mOrderStateController = orderStateController;
    }

    public long getCurrentApiOrder() {
        return mCurrentApiOrder;
    }

    @SuppressWarnings("unused")
    public void setCurrentApiOrder(long currentApiOrder) {
        mCurrentApiOrder = currentApiOrder;
    }

    public long getCurrentApiOrderId() {
        return mCurrentApiOrderId;
    }

    @SuppressWarnings("unused")
    public void setCurrentApiOrderId(long currentApiOrderId) {
        mCurrentApiOrderId = currentApiOrderId;
    }

    @SuppressWarnings("unused")
    public long getCurrentTourId() {
        return mCurrentTourId;
    }

    @SuppressWarnings("unused")
    public void setCurrentTourId(long currentTourId) {
        mCurrentTourId = currentTourId;
    }

    public ApiStatusInformation getCurrentStatusInformation() {
        return mCurrentStatusInformation;
    }

    @SuppressWarnings("unused")
    public void setCurrentStatusInformation(ApiStatusInformation statusInformation) {
        mCurrentStatusInformation = statusInformation;
    }

    /**
     * Replaces any earlier fragment listener without copying it into mLastFragmentListener.
     */
    public void registerActiveFragment(OrderFragmentListener orderFragmentListener) {
        sInstance.mOrderFragmentListener = orderFragmentListener;
    }

    /**
     * Records the passed listener as the last one and clears the active listener, whether or not
     * the two match.
     */
    public void deregisterActiveFragment(OrderFragmentListener listener) {
        sInstance.mLastFragmentListener = listener;
        sInstance.mOrderFragmentListener = null;
    }

    public void registerMainTabLayoutFragmentListener(MainTabLayoutFragmentListener mainTabLayoutFragmentListener) {
        sInstance.mMainTabLayoutFragmentListener = mainTabLayoutFragmentListener;
    }

    /**
     * The argument is not used. Whatever listener is registered gets cleared, and unlike
     * deregisterActiveFragment, no reference to it is kept.
     */
    public void deregisterMainTabLayoutFragmentListener(MainTabLayoutFragmentListener mainTabLayoutFragmentListener) {
        sInstance.mMainTabLayoutFragmentListener = null;
    }
}

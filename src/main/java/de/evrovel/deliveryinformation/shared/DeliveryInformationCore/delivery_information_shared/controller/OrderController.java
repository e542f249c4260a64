package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller;

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller_callbacks.OrderControllerCallbackInterface;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.filter.ApiFilter;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiOrder;

/**
 * Java facade over the native order controller; the Java side holds only the handle in
 * mNativeObject.
 */
public class OrderController
{

    static {
        // A failed load throws during class initialization, so none of the native methods below
        // can run.
        System.loadLibrary("c++_shared");
        System.loadLibrary("Http");
        System.loadLibrary("LDFrameworksUtilsShared");
        System.loadLibrary("LDUtilsCpp");
        System.loadLibrary("LdHttpWrapper");
        System.loadLibrary("DeliveryInformationShared");
    }

    private native long createNativeObject();

    /**
     * Private, yet reachable by name from native code through JNI; keep names and signatures
     * stable.
     */
    private void setNativeObject(long nativeObject)
    {
        mNativeObject = nativeObject;
        initializeMember();
    }

    private void initializeMember()
    {

    }

    private long getNativeObject()
    {
        return mNativeObject;
    }

    /**
     * Declared after the methods but still set to 0 before the constructor body runs, because
     * field initializers always run first.
     */
    private long mNativeObject = 0;

	public OrderController()
	{
		// The handle is assigned before initializeMember, as it is in setNativeObject.
		mNativeObject = createNativeObject();
		initializeMember();
	}

	@Override
	protected void finalize() throws Throwable
	{
		// deleteNativeObject has no parameter and needs the handle still in the field, so the
		// field is zeroed only afterwards.
		deleteNativeObject();
		mNativeObject = 0;
		super.finalize();
	}

	public native void cleanup();
	public native void fetchOrders();
	public native ApiOrder[] getAllOrders();
	public native ApiOrder[] getOrdersForToday();
	public native ApiOrder[] getPendingOrders();
	public native void setSearchQuery(String searchQuery);
	/**
	 * Returns an int, while the order ids passed to the methods below are long.
	 */
	public native int getCurrentSelectionIndex();
	public native void didSelectDetailsForOrder(long orderId);
	public native void didSelectDeliveryStateOrder(long orderId);
	public native void didSelectFilter();
	public native void didSelectNavigationForOrder(long orderId);
	public native void didSelectContactForOrder(long orderId);
	public native long getInProgressTourId();
	public native boolean isFinalOrderState(long orderId);
	public native void sortByPickUpDate();
	public native void sortByDeliveryDate();
	public native void deselectSortBy();
	public native void didSelectTodayOrders();
	public native void didSelectAllOrders();
	public native void didSelectPendingOrders();
	public native void setFilter(ApiFilter newApiFilter);
	public native void refreshOrderController();
	public native void didNoticeDriverChangeHint(long orderId);
	public native void setOrderControllerCallback(OrderControllerCallbackInterface orderControllerCallbackInterface);
	public native void resetOrderControllerCallback();
	public native boolean existsOrderControllerCallback();
	public native void deleteNativeObject();
}

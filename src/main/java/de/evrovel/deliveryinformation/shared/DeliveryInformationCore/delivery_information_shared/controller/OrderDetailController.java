package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller;

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller_callbacks.OrderDetailControllerCallbackInterface;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.image.ApiAttachment;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiOrder;

/**
 * Wraps a native order detail object; the Java side holds only its handle.
 */
public class OrderDetailController
{
    private long mNativeObject = 0;

    static {
        // Any failed load makes class initialization throw, so no native method here will link.
        System.loadLibrary("c++_shared");
        System.loadLibrary("Http");
        System.loadLibrary("LDFrameworksUtilsShared");
        System.loadLibrary("LDUtilsCpp");
        System.loadLibrary("LdHttpWrapper");
        System.loadLibrary("DeliveryInformationShared");
    }

    private native long createNativeObject();

    /**
     * JNI code can call private members by name, so renaming this or getNativeObject breaks those
     * calls.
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

	public OrderDetailController()
	{
		// The handle is stored before initializeMember runs, the same order setNativeObject keeps.
		mNativeObject = createNativeObject();
		initializeMember();
	}

	@Override
	protected void finalize() throws Throwable
	{
		// Free first, then clear: deleteNativeObject gets no handle argument and needs the stored
		// one.
		deleteNativeObject();
		mNativeObject = 0;
		super.finalize();
	}

	public native String getSignaturePath();
	public native void setSelectedApiOrderId(long orderId);
	public native ApiOrder getApiOrder();
	public native ApiAttachment[] getAttachments();
	public native void showDetailTab();
	public native void showShipmentTab();
	public native void showStateTab();
	public native boolean isFinalOrderState();
	public native boolean orderHasOrderState();
	public native void onClickContact();
	public native void onClickNavigation();
	public native void onClickState();
	public native void shouldOpenFilterView();
    public native void setOrderDetailControllerCallback(OrderDetailControllerCallbackInterface orderDetailControllerCallbackInterface);
    public native void resetOrderDetailControllerCallback();
    public native boolean existsOrderDetailControllerCallback();
    public native void deleteNativeObject();
}

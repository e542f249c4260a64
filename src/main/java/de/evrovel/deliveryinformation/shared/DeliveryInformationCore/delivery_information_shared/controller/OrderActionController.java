package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller;

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller_callbacks.OrderActionControllerCallbackInterface;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiOrder;

/**
 * Java facade over a native order action object, addressed only through mNativeObject.
 */
public class OrderActionController
{
    private long mNativeObject = 0;

    static {
        // If a load fails, class initialization throws and every native method here becomes
        // unusable.
        System.loadLibrary("c++_shared");
        System.loadLibrary("Http");
        System.loadLibrary("LDFrameworksUtilsShared");
        System.loadLibrary("LDUtilsCpp");
        System.loadLibrary("LdHttpWrapper");
        System.loadLibrary("DeliveryInformationShared");
    }

    private native long createNativeObject();

    /**
     * JNI code can reach private members by name; renaming setNativeObject or getNativeObject
     * breaks such lookups.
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

	public OrderActionController()
	{
		mNativeObject = createNativeObject();
		initializeMember();
	}

	@Override
	protected void finalize() throws Throwable
	{
		// Delete while the handle is still stored; zeroing first would leave deleteNativeObject
		// without it.
		deleteNativeObject();
		mNativeObject = 0;
		super.finalize();
	}

	public native void onClickCallReceiver();
	public native void onClickCallSender();
	public native void onClickNavigateSender();
	public native void onClickNavigateReceiver();
	public native void setApiOrder(long orderId);
	public native ApiOrder getApiOrder();
    public native void setOrderActionControllerCallback(OrderActionControllerCallbackInterface orderActionControllerCallbackInterface);
    public native void resetOrderActionControllerCallback();
    public native boolean existsOrderActionControllerCallback();
    public native void deleteNativeObject();
}

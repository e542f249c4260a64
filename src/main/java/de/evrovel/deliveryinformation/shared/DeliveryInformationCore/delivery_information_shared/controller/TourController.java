package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller;

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller_callbacks.TourControllerCallbackInterface;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiOrder;

/**
 * Java facade over a native tour object, addressed only through mNativeObject.
 */
public class TourController
{
    private long mNativeObject = 0;

    static {
        // If any load fails, class initialization throws and no native method below can run.
        System.loadLibrary("c++_shared");
        System.loadLibrary("Http");
        System.loadLibrary("LDFrameworksUtilsShared");
        System.loadLibrary("LDUtilsCpp");
        System.loadLibrary("LdHttpWrapper");
        System.loadLibrary("DeliveryInformationShared");
    }

    private native long createNativeObject();

    /**
     * Private members stay callable from native code by name through JNI, so renaming them breaks
     * those calls.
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

	public TourController()
	{
		mNativeObject = createNativeObject();
		initializeMember();
	}

	@Override
	protected void finalize() throws Throwable
	{
		// Deletion needs the stored handle, since deleteNativeObject takes none; the handle is
		// cleared afterwards.
		deleteNativeObject();
		mNativeObject = 0;
		super.finalize();
	}

	public native void fetchTours();
	/**
	 * Tour orders are looked up by a time stamp, not by an order id.
	 */
	public native ApiOrder[] getLoadingOrdersForTour(long timeStamp);
	public native ApiOrder[] getOrdersForTour(long timeStamp);
	public native void cleanup();
	public native void setTourControllerCallback(TourControllerCallbackInterface tourControllerCallbackInterface);
	public native void resetTourControllerCallback();
	public native boolean existsTourControllerCallback();
	public native void deleteNativeObject();
}

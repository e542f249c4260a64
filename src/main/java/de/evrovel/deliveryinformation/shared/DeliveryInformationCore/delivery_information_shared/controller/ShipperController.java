package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller;

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller_callbacks.ShipperControllerCallbackInterface;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.shipper.ApiShipper;

/**
 * Wraps a native shipper object; the Java side keeps nothing but its handle.
 */
public class ShipperController
{
    private long mNativeObject = 0;

    static {
        // A failed load aborts class initialization, and every native method here stays unlinked.
        System.loadLibrary("c++_shared");
        System.loadLibrary("Http");
        System.loadLibrary("LDFrameworksUtilsShared");
        System.loadLibrary("LDUtilsCpp");
        System.loadLibrary("LdHttpWrapper");
        System.loadLibrary("DeliveryInformationShared");
    }

    private native long createNativeObject();

    /**
     * Reachable by name from JNI code despite being private; keep the name stable.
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

	public ShipperController()
	{
		mNativeObject = createNativeObject();
		initializeMember();
	}

	@Override
	protected void finalize() throws Throwable
	{
		// The handle is cleared only after deleteNativeObject, which has no parameter to receive
		// it.
		deleteNativeObject();
		mNativeObject = 0;
		super.finalize();
	}

	public native void didFetchShippers(boolean success);
	public native ApiShipper[] getAllApiShippers();
	public native boolean isShipperSelected(long shipperId);
	public native void selectShipperWithId(long shipperId);
    public native void setShipperControllerCallback(ShipperControllerCallbackInterface shipperControllerCallbackInterface);
    public native void resetShipperControllerCallback();
    public native boolean existsShipperControllerCallback();
    public native void commitQuery(String query);
    public native void closeShipperView();
    public native void deleteNativeObject();
}

package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller;

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller_callbacks.GeotrackingControllerCallbackInterface;

/**
 * Thin wrapper whose only Java state is the handle to its native geotracking object.
 */
public class GeotrackingController
{
    private long mNativeObject = 0;

    static {
        // A failed load makes class initialization throw, leaving every native method below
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
     * Private, but still reachable by name from native code through JNI; keep the name and
     * signature.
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

	public GeotrackingController()
	{
		mNativeObject = createNativeObject();
		initializeMember();
	}

	@Override
	protected void finalize() throws Throwable
	{
		// Runs while mNativeObject still holds the handle, since deleteNativeObject is given
		// nothing else.
		deleteNativeObject();
		mNativeObject = 0;
		super.finalize();
	}

	public native void trackLocation(double latitude, double longitude, String routeId, String vehicleId, double horizontalAccuracy, long timeStamp);
    public native void initializeTracking();
    public native void setGeotrackingControllerCallback(GeotrackingControllerCallbackInterface geotrackingControllerCallbackInterface);
    public native void resetGeotrackingControllerCallback();
    public native boolean existsGeotrackingControllerCallback();
    public native void deleteNativeObject();
}

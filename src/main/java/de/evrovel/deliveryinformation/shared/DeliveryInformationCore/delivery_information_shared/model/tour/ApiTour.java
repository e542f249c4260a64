package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.tour;

public class ApiTour {
static {
// Loaded once when the class is first used, and before any native method below can run.
System.loadLibrary("c++_shared");
System.loadLibrary("Http");
System.loadLibrary("LDFrameworksUtilsShared");
System.loadLibrary("LDUtilsCpp");
System.loadLibrary("LdHttpWrapper");
System.loadLibrary("DeliveryInformationShared");
}
/**
 * Handle to the native counterpart. It is 0 before creation and after finalize has released it.
 */
private long mNativeObject = 0;

public ApiTour() {
mNativeObject = createNativeObject();
initializeMember();
}

private void setNativeObject( long newObject ) {
this.mNativeObject = newObject;
initializeMember();
}

private long getNativeObject() {
return this.mNativeObject;
}

/**
 * Releases the native object when the collector finalizes this wrapper, then zeroes the handle.
 */
@Override
protected void finalize() throws Throwable {
deleteNativeObject();
this.mNativeObject = 0;
super.finalize();
}

//------------------------------------------------------------------------------------------------------------------------------------
// JNI transitions
//------------------------------------------------------------------------------------------------------------------------------------

private native long createNativeObject();

private void initializeMember() {}

public native long getInternalId();
public native long getTourId();
public native String getTourNumber();
public native long getTourDate();
public native int getTourStationTotal();
public native int getTourStationNumberFor( long customerId );
public native boolean isDone();
public native boolean isInProgress();
public native boolean hasLoadingOrders();
public native boolean isLoadingOrderActive();
public native void deleteNativeObject();
}

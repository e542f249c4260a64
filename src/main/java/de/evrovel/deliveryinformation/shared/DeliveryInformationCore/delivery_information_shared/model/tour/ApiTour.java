/*
 * Holds one tour. The id and the done, in-progress and loading-order flags are Java fields filled
 * once by fromJson, while the tour number, date, station counts and loading orders come from
 * native methods. An instance made only by the plain constructor keeps every field at zero or
 * false, so it reports id 0 and all flags false.
 */
package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.tour;

import org.json.JSONObject;

public class ApiTour {
/**
 * Handle of the native peer; finalize calls deleteNativeObject and then zeroes it.
 */
private long mNativeObject = 0;

private long mTourId = 0;
private boolean mIsDone = false;
private boolean mIsInProgress = false;
private boolean mIsLoadingOrderActive = false;

/**
 * Reads a tour of the backend's /tours answer; in progress and done are worked out by the store
 * from the states of the tour's station orders.
 */
public static ApiTour fromJson( JSONObject json, boolean inProgress, boolean done ) {
ApiTour tour = new ApiTour();
tour.mTourId = json.optLong( "tourId" );
// A missing "loadingOrderActive" key counts as active, whereas a missing "tourId" gives optLong's
// default of 0.
tour.mIsLoadingOrderActive = json.optBoolean( "loadingOrderActive", true );
tour.mIsInProgress = inProgress;
tour.mIsDone = done;
return tour;
}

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

@Override
protected void finalize() throws Throwable {
deleteNativeObject();
this.mNativeObject = 0;
super.finalize();
}

//------------------------------------------------------------------------------------------------------------------------------------
// JNI transitions
//------------------------------------------------------------------------------------------------------------------------------------

private long createNativeObject() { return 0; }

private void initializeMember() {}

public native long getInternalId();
public long getTourId() { return mTourId; }
public native String getTourNumber();
public native long getTourDate();
public native int getTourStationTotal();
public native int getTourStationNumberFor( long customerId );
public boolean isDone() { return mIsDone; }
public boolean isInProgress() { return mIsInProgress; }
public native boolean hasLoadingOrders();
public boolean isLoadingOrderActive() { return mIsLoadingOrderActive; }
public void deleteNativeObject() { }
}

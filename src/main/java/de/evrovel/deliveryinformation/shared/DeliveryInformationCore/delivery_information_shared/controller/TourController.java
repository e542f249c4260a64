/*
 * fetchTours GETs /tours in the background and loads them into the store on the main thread. Every
 * path, including demo mode and a backend failure, ends in didFetchTours, which first asks all
 * geotracking controllers to re-check and then tells the callback. The tour lists are read
 * straight from the store.
 */
package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller;

import android.util.Log;

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller_callbacks.TourControllerCallbackInterface;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.BackendClient;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.BackendException;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.CoreEnvironment;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.DataStore;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiOrder;

import org.json.JSONObject;

/**
 * Fetches the tours and lists the station and loading orders of a tour.
 */
public class TourController
{
    private long mNativeObject = 0;

    private TourControllerCallbackInterface mCallback = null;

    private long createNativeObject() { return 0; }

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
		deleteNativeObject();
		mNativeObject = 0;
		super.finalize();
	}

	public void fetchTours() {
		// Demo data brings its tours along; the backend's come from /tours.
		if (DataStore.get().isDemoMode()) {
			// No network in demo mode, yet tracking is still re-evaluated.
			CoreEnvironment.runOnMain(this::didFetchTours);
			return;
		}
		CoreEnvironment.runInBackground(() -> {
			try {
				JSONObject tours = BackendClient.get("/tours");
				CoreEnvironment.runOnMain(() -> {
					// Loaded on the main thread, before the callback is notified.
					DataStore.get().loadTours(tours);
					didFetchTours();
				});
			} catch (BackendException e) {
				Log.w("TourController", "tours not fetched: " + e.getMessage());
				// On failure the store keeps its earlier tours, and the callback is still notified
				// so the view can stop waiting.
				CoreEnvironment.runOnMain(this::didFetchTours);
			}
		});
	}
	/**
	 * The store's list copied into an array, in the order the store returns it.
	 */
	public ApiOrder[] getLoadingOrdersForTour(long tourId) { return DataStore.get().getLoadingOrders(tourId).toArray(new ApiOrder[0]); }
	public ApiOrder[] getOrdersForTour(long tourId) { return DataStore.get().getStationOrders(tourId).toArray(new ApiOrder[0]); }
	public void cleanup() { mCallback = null; }
	public void setTourControllerCallback(TourControllerCallbackInterface tourControllerCallbackInterface) { mCallback = tourControllerCallbackInterface; }
	/**
	 * Same effect as cleanup: the callback is cleared.
	 */
	public void resetTourControllerCallback() { mCallback = null; }
	public native boolean existsTourControllerCallback();
	public void deleteNativeObject() { }

	// The tour states may have changed: tracking runs while a tour of this driver is in progress.
	private void didFetchTours() {
		// Runs even with no callback set, so tracking follows the fetched tours.
		GeotrackingController.reevaluateAll();
		if (mCallback != null) {
			mCallback.didFetchTours();
		}
	}
}

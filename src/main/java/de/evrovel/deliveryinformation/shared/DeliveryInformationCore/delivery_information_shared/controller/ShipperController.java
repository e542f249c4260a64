/*
 * The picker lists the store's shippers whose lowercased name contains the committed query. The
 * selection is a set of ids that each tap toggles, with the change posted to the callback on the
 * main thread. closeShipperView reports each selected id in the order first selected, then closes.
 * The static fetchShippers loads the shipper list into the store in the background;
 * FilterController uses it too, without a listener.
 */
package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller;

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller_callbacks.ShipperControllerCallbackInterface;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.shipper.ApiShipper;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.BackendClient;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.CoreEnvironment;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.DataStore;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The shipper picker: search and selection over the shippers in the store.
 */
public class ShipperController
{
    private long mNativeObject = 0;

    private ShipperControllerCallbackInterface mCallback;
    /**
     * LinkedHashSet keeps the order in which ids were added, which closeShipperView reports in.
     */
    private final Set<Long> mSelected = new LinkedHashSet<>();
    /**
     * Trimmed and lowercased; "" matches every name.
     */
    private String mQuery = "";

    private long createNativeObject()
    {
        return 0;
    }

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
		deleteNativeObject();
		mNativeObject = 0;
		super.finalize();
	}

	/**
	 * GET /shippers into the store in the background; done (may be null) gets the success on the
	 * main thread.
	 */
	static void fetchShippers(final FetchListener done)
	{
		CoreEnvironment.runInBackground(() -> {
			boolean success;
			try {
				// The store is written from the background thread here.
				DataStore.get().loadShippers(BackendClient.get("/shippers"));
				success = true;
			} catch (Exception e) {
				// Any exception, from the network or from loading, counts as failure.
				success = false;
			}
			final boolean result = success;
			// With a null listener nothing is reported.
			if (done != null) CoreEnvironment.runOnMain(() -> done.didFetch(result));
		});
	}

	interface FetchListener
	{
		void didFetch(boolean success);
	}

	public void didFetchShippers(boolean success)
	{
		// The result is not used: the view refreshes with whatever the store holds.
		if (mCallback != null) mCallback.shouldRefreshApiShippers();
	}

	public ApiShipper[] getAllApiShippers()
	{
		List<ApiShipper> result = new ArrayList<>();
		for (ApiShipper shipper : DataStore.get().getShippers()) {
			// Example: the query "log" matches a shipper named "Logistics", since the name is
			// lowercased first.
			if (shipper.getShipperName().toLowerCase(Locale.ROOT).contains(mQuery)) result.add(shipper);
		}
		return result.toArray(new ApiShipper[0]);
	}

	public boolean isShipperSelected(long shipperId)
	{
		return mSelected.contains(shipperId);
	}

	// Toggles; the callback is posted, as the fragment preselects before its adapter exists.
	public void selectShipperWithId(final long shipperId)
	{
		// add returns false when the id is already present, and the id is then removed. Example:
		// the first tap selects, the second deselects.
		final boolean selected = mSelected.add(shipperId);
		if (!selected) mSelected.remove(shipperId);
		CoreEnvironment.runOnMain(() -> {
			if (mCallback == null) return;
			if (selected) mCallback.selectShipperWithId(shipperId);
			else mCallback.deselectShipperWithId(shipperId);
		});
	}

    public void setShipperControllerCallback(ShipperControllerCallbackInterface shipperControllerCallbackInterface)
    {
        mCallback = shipperControllerCallbackInterface;
        // Fetches only while the store has no shippers; the view is told to refresh once the fetch
        // ends.
        if (DataStore.get().getShippers().isEmpty()) fetchShippers(this::didFetchShippers);
    }

    public native void resetShipperControllerCallback();
    public native boolean existsShipperControllerCallback();

    public void commitQuery(String query)
    {
        // Only a committed query changes the list; the view is told to refresh.
        mQuery = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (mCallback != null) mCallback.shouldRefreshApiShippers();
    }

    public void closeShipperView()
    {
        if (mCallback == null) return;
        // One call per selected id, in selection order, then the close. With nothing selected only
        // the close is sent.
        for (long shipperId : mSelected) mCallback.didSetSelectedShippers(shipperId);
        mCallback.closeShipperView();
    }

    public void deleteNativeObject()
    {
    }
}

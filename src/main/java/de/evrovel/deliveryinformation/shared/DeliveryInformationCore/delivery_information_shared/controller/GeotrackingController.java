/*
 * Positions from trackLocation go into a static queue shared by all instances.
 * flushPendingPositions posts them in the background, one request per tour. Whether tracking runs
 * is decided from the store (not demo, logged in, a tour in progress). evaluate tells the callback
 * to start or pause only when that answer changes, unless forced. initializeTracking forces it and
 * starts a main-thread tick that repeats every interval, refreshing the interval and retrying the
 * flush. setGeotrackingControllerCallback registers the instance so reevaluateAll can reach it.
 */
package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller;

import android.os.Looper;

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller_callbacks.GeotrackingControllerCallbackInterface;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.BackendClient;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.ControllerRegistry;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.CoreEnvironment;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.DataStore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Decides when location tracking runs and sends the tracked positions to the backend.
 */
public class GeotrackingController
{
    private long mNativeObject = 0;

    // Positions not yet sent, oldest first.
    private static final List<QueuedPosition> sPositions = new ArrayList<>();

    private GeotrackingControllerCallbackInterface mCallback;
    // The last start (true) or pause (false) sent to the callback; null before any.
    private Boolean mTracking;
    /**
     * Set when a tick is posted and cleared when it runs, so no more than one tick per controller
     * is posted through scheduleTick at a time.
     */
    private boolean mTickScheduled;
    /**
     * One Runnable instance, posted again on each tick.
     */
    private final Runnable mTick = this::tick;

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

	public GeotrackingController()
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
	 * By position, as LocationService passes them: longitude, latitude, fix time and record time
	 * in ms as text, speed (m/s), bearing (degrees).
	 */
	public void trackLocation(double longitude, double latitude, String gpsTime, String recordTime, double speed, long bearing)
	{
		DataStore store = DataStore.get();
		long tourId = store.getInProgressTourId();
		// The same conditions as shouldTrack: when any fails, the position is dropped, not queued.
		if (store.isDemoMode() || !store.isLoggedIn() || tourId == -1) return;
		QueuedPosition position = new QueuedPosition();
		position.mTourId = tourId;
		try {
			// Unparsable or null times become 0 through parseLong. JSONObject.put throws for a NaN
			// or infinite double, and such a position is dropped at the return below.
			position.mJson = new JSONObject().put("longitude", longitude).put("latitude", latitude)
					.put("gpsTime", parseLong(gpsTime)).put("recordTime", parseLong(recordTime))
					.put("speed", speed).put("bearing", bearing);
		} catch (Exception e) {
			return;
		}
		// Locked because flushes read and remove entries on a background thread.
		synchronized (sPositions) {
			sPositions.add(position);
		}
		// Each new position starts a flush, which also carries any older positions still queued.
		flushPendingPositions();
	}

    // Start or pause now, then tell the callback the interval periodically while a tour runs.
    public void initializeTracking()
    {
        // Forced, so the callback gets start or pause even if it matches the last state sent.
        evaluate(true);
        // Does nothing if a tick is already posted, so calling initializeTracking again does not
        // double the tick chain.
        scheduleTick();
    }

    public void setGeotrackingControllerCallback(GeotrackingControllerCallbackInterface geotrackingControllerCallbackInterface)
    {
        // An earlier controller of the same callback (a restarted service) stops ticking.
        for (GeotrackingController other : ControllerRegistry.live(GeotrackingController.class)) {
            // Only the older controller's callback is cleared. Its evaluate also returns at once
            // from then on, so reevaluateAll has no effect on it.
            if (other != this && other.mCallback == geotrackingControllerCallbackInterface) other.mCallback = null;
        }
        mCallback = geotrackingControllerCallbackInterface;
        // Registered after the callback is set, so reevaluateAll and later callback setters can
        // find this instance.
        ControllerRegistry.register(this);
    }

    public native void resetGeotrackingControllerCallback();
    public native boolean existsGeotrackingControllerCallback();

    public void deleteNativeObject()
    {
    }

    /**
     * Every live controller re-checks whether tracking should run and tells its callback when that
     * changed. Any thread.
     */
    public static void reevaluateAll()
    {
        Runnable evaluate = () -> {
            for (GeotrackingController controller : ControllerRegistry.live(GeotrackingController.class)) {
                controller.evaluate(false);
            }
        };
        // Runs at once on the main thread and is posted there otherwise, so evaluate and the
        // callback are touched only on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) evaluate.run();
        else CoreEnvironment.runOnMain(evaluate);
    }

    /**
     * POSTs the queued positions in the background, one request per tour; failed ones stay
     * queued.
     */
    public static void flushPendingPositions()
    {
        CoreEnvironment.runInBackground(() -> {
            // Groups in queue order. Example: queued A (tour 1), B (tour 2), C (tour 1) give two
            // requests, tour 1 with [A, C] and then tour 2 with [B].
            Map<Long, List<QueuedPosition>> byTour = new LinkedHashMap<>();
            // Only the grouping is done under the lock. Posting happens outside it, so
            // trackLocation is not held up by the network.
            synchronized (sPositions) {
                for (QueuedPosition position : sPositions) {
                    if (!byTour.containsKey(position.mTourId)) byTour.put(position.mTourId, new ArrayList<>());
                    byTour.get(position.mTourId).add(position);
                }
            }
            for (Map.Entry<Long, List<QueuedPosition>> entry : byTour.entrySet()) {
                try {
                    JSONArray positions = new JSONArray();
                    for (QueuedPosition position : entry.getValue()) positions.put(position.mJson);
                    BackendClient.postJson("/geotracking", new JSONObject().put("tourId", entry.getKey()).put("positions", positions));
                    synchronized (sPositions) {
                        // QueuedPosition has no equals, so removeAll drops exactly the objects
                        // that were sent. Positions queued during the post stay.
                        sPositions.removeAll(entry.getValue());
                    }
                } catch (Exception e) {
                    // stays queued
                }
            }
        });
    }

    private static boolean shouldTrack()
    {
        DataStore store = DataStore.get();
        // -1 from the store means no tour is in progress.
        return !store.isDemoMode() && store.isLoggedIn() && store.getInProgressTourId() != -1;
    }

    private static long interval()
    {
        // In seconds, as scheduleTick multiplies it by 1000. It is read on each use, so a new
        // server value applies at the next call.
        return DataStore.get().getTrackingInterval();
    }

    /**
     * Example: before any call mTracking is null, so the state is sent. If tracking is still on,
     * only the interval is sent. If it turned off, pause is sent and mTracking becomes false.
     */
    private void evaluate(boolean always)
    {
        if (mCallback == null) return;
        boolean track = shouldTrack();
        // The null check comes first because comparing the Boolean with track unboxes it.
        if (!always && mTracking != null && mTracking == track) {
            // The tours may have brought the server's interval since tracking started.
            if (track) mCallback.setTrackingInterval(interval());
            return;
        }
        mTracking = track;
        if (track) mCallback.shouldStartGeotracking(interval());
        else mCallback.shouldPauseGeotracking();
    }

    private void scheduleTick()
    {
        // Without a callback the chain ends; a later initializeTracking with a callback set starts
        // it again.
        if (mTickScheduled || mCallback == null) return;
        mTickScheduled = true;
        // Example: an interval of 30 posts the tick 30000 ms ahead.
        CoreEnvironment.postDelayedOnMain(mTick, interval() * 1000);
    }

    private void tick()
    {
        // Cleared first so the scheduleTick at the end can post the next tick.
        mTickScheduled = false;
        // A controller whose callback was taken by a newer one stops here without rescheduling.
        if (mCallback == null) return;
        if (shouldTrack()) mCallback.setTrackingInterval(interval());
        if (!sPositions.isEmpty()) flushPendingPositions();
        scheduleTick();
    }

    private static long parseLong(String value)
    {
        try {
            // Long.parseLong throws NumberFormatException for null as well as for non-numeric
            // text, so both give 0.
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Relies on identity equality, which removeAll in flushPendingPositions uses to drop sent
     * entries.
     */
    private static class QueuedPosition
    {
        long mTourId;
        JSONObject mJson;
    }
}

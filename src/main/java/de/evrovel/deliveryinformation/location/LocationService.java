/*
 * Runs as a started Android service that collects location fixes from the platform LocationManager
 * and, when Google Play Services are present, from the fused location client, and forwards
 * selected fixes to a GeotrackingController. onStartCommand dispatches on the intent action: stop
 * the service, refresh the providers, or do a full start that builds the controller and the
 * providers. The controller then drives tracking through callbacks: shouldStartGeotracking arms
 * sending, takes a partial wake lock, shows the notification and registers for updates, and
 * shouldPauseGeotracking undoes these steps. Every fix passes through updateLastLocation, which
 * keeps the newest one in the static LastLocation and, at most once per controller interval,
 * queues it and sends it through trackLocations.
 */
package de.evrovel.deliveryinformation.location;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.CancellationTokenSource;

import de.evrovel.deliveryinformation.activity.DebugInformationActivity;
import de.evrovel.deliveryinformation.activity.LoginActivity;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller.GeotrackingController;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller_callbacks.GeotrackingControllerCallbackInterface;
import de.evrovel.deliveryinformation.util.NotificationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * LocationService:
 * <p>
 * This class extends the Service class  which is used by the Android-OS  to display
 * a permanent notification  to the user of the app. We identify this Service as an so called
 * "ForegroundService"
 * - When tracking is started, the notification will be visible in the users "Drop Down Menu".
 * - When tracking is stopped, the notification will disappear.
 * <p>
 * Additionally the GPS LocationManager is observed and checked for location update events.
 * When a location change occurs the new location will be posted to the GeotrackingController.
 */
public class LocationService extends Service implements LocationListener, GeotrackingControllerCallbackInterface {
    /**
     * Intent action handled by onStartCommand that ends the service; any action other than these
     * two, or a null intent, starts it.
     */
    public static final String LOCATION_SERVICE_ACTION_STOP = "de.evrovel.deliveryinformation.location.LocationService.actions.stop";
    /**
     * Intent action that only re-creates both providers and re-reads their last known locations,
     * without registering for updates.
     */
    public static final String LOCATION_SERVICE_ACTION_UPDATE = "de.evrovel.deliveryinformation.location.LocationService.actions.update";

    /**
     * Fastest rate in milliseconds at which the fused client may deliver fixes.
     */
    private static final int LOCATION_UPDATE_MINIMUM_INTERVAL = 1000;
    /**
     * Desired update interval in milliseconds, used for the fused request and as the minimum time
     * for the LocationManager providers.
     */
    private static final int LOCATION_UPDATE_INTERVAL = 5000;

    private LocationManager mLocationManager;

    // Fused Location Provider (Google Play Services Location Api)
    private FusedLocationProviderClient mFusedLocationProviderClient;
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback = new LocationServiceLocationCallbackImpl();

    /**
     * Fixes waiting to be sent, keyed by the capture time in milliseconds; trackLocations drains
     * it, and entries stay only while mGeotrackingController is null.
     */
    private Map<Long, Location> mLocationHistory = new HashMap<>();
    /**
     * -1 means sending is disabled (initially and after the stop action), 0 means armed so the
     * next fix is sent, and any other value is the time of the last send in milliseconds.
     */
    private long mLastTrackingDate = -1;
    /**
     * Controller interval in seconds; updateLastLocation multiplies it by 1000 before comparing
     * with millisecond times.
     */
    private long mGeotrackingInterval;
    /**
     * Last non-zero speed and bearing, used by getVelocity and getBearing for fixes that report 0.
     */
    private double mLastVelocity = 0;
    private long mLastBearing = 0;
    /**
     * Static, so it can be read without a service instance; onBind returns null, so this service
     * cannot be bound.
     */
    public static Boolean isGpsTrackingActive = false;
    /**
     * Newest fix seen by any provider; updateLastLocation replaces it only with a fix whose time
     * is later.
     */
    public static Location LastLocation;

    /**
     * Set when startTracking runs before mLocationManager exists; initializeService replays the
     * start once the providers are set up.
     */
    private boolean mShouldStartRequestingUpdates = false;
    /**
     * Set by the controller callbacks; while false, startTracking does nothing and
     * updateLastLocation queues nothing.
     */
    public Boolean mIsTourTrackingRunning = false;

    private GeotrackingController mGeotrackingController;


    @Override
    public void onDestroy() {
        // Both update registrations are removed so that neither provider calls back into a
        // destroyed service.
        Log.e(this.getClass().getName(), DebugInformationActivity.geotrackingLogIdentifier + " Destroying LocationService");
        if (mFusedLocationProviderClient != null) {
            mFusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
        }
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
        mFusedLocationProviderClient = null;
        mLocationRequest = null;
        mLocationCallback = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null) {
                // Stop: -1 disables sending, and stopForeground(true) removes the notification
                // before stopSelf ends the service.
                if (intent.getAction() != null && intent.getAction().equals(LOCATION_SERVICE_ACTION_STOP)) {
                    Log.i(this.getClass().getName(), DebugInformationActivity.geotrackingLogIdentifier + " stopping LocationService");
                    mLastTrackingDate = -1;
                    releaseTrackingWakeLock();
                    setGpsTrackingActive(false);
                    stopForeground(true);
                    stopSelf();
                }
                else if (intent.getAction() != null && intent.getAction().equals(LOCATION_SERVICE_ACTION_UPDATE)) {
                    Log.i(this.getClass().getName(), DebugInformationActivity.geotrackingLogIdentifier + " updating LocationService");
                    // Refresh only: the providers are rebuilt, but tracking state and update
                    // registrations are left unchanged.
                    initTraditionalLocationProvider();
                    initFusedPlayServicesLocationProvider();
                }
                else {
                    Log.i(this.getClass().getName(), DebugInformationActivity.geotrackingLogIdentifier + " starting LocationService (1)");
                    setGpsTrackingActive(true);
                    initializeService();
                }
            } else {
                // A null intent reaches this branch, as it does when the system re-creates the
                // service because of START_STICKY, so a restart runs the full start again.
                Log.i(this.getClass().getName(), DebugInformationActivity.geotrackingLogIdentifier + " starting LocationService (2)");
                setGpsTrackingActive(true);
                initializeService();
            }
            super.onStartCommand(intent, flags, startId);
        } catch (Exception e) {
            // Any exception during dispatch is logged and not rethrown, so the service still
            // returns START_STICKY.
            Log.e(this.getClass().getName(),
                    String.format(DebugInformationActivity.geotrackingLogIdentifier + " Start of LocationService failed, exception is %s.",
                            e.getMessage()));
        }
        return Service.START_STICKY;
    }

    /**
     * Start the tracking of location changes. This calls Permission wrapper method to
     * safely check API permissions.
     */
    private void startTracking() {
        // Only the controller's start request sets this flag, so calls before it have no effect.
        if (!this.mIsTourTrackingRunning) {
            return;
        }

        setGpsTrackingActive(true);

        // Raising -1 (or 0) to 0 arms the interval check in updateLastLocation: now - interval *
        // 1000 >= 0 holds for any current clock, so the first fix after a start is sent at once.
        // After a pause and resume the old send time is kept, so the interval still counts from
        // the last send.
        if (mLastTrackingDate <= 0) {
            mLastTrackingDate = 0;
        }

        if (mLocationManager != null) {
            acquireTrackingWakeLock();
            showNotification();
            requestUpdates();
        } else {
            // Without a LocationManager no updates can be requested yet; initializeService calls
            // startTracking again after creating it.
            mShouldStartRequestingUpdates = true;
        }
    }

    private PowerManager.WakeLock mTrackingWakeLock = null;

    private void acquireTrackingWakeLock() {
        // A lock still held from an earlier start is released before it is replaced
        releaseTrackingWakeLock();
        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off; it has no timeout and is
        // held until releaseTrackingWakeLock runs.
        mTrackingWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ePodLocation::WakeLock");
        mTrackingWakeLock.acquire();
    }

    private void releaseTrackingWakeLock() {
        // Nothing happens when no lock exists or the lock is no longer held.
        if (mTrackingWakeLock != null && mTrackingWakeLock.isHeld()) {
            mTrackingWakeLock.release();
            mTrackingWakeLock = null;
        }
    }

    private void setGpsTrackingActive(boolean isActive) {
        Log.i(this.getClass().getName(), DebugInformationActivity.geotrackingLogIdentifier + " gps is Active : " + isActive);
        isGpsTrackingActive = isActive;
    }

    /**
     * Stops tracking of location updates and removes the
     * notification from Drop Down Menu.
     */
    private void stopTracking() {
        // Unlike the stop action, this does not call stopSelf, so the service stays alive and the
        // controller can start tracking again.
        releaseTrackingWakeLock();
        setGpsTrackingActive(false);
        removeUpdates();
        stopForeground(true);
    }


    // Private helper methods
    /**
     * Initialize the service related information
     */
    private void initializeService() {
        // The controller must exist before the providers deliver fixes, because trackLocations
        // sends only through it.
        initializeGeotrackingLogic();

        // Without location permission no provider is created, mLocationManager stays null, and a
        // deferred start is deferred again.
        if (handleLocationPermissions()) {
            initTraditionalLocationProvider();
            initFusedPlayServicesLocationProvider();
        }

        if (mShouldStartRequestingUpdates) {
            startTracking();
            // The flag is cleared after the call, so a start that startTracking deferred once more
            // is dropped rather than kept.
            mShouldStartRequestingUpdates = false;
        }
    }

    /**
     * Initialize the Geotracking Logic.
     */
    private void initializeGeotrackingLogic() {
        mGeotrackingController = new GeotrackingController();
        mGeotrackingController.setGeotrackingControllerCallback(this);
        mGeotrackingController.initializeTracking();
    }

    /**
     * Initialize the traditional Android location LocationManager.
     * In addition to this a the locations will also be requested from Google Play Services,
     * presuming they are available on the device. For Android 12 and above,
     * the "fused" provider of the LocationManager is used as well.
     */
    private void initTraditionalLocationProvider() {
        // The LocationManager is taken from the application context, not from the service itself.
        mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        // Each provider's last known location goes through updateLastLocation, which keeps the
        // newest; a null result only logs a warning.
        List<String> providers = getActiveLocationProvider();

        // initial on start
        for (String provider : providers) {
            // updateLastLocation copy last known location to field
            Location location = mLocationManager.getLastKnownLocation(provider);
            updateLastLocation(location);
        }
    }

    private void initFusedPlayServicesLocationProvider() {
        // When Play Services are missing, mFusedLocationProviderClient stays null, and
        // requestUpdatesFusedPlayServicesProvider and removeUpdates skip the fused client.
        if (!isGooglePlayServicesAvailable()) {
            return;
        }
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        // Get the last location of the device
        mFusedLocationProviderClient.getLastLocation().addOnSuccessListener(this::updateLastLocation);
        // The token is never cancelled, so the current-location request runs until it completes.
        CancellationTokenSource cts = new CancellationTokenSource();
        mFusedLocationProviderClient.getCurrentLocation(
                LocationRequest.PRIORITY_HIGH_ACCURACY,
                cts.getToken()).addOnSuccessListener(this::updateLastLocation);

        // Stored for requestUpdatesFusedPlayServicesProvider, which therefore needs this method to
        // have run first; the non-null client it checks is set in the same run.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(LOCATION_UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(LOCATION_UPDATE_MINIMUM_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);

        SettingsClient client = LocationServices.getSettingsClient(this);
        client.checkLocationSettings(builder.build());
    }

    /**
     * Start receiving the location updates from GPS LocationManager (traditional Android way)
     * and Fused Google Play Services Location Api
     */
    private void requestUpdates() {
        // Both providers share one listener path, so with the FUSED_PROVIDER and Play Services
        // active the same position can arrive twice; updateLastLocation keeps only the later
        // timestamp.
        requestUpdatesTraditionalProvider(LOCATION_UPDATE_INTERVAL);
        requestUpdatesFusedPlayServicesProvider();
    }

    private boolean handleLocationPermissions() {
        // Either fine or coarse permission counts as granted.
        return ActivityCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Request the location updates of the LocationManager for every active provider.
     *
     * @param interval minimum time between updates in milliseconds
     */
    private void requestUpdatesTraditionalProvider(int interval) {
        if (handleLocationPermissions()) {
            List<String> providers = getActiveLocationProvider();

            for (String provider : providers) {
                try {
                    Log.d(this.getClass().getName(),
                            String.format(DebugInformationActivity.geotrackingLogIdentifier + " Location updates requested with interval %d for provider %s", interval, provider));
                    // A minimum distance of 0 means fixes are delivered on time alone, even when
                    // the device has not moved.
                    mLocationManager.requestLocationUpdates(provider, interval, 0, this);
                } catch (Exception e) {
                    Log.e(this.getClass().getName(),
                            String.format(DebugInformationActivity.geotrackingLogIdentifier + " Could not requestLocationUpdates for provider: %s, exception is %s.",
                                    provider,
                                    e.getMessage()));
                }
            }
        }
    }

    private void requestUpdatesFusedPlayServicesProvider() {
        if (isGooglePlayServicesAvailable() && mFusedLocationProviderClient != null) {
            if (handleLocationPermissions()) {
                Log.i(this.getClass().getName(), DebugInformationActivity.geotrackingLogIdentifier + " Location updates requested for Fused Google Play Provider");
                // Fused results are delivered on the main looper to
                // LocationServiceLocationCallbackImpl.
                mFusedLocationProviderClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.getMainLooper());
            }
        }
    }

    private boolean isGooglePlayServicesAvailable() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }

    /**
     * GPS is always listed; from API level 31 (Build.VERSION_CODES.S) the platform FUSED_PROVIDER
     * is added, giving [gps] or [gps, fused].
     */
    private List<String> getActiveLocationProvider() {
        List<String> providers = new ArrayList<>();
        providers.add(LocationManager.GPS_PROVIDER);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            providers.add(LocationManager.FUSED_PROVIDER);
        }

        return providers;
    }

    /**
     * Expects mLocationManager to be set, so it may only run after
     * initTraditionalLocationProvider.
     */
    private void removeUpdates() {
        Log.i(this.getClass().getName(), DebugInformationActivity.geotrackingLogIdentifier + " Location updates stopped.");
        mLocationManager.removeUpdates(this);
        // the fused client only exists when Google Play Services are available
        if (mFusedLocationProviderClient != null) {
            mFusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
        }
    }

    private void updateLastLocation(Location location) {
        if (location != null) {
            if (LastLocation != null) {
                // A fix that is not newer than LastLocation is replaced by LastLocation. For
                // example, a cached fix at time 1000 arriving after one at time 2000 leaves the
                // one at 2000 in place, and that fix is what gets checked for sending.
                if (location.getTime() <= LastLocation.getTime()) {
                    location = LastLocation;
                }
            }
            LastLocation = location;
            // Zero speed or bearing is treated as unknown and does not overwrite the stored
            // fallback; the bearing is truncated to whole degrees.
            if (location.getSpeed() > 0) {
                mLastVelocity = location.getSpeed();
            }
            if (location.getBearing() > 0) {
                mLastBearing = (long) location.getBearing();
            }
            // Sending needs both an armed date (>= 0) and an active tour.
            if (mLastTrackingDate >= 0 && this.mIsTourTrackingRunning) {
                long now = System.currentTimeMillis();
                // With an interval of 30 s and a last send at 100000 ms, a fix at 120000 fails
                // (90000 < 100000), while one at 130000 passes (100000 >= 100000) and becomes the
                // new last send time.
                if (now - (mGeotrackingInterval * 1000) >= mLastTrackingDate) {
                    mLocationHistory.put(now, location);
                    mLastTrackingDate = now;
                    trackLocations();
                }
            }
        } else {
            Log.w(this.getClass().getName(), DebugInformationActivity.geotrackingLogIdentifier + " Updating last location of LocationService not possible.");
        }
    }

    /**
     * Send location information to GeotrackingController with historical date values.
     */
    private void trackLocations() {
        // The loop iterates over a copy of the keys, because entries are removed from
        // mLocationHistory while iterating.
        for (long date : new ArrayList<>(mLocationHistory.keySet())) {
            if (mGeotrackingController != null) {
                Location location = mLocationHistory.get(date);
                if (location != null) {
                    Log.i(this.getClass().getName(), String.format(DebugInformationActivity.geotrackingLogIdentifier + " will send location to server, timestamp of gps record: %s", location.getTime()));
                    // The GPS fix time and the capture time are sent as millisecond strings, with
                    // speed and bearing falling back to the last non-zero values.
                    mGeotrackingController.trackLocation(location.getLongitude(),
                            location.getLatitude(),
                            String.valueOf(location.getTime()),
                            String.valueOf(date),
                            getVelocity(location),
                            getBearing(location));
                }
                // Entries are removed only after a send attempt with a controller present, so
                // without one the queue keeps growing.
                mLocationHistory.remove(date);
            }
        }
    }

    private long getBearing(Location location) {
        if (location.getBearing() > 0) {
            return (long) location.getBearing();
        } else {
            return mLastBearing;
        }
    }

    private double getVelocity(Location location) {
        if (location.getSpeed() > 0) {
            return location.getSpeed();
        } else {
            return mLastVelocity;
        }
    }

    /**
     * Display notifications to the user.
     */
    private void showNotification() {
        // The notification opens LoginActivity; passing this service lets NotificationHelper put
        // it in the foreground.
        Intent notificationIntent = new Intent(this, LoginActivity.class);
        NotificationHelper.showLocationNotification(this.getApplicationContext(), notificationIntent, this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // LocationListener methods
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            Log.d(this.getClass().getName(), String.format("Location has changed: (long: %f, lat: %f, acc: %f, provider: %s)",
                    location.getLongitude(),
                    location.getLatitude(),
                    location.getAccuracy(),
                    location.getProvider()));

            updateLastLocation(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.i(this.getClass().getName(),
                String.format(DebugInformationActivity.geotrackingLogIdentifier + " Location provider %s status changed to: %d", provider, status));
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.i(this.getClass().getName(),
                String.format(DebugInformationActivity.geotrackingLogIdentifier + " Location provider %s was enabled by user.", provider));
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.i(this.getClass().getName(),
                String.format(DebugInformationActivity.geotrackingLogIdentifier + " Location Provider %s was disabled by user.", provider));
    }

    // GeotrackingControllerCallbackInterface methods
    @Override
    public void shouldStartGeotracking(long interval) {
        try {
            // The flag must be set before startTracking, which returns early while it is false;
            // the interval is in seconds.
            this.mIsTourTrackingRunning = true;
            Log.i(this.getClass().getName(),
                    String.format(DebugInformationActivity.geotrackingLogIdentifier + " logic requested tracking start"));
            mGeotrackingInterval = interval;
            setGpsTrackingActive(true);
            startTracking();
        } catch (Exception e) {
            // Failures are logged and not passed back to the controller.
            Log.e(this.getClass().getName(),
                    String.format(DebugInformationActivity.geotrackingLogIdentifier + " Could not start tracking: %s", e.getMessage()));
        }
    }

    @Override
    public void shouldPauseGeotracking() {
        try {
            // Clearing the flag first stops updateLastLocation from queueing fixes that arrive
            // while updates are being removed.
            this.mIsTourTrackingRunning = false;
            setGpsTrackingActive(false);
            stopTracking();
        } catch (Exception e) {
            Log.e(this.getClass().getName(),
                    String.format(DebugInformationActivity.geotrackingLogIdentifier + " Could not pause tracking: %s", e.getMessage()));
        }
    }

    @Override
    public void setTrackingInterval(long interval) {
        mGeotrackingInterval = interval;

        Log.i(this.getClass().getName(),
                String.format(DebugInformationActivity.geotrackingLogIdentifier + " updating location from core tracking scheduler"));
        // Re-checks the stored LastLocation against the new interval, so a fix may be sent right
        // away if enough time has passed; a null LastLocation only logs a warning.
        updateLastLocation(LastLocation);
    }

    public class LocationServiceLocationCallbackImpl extends LocationCallback {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            Location location = null;
            // Only the last entry of the batch is used, and an empty batch is ignored.
            if (locationResult.getLocations().size() > 0) {
                location = locationResult.getLocations().get(locationResult.getLocations().size() - 1);
            }
            if (location != null) {
                Log.d(this.getClass().getName(), String.format("Location has changed: (long: %f, lat: %f, acc: %f, provider: %s)",
                        location.getLongitude(),
                        location.getLatitude(),
                        location.getAccuracy(),
                        location.getProvider()));

                updateLastLocation(location);
            }
        }
    }

    public enum LocationServiceRunMode {
        START,
        START_AFTER_LANGUAGE_SWITCH,
        STOP
    }

}

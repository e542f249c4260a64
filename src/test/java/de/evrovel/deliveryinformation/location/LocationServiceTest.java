/*
 * Robolectric tests of location tracking: the permission dialog in MainActivity, and
 * LocationService reacting to tours and GPS fixes, checked against what the backend records at
 * /geotracking. Most tests log in and may give tour 5 an in-progress status through the admin
 * endpoint. startMainAndService then builds MainActivity and runs the LocationService start it
 * requested by hand through a ServiceController. Fixes go in through the shadow LocationManager.
 * drainCore waits for the core's background thread before any check that nothing more was sent.
 * The main, serviceController and fixes fields are per-test state shared by these helpers.
 */
package de.evrovel.deliveryinformation.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.PowerManager;
import android.os.SystemClock;

import de.evrovel.deliveryinformation.MainActivity;
import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.CoreEnvironment;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.DataStore;
import de.evrovel.deliveryinformation.testsupport.AppTestBase;
import de.evrovel.deliveryinformation.testsupport.BackendProcess;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

/** GPS tour tracking: MainActivity starts LocationService, the core decides and sends the positions. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Fresh stand-in data for each test (tour 5 may have been started), with a tracking interval of 3 s. */
    @Before
    public void freshBackend() throws Exception {
        // The seed file stays untouched: a copy under target gets the 3 s interval, and the
        // backend is stopped and started on that copy.
        Path data = Paths.get("target/geotracking-data.json");
        Files.writeString(data, new JSONObject(Files.readString(Paths.get("stubs/backend/data.json"))).put("trackingInterval", 3).toString());
        BackendProcess.stop();
        BackendProcess.start(data.toString());
    }

    @Test
    public void tourInProgressShowsNotificationAndSendsPositionsAtTheInterval() throws Exception {
        grantLocation();
        logIn();
        startTour5();
        LocationService service = startMainAndService();
        // tracking may start on the tours derived from /orders, before /tours brings the interval
        waitFor("tracking", () -> shadowOf(service).getLastForegroundNotification() != null && DataStore.get().getTrackingInterval() == 3);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.tour_tracking_service_running_title), notification.extras.getString(Notification.EXTRA_TITLE));

        // The first fix is sent at once. drainCore below lets the core finish with the second fix
        // before the test asserts it was held back.
        feed(8.25, 50.5);
        waitFor("first position", () -> positions().length() == 1);
        feed(8.5, 50.75); // within the interval (on the wall clock): kept, not sent yet
        drainCore();
        assertEquals(1, positions().length());
        // A real 3 s sleep matching the interval. Idling the looper would only advance
        // Robolectric's clock.
        Thread.sleep(3000);
        feed(8.75, 51.0); // the interval has passed: sent
        waitFor("second position", () -> positions().length() == 2);

        JSONObject first = positions().getJSONObject(0), second = positions().getJSONObject(1);
        assertEquals(5, second.getInt("tourId"));
        assertEquals("1", second.getString("userId"));
        // The recorded coordinates are the third fix's.
        assertEquals(8.75, second.getDouble("longitude"), 1e-9);
        assertEquals(51.0, second.getDouble("latitude"), 1e-9);
        // recordTime follows the System.currentTimeMillis() value set in feed, so the two sent
        // fixes lie at least one interval, 3000 ms, apart.
        assertTrue(second.getLong("recordTime") - first.getLong("recordTime") >= 3000);
        // the debug screen shows the lines carrying the geotracking identifier
        assertTrue(ShadowLog.getLogsForTag(LocationService.class.getName()).stream()
                .anyMatch(line -> line.msg.startsWith("[GEOTRACKING] will send location to server")));
    }

    @Test
    public void restartAndStopReleaseTheWakeLockAndDestroyTheLocationListener() throws Exception {
        grantLocation();
        logIn();
        startTour5();
        LocationService service = startMainAndService();
        waitFor("tracking", () -> shadowOf(service).getLastForegroundNotification() != null);
        // Tracking holds a wake lock while it runs.
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        assertTrue(first.isHeld());

        // Flags 0, start id 2. A second start must replace the wake lock with a new one and
        // release the old one.
        serviceController.startCommand(0, 2); // a second start while tracking runs
        waitFor("tracking again", () -> ShadowPowerManager.getLatestWakeLock() != first);
        assertFalse(first.isHeld());

        // The stop action, with start id 3, must release the current lock before the service is
        // destroyed.
        serviceController.withIntent(new Intent(app, LocationService.class).setAction(LocationService.LOCATION_SERVICE_ACTION_STOP))
                .startCommand(0, 3);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        serviceController.destroy();
        // After destroy, no location listener may remain registered with the location manager.
        assertTrue(shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withoutTourInProgressTrackingPausesAndNothingIsSent() throws Exception {
        grantLocation();
        logIn();
        LocationService service = startMainAndService();
        // Tours are loaded, but tour 5 keeps its seeded status here, so it is not in progress.
        waitFor("tours", () -> DataStore.get().getTour(5) != null);

        feed(8.25, 50.5);
        // Advances Robolectric's clock by the interval between the two fixes.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        feed(8.5, 50.75);
        drainCore();
        // The service's static flag stays off, no foreground notification appears and nothing is
        // recorded.
        assertFalse(LocationService.isGpsTrackingActive);
        assertNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(0, positions().length());
    }

    @Test
    public void loggingOutPausesARunningTracking() throws Exception {
        grantLocation();
        logIn();
        startTour5();
        LocationService service = startMainAndService();
        waitFor("tracking", () -> shadowOf(service).getLastForegroundNotification() != null);

        // The user menu item asks for confirmation to log out, and the positive button confirms.
        shadowOf(main.get()).clickMenuItem(R.id.activity_main_toolbar_item_user);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("pause", () -> !LocationService.isGpsTrackingActive);
        // Pausing must also take the service out of the foreground, and a fix fed afterwards is
        // not sent.
        assertTrue(shadowOf(service).isForegroundStopped());
        feed(8.25, 50.5);
        drainCore();
        assertEquals(0, positions().length());
    }

    @Test
    public void withoutLocationPermissionTheBlockingDialogFinishesTheActivity() throws Exception {
        // No grantLocation here, so MainActivity shows the blocking permission dialog.
        logIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permission_manager_kill_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    /**
     * Set per test by startMainAndService. main serves the logout menu click, and
     * serviceController serves later start commands and destroy.
     */
    private ActivityController<MainActivity> main;
    private ServiceController<LocationService> serviceController;

    /** Starts MainActivity and runs the LocationService it asked for. */
    private LocationService startMainAndService() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent;
        // MainActivity may start other services first, so the queue is read until the
        // LocationService intent appears.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(LocationService.class.getName()));
        // Created and started with start id 1. Later start commands in the tests use 2 and 3.
        serviceController = Robolectric.buildService(LocationService.class, intent).create().startCommand(0, 1);
        return serviceController.get();
    }

    /** Station 2001 of tour 5 gets a not final status, so the tour is in progress. */
    private static void startTour5() throws Exception {
        JSONArray orders = new JSONObject(BackendProcess.request("GET", "/orders", DataStore.get().getToken(), null)).getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            // Only the entry with order id 2001 that is not a loading order gets the status.
            if (order.getLong("orderId") == 2001 && !order.getBoolean("loadingOrder")) {
                // Status dates are in seconds since the epoch.
                long now = System.currentTimeMillis() / 1000;
                order.put("status", new JSONObject().put("id", 900).put("statusId", 4).put("statusKey", "NOT_DELIVERED")
                        .put("comment", "").put("date", now).put("createdDate", now).put("final", false).put("authorId", "1")
                        .put("attachments", new JSONArray()));
                BackendProcess.request("POST", "/admin/orders", null, order.toString());
            }
        }
    }

    /**
     * Counts the fixes fed in this test. JUnit's new instance per test starts it at 0.
     */
    private long fixes;

    /** A GPS fix; each one 5 s after the last on the fix's own clock, which the LocationManager's 5 s request asks. */
    private void feed(double longitude, double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        location.setTime(System.currentTimeMillis());
        // Fix 0 gets the current elapsed time, fix 1 gets 5,000,000,000 ns more, fix 2 gets
        // 10,000,000,000 ns more. The spacing holds regardless of the looper clock.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + fixes++ * 5_000_000_000L);
        location.setSpeed(12);
        location.setBearing(90);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        // Runs the listener callbacks the simulated fix posted.
        ShadowLooper.idleMainLooper();
    }

    /** Lets the core's background thread finish what it was given. */
    private static void drainCore() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // A marker task on the core's background thread. Waiting at most 10 s for it fails the
        // test instead of hanging.
        CoreEnvironment.runInBackground(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private static JSONArray positions() {
        try {
            // Reads the recorded positions without a token. Any failure becomes an AssertionError,
            // so the waitFor conditions can call this.
            return new JSONObject(BackendProcess.request("GET", "/geotracking", null, null)).getJSONArray("positions");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

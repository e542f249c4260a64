/*
 * Holds one process-wide app manager that keeps the app version, exposes session and mode state
 * read from DataStore, and runs work through CoreEnvironment. BackendClient requests run on a
 * background thread, and their results reach DataStore and the single registered
 * AppManagerCallbackInterface on the main thread. setupSyncManager starts a self-rescheduling loop
 * that flushes pending uploads and positions and reloads orders when the backend's data version
 * changes. Mode switches and logout update DataStore first and then ask GeotrackingController to
 * reevaluate.
 */
package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.initialization;

import android.net.Uri;
import android.util.Log;

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller.GeotrackingController;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller.OrderStateController;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.BackendClient;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.BackendException;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.CoreEnvironment;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.DataStore;

import org.json.JSONObject;

@SuppressWarnings({"all", "unchecked"})
public class DeliveryInformationAppManager {
    private static DeliveryInformationAppManager mDeliveryInformationAppManager = null;

    private long mNativeObject = 0;

    // 60000 ms, one minute: the delay before the first sync and between every later round.
    private static final long SYNC_INTERVAL_MS = 60000;
    // Only one callback is held; null is allowed and turns every callback step below into a no-op.
    private AppManagerCallbackInterface mCallback = null;
    // Sent as the version query in checkAppVersion, so setupAppVersion must run before
    // appStartSetUp or the empty string is sent.
    private String mAppVersion = "";
    // Set once and never cleared here, so later setupSyncManager calls, including after logout and
    // a new login, do not start a second loop.
    private boolean mIsSyncStarted = false;

 // State
 public String getAppVersion() { return mAppVersion; }
 public String getDatabasePath() { return CoreEnvironment.basePath + "/store.json"; }
 public String getServerBaseUrl() { return BackendClient.serverBaseUrl(); }
 public String getUserEmail() { return DataStore.get().getUserEmail(); }
 public String getUserFirstName() { return DataStore.get().getUserFirstName(); }
 public String getUserId() { return DataStore.get().getUserId(); }
 public String getUserLastName() { return DataStore.get().getUserLastName(); }
 public boolean isDemoModeActive() { return DataStore.get().isDemoMode(); }
 public boolean isLoggedIn() { return DataStore.get().isLoggedIn(); }
 public boolean isProductionModeActive() { return !DataStore.get().isDemoMode(); }
 public native boolean existsAppManagerCallback();

 // Actions
 public void activateDemoMode() {
     // Demo data is local: nothing is tracked while it is active.
     DataStore.get().setDemoMode(true);
     // Runs after the flag is stored so GeotrackingController reevaluates against the new mode.
     GeotrackingController.reevaluateAll();
 }
 public void activateProductionMode() {
     DataStore.get().setDemoMode(false);
     GeotrackingController.reevaluateAll();
 }
 public void appStartSetUp() { checkAppVersion(); }
 public native void executeDataCleanUp();
 public native void handleAppUpdateDialog(int option);
 public void logout() {
     // Logged out, the tracking decision is "pause".
     DataStore.get().clearSession();
     // Reevaluation comes after clearSession so it sees the logged-out state, and the callback is
     // told last, once the session is already gone.
     GeotrackingController.reevaluateAll();
     if (mCallback != null) {
         mCallback.logout();
     }
 }
 public native void resetAppManagerCallback();
 public void resetDemoMode() { DataStore.get().resetDemoData(); }
 public void setAppManagerCallback(AppManagerCallbackInterface callback) { mCallback = callback; }
 public void setupAppVersion(String appVersion) { mAppVersion = appVersion; }
 public void setupSyncManager() {
     // Called on every entry to the main workflow; one sync loop per process.
     if (!mIsSyncStarted) {
         mIsSyncStarted = true;
         CoreEnvironment.postDelayedOnMain(this::syncOrders, SYNC_INTERVAL_MS);
     }
 }


 // Getter & Setter

    private void setNativeObject(long self) {
        mNativeObject = self;
        initializeMember();
    }

    // Synchronized so two threads calling first at the same time cannot create two instances;
    // later calls return the stored one.
    public static synchronized DeliveryInformationAppManager getInstance() {
         if (mDeliveryInformationAppManager == null) {
             mDeliveryInformationAppManager = getInstanceN();
         }
         return mDeliveryInformationAppManager;
     }

    private long getNativeObject() {
        return mNativeObject;
    }

	private static DeliveryInformationAppManager getInstanceN() { return new DeliveryInformationAppManager(); }
    private void initializeMember() {
    }

    /**
     * Lets the app re-read its lists and the open order after data changed in the background.
     */
    public void notifyRefreshedOrderData() {
        if (mCallback != null) {
            mCallback.showRefreshedOrderData();
        }
    }

    // Asks the backend whether this app version is still accepted.
    private void checkAppVersion() {
        // Uri.encode escapes the version so spaces or an ampersand cannot break the query; version
        // 1.2 beta is sent as 1.2%20beta.
        final String path = "/app/version?platform=android&version=" + Uri.encode(mAppVersion);
        CoreEnvironment.runInBackground(() -> {
            try {
                if (BackendClient.get(path).optBoolean("updateRequired")) {
                    CoreEnvironment.runOnMain(() -> {
                        // Read on the main thread when the posted step runs, so a callback
                        // replaced or cleared during the request is honoured.
                        if (mCallback != null) {
                            mCallback.showAppUpdateDialog();
                        }
                    });
                }
            } catch (BackendException e) {
                // A failed check only logs, and no dialog is shown.
                Log.w("AppManager", "app version check failed: " + e.getMessage());
            }
        });
    }

    // Every minute: fetch the driver's orders again and show them when the backend's data changed.
    private void syncOrders() {
        // Rescheduling comes before the early return, so the loop keeps ticking while logged out
        // or in demo mode and syncs again once both conditions allow it.
        CoreEnvironment.postDelayedOnMain(this::syncOrders, SYNC_INTERVAL_MS);
        if (!isLoggedIn() || isDemoModeActive()) {
            return;
        }
        // Uploads that failed earlier go first (same background thread).
        OrderStateController.flushPendingUploads();
        GeotrackingController.flushPendingPositions();
        CoreEnvironment.runInBackground(() -> {
            try {
                JSONObject orders = BackendClient.get("/orders");
                CoreEnvironment.runOnMain(() -> {
                    DataStore store = DataStore.get();
                    // Login is checked again because a logout can happen while the request is in
                    // flight. A missing dataVersion reads as -1: with stored version 7, a response
                    // of 8 or none reloads, while 7 leaves the store and callback untouched.
                    if (store.isLoggedIn() && orders.optLong("dataVersion", -1) != store.getDataVersion()) {
                        store.loadOrders(orders);
                        notifyRefreshedOrderData();
                    }
                });
            } catch (BackendException e) {
                // A 401 has already logged out (BackendClient); anything else waits for the next round.
                Log.w("AppManager", "order sync failed: " + e.getMessage());
            }
        });
    }

    @Override
    protected void finalize() throws Throwable {
        // Clears the handle before the superclass finalizer runs.
        mNativeObject = 0;
        super.finalize();
    }
}

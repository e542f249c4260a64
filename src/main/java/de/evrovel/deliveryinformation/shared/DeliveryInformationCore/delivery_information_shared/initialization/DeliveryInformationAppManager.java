package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.initialization;

@SuppressWarnings({"all", "unchecked"})
public class DeliveryInformationAppManager {
    // Cached singleton. It stays null until a getInstance call gets a non-null result.
    private static DeliveryInformationAppManager mDeliveryInformationAppManager = null;

    private long mNativeObject = 0;

 // State
 public native String getAppVersion();
 public native String getDatabasePath();
 public native String getServerBaseUrl();
 public native String getUserEmail();
 public native String getUserFirstName();
 public native String getUserId();
 public native String getUserLastName();
 public native boolean isDemoModeActive();
 public native boolean isLoggedIn();
 public native boolean isProductionModeActive();
 public native boolean existsAppManagerCallback();

 // Actions
 public native void activateDemoMode();
 public native void activateProductionMode();
 public native void appStartSetUp();
 public native void executeDataCleanUp();
 public native void handleAppUpdateDialog(int option);
 public native void logout();
 public native void resetAppManagerCallback();
 public native void resetDemoMode();
 public native void setAppManagerCallback(AppManagerCallbackInterface callback);
 public native void setupAppVersion(String appVersion);
 public native void setupSyncManager();


 // Getter & Setter

    private void setNativeObject(long self) {
        mNativeObject = self;
        initializeMember();
    }

    // synchronized so that concurrent first calls create only one instance. A null from
    // getInstanceN is not cached, so the next call tries again.
    public static synchronized DeliveryInformationAppManager getInstance() {
         if (mDeliveryInformationAppManager == null) {
             mDeliveryInformationAppManager = getInstanceN();
         }
         return mDeliveryInformationAppManager;
     }

    private long getNativeObject() {
        return mNativeObject;
    }

	private static native DeliveryInformationAppManager getInstanceN();
    private void initializeMember() {
    }

    static {
        // Order matters: each library's dependencies are loaded before it, starting with
        // c++_shared. Loading an already loaded library again, as ApiFilter does, is ignored.
        System.loadLibrary("c++_shared");
        System.loadLibrary("Http");
        System.loadLibrary("LDFrameworksUtilsShared");
        System.loadLibrary("LDUtilsCpp");
        System.loadLibrary("LdHttpWrapper");
        System.loadLibrary("DeliveryInformationShared");
    }

    @Override
    protected void finalize() throws Throwable {
        mNativeObject = 0;
        super.finalize();
    }
}

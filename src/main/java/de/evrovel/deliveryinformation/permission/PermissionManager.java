package de.evrovel.deliveryinformation.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.evrovel.deliveryinformation.R;

import java.util.ArrayList;

/**
 * Singleton that requests runtime permissions and routes each result to the listener registered
 * under the matching request code.
 */
public class PermissionManager {

    // region MEMBER VARIABLES
    private static PermissionManager sInstance = null;

    /**
     * Keyed by request code. A request replaces the listener of its code, and entries are never
     * removed, so the last listener of each code, and the activity it returns, stays referenced by
     * the singleton.
     */
    private SparseArray<PermissionManagerListener> mPermissionCodesWithPermissionListeners;
    // endregion

    // region CONSTRUCTOR
    private PermissionManager() {
        mPermissionCodesWithPermissionListeners = new SparseArray<>();
    }

    /**
     * Lazily creates the shared instance on first use; the static field keeps it for the life of
     * the process.
     */
    public static PermissionManager getInstance() {
        if (sInstance == null) {
            sInstance = new PermissionManager();
        }
        return sInstance;
    }
    // endregion

    // region PUBLIC

    /**
     * Check if a specific permission is already granted
     * @param activity current activity
     * @param permission permission
     * @return true if permission is granted else false
     */
    public static boolean isPermissionGranted(Activity activity, String permission) {
        // Static, so it can be called without the singleton and without registering a listener.
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Request permissions from PermissionManagerListener
     * @param permissionManagerListener listener which should request permissions
     */
    public void requestPermission(PermissionManagerListener permissionManagerListener) {
        // null check
        if (permissionManagerListener == null) {
            return;
        }

        // get required stuff
        final Activity activity = permissionManagerListener.getActivity();
        final int requestCode = permissionManagerListener.getRequestCode();

        // register listener
        mPermissionCodesWithPermissionListeners.put(requestCode, permissionManagerListener);

        // check if permission is already granted
        String[] perms = permissionManagerListener.getDesiredPermissions();
        // Collect only the permissions not yet granted. Example: desired {A, B} with A already
        // granted requests just {B}.
        ArrayList<String> neededPermissionArrayList = new ArrayList<>();
        for (String perm : perms) {
            if (!PermissionManager.isPermissionGranted(activity, perm)) {
                neededPermissionArrayList.add(perm);
            }
        }
        final String[] permissions = neededPermissionArrayList.toArray(new String[0]);

        // all desired permission are granted
        if (permissions.length <= 0) {
            // Nothing left to request, so success is reported without a dialog or a system prompt.
            permissionManagerListener.onIsAlreadyGranted();
            return;
        }

        // request permission (optionally show dialog first)
        if (permissionManagerListener.shouldShowPermissionRequestDialog()) {
            // The dialog cannot be cancelled and has only a positive button, so closing it always
            // starts the system request. Its text comes from string resources.
            new AlertDialog.Builder(permissionManagerListener.getActivity(), R.style.PermissionDialog)
                    .setTitle(activity.getResources().getString(R.string.permission_manager_alert_title))
                    .setMessage(activity.getResources().getString(R.string.permission_manager_alert_message))
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, (dialog, which) ->
                            PermissionManager.getInstance().requestPermission(activity, permissions, requestCode))
                    .setIcon(R.drawable.ic_location_on)
                    .show();
        } else {
            PermissionManager.getInstance().requestPermission(activity, permissions, requestCode);
        }

    }

    /**
     * Pass results from Activity's onRequestPermissionsResult
     * @param requestCode the request code
     * @param permissions the permission
     * @param grantResults the result (array of PERMISSION_GRANTED or PERMISSION_DENIED)
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // null check
        PermissionManagerListener permissionManagerListener = mPermissionCodesWithPermissionListeners.get(requestCode);
        // Results for a request code with no registered listener are dropped.
        if (permissionManagerListener == null) {
            return;
        }

        // check if all requested permission have been granted
        // An interrupted request delivers empty arrays, which counts as denied
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }

        // call listener for result
        if (granted) {
            permissionManagerListener.onPermissionsGranted(permissions, grantResults);
        } else {
            permissionManagerListener.onPermissionsDenied(permissions, grantResults);
        }
    }
    // endregion

    // region PROTECTED

    /**
     * Opens permission dialog
     * @param activity current activity
     * @param permissions permissions to request
     * @param requestCode request code
     */
    protected void requestPermission(Activity activity, String[] permissions, int requestCode) {
        // The result arrives in the activity's onRequestPermissionsResult, which must pass it on
        // to onRequestPermissionsResult here before the listener is called.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
    // endregion

}

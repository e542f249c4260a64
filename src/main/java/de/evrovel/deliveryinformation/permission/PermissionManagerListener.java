package de.evrovel.deliveryinformation.permission;

import android.app.Activity;

/**
 * Implemented by any screen that needs permissions. getRequestCode must be unique to the screen,
 * because PermissionManager keys listeners by it and keeps only the last per code. getActivity is
 * used for the check, the dialog and the system request.
 */
public interface PermissionManagerListener {

    /**
     * Called if all desired permission is already granted
     */
    void onIsAlreadyGranted();

    /**
     * @return true if an alert dialog should be shown to the user before permission request is opened
     */
    boolean shouldShowPermissionRequestDialog();

    /**
     * @return the text to display when asking user for location access
     */
    String getPermissionRequestMessage();

    /**
     * @return desired permissions
     */
    String [] getDesiredPermissions();

    /**
     * @return the unique request code
     */
    int getRequestCode();

    /**
     * @return the current activity
     */
    Activity getActivity();

    /**
     * Called after user granted all desired permission
     * @param permissions the permission
     * @param grantResults the result
     */
    void onPermissionsGranted(String[] permissions, int[] grantResults);

    /**
     * Called if user denied at least one desired permission
     * @param permissions the permission
     * @param grantResults the result
     */
    void onPermissionsDenied(String[] permissions, int[] grantResults);

}

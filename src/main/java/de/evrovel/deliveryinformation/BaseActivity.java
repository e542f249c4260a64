/*
 * Base for the app's activities: it locks phones to portrait, keeps the screen on, stores itself
 * as the application's current activity context, and applies the chosen app language in
 * attachBaseContext before onCreate runs. Each resume clears notifications and re-initializes the
 * shared library. Subclasses supply the container id that loadFragment and replaceFragment use. A
 * per-instance run mode tracks the location service so that a language restart through
 * updateActivity does not stop it: a later stopLocationService on that instance only resets the
 * mode and sends no stop intent.
 */
package de.evrovel.deliveryinformation;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.evrovel.deliveryinformation.language.LanguageService;
import de.evrovel.deliveryinformation.listener.UpdateLanguageListener;
import de.evrovel.deliveryinformation.location.LocationService;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.microframework.activity.DeliveryInformationSharedXPActivity;
import de.evrovel.deliveryinformation.util.NotificationHelper;

public abstract class BaseActivity extends AppCompatActivity implements UpdateLanguageListener {

    /**
     * Starts at STOP. updateActivity sets it to START_AFTER_LANGUAGE_SWITCH, and the next
     * stopLocationService on this instance consumes that value.
     */
    private LocationService.LocationServiceRunMode mLocationServiceRunMode = LocationService.LocationServiceRunMode.STOP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking the orientation to portrait for phones
        if (!isTablet()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // register the current activity so the application can use its context
        ((DeliveryInformationApplication) getApplication()).mCurrentActivityContext = this;

        // Keeping screen awake while app is running
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Update configuration (Language) if needed
        if (((DeliveryInformationApplication) getApplication()).isFirstAppStart()){
            // This activity is passed both as the context and as the UpdateLanguageListener, so a
            // language change can call back into updateActivity. This runs only while the
            // first-start flag is true, and MainActivity clears that flag after its own onCreate.
            LanguageService.INSTANCE.updateLanguageIfNeeded(this, this);
        }
    }

    /*
     * isTablet (Phone or Tablet)
     */
    public boolean isTablet() {
        // The value is read from a boolean resource, so it follows the resource configuration
        // rather than any runtime screen measurement.
        return getResources().getBoolean(R.bool.isTablet);
    }

    /*
     * isTrainingEnvActive (Training AppMode)
     */
    public boolean isTrainingEnvActive() {
        return getResources().getBoolean(R.bool.isTrainingEnvActive);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // remove all notifications
        NotificationHelper.removeAllNotifications(getApplicationContext());

        // Initialize library newly
        DeliveryInformationSharedXPActivity.getInstance().doInitialize(getApplication());
    }

    /**
     * Adds the fragment on top of the container instead of replacing it, and pushes it onto the
     * back stack under its simple class name. Nothing happens if the manager is already destroyed.
     * executePendingTransactions attaches the fragment before the method returns.
     * MainActivity.onBackPressed relies on the resulting back-stack count.
     */
    public void loadFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        if (!manager.isDestroyed()){
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(getFragmentResId(), fragment);
            ft.addToBackStack(fragment.getClass().getSimpleName());
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.commit();
            manager.executePendingTransactions();
        }
    }

    /*
     * Applies the currently selected app language to the base context (Update Localization)
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Log.d("BaseActivity", "attachBaseContext setConfigLanguageToCurrentSelectedLanguageWithoutRestartActivity :" + LanguageService.INSTANCE.getCurrentSetAppLanguageCode(newBase));
        // attachBaseContext runs before onCreate, so every resource lookup in onCreate already
        // uses the selected language.
        super.attachBaseContext(LanguageService.INSTANCE.setConfigLanguageToCurrentSelectedLanguageWithoutRestartActivity(newBase));
    }

    /**
     * Id of the container view that both fragment helpers place fragments into.
     */
    public abstract int getFragmentResId();

    /**
     * Unlike loadFragment, this adds no back-stack entry, so Back does not return to the fragment
     * that was replaced.
     */
    public void replaceFragment(Fragment fragment){
        getSupportFragmentManager().beginTransaction()
                .replace(getFragmentResId(), fragment, fragment.getClass().getSimpleName())
                .commit();
    }

    @Override
    public void updateActivity(Configuration config){

        // Set before the restart so that a stopLocationService call on this finishing instance
        // leaves the service running.
        mLocationServiceRunMode = LocationService.LocationServiceRunMode.START_AFTER_LANGUAGE_SWITCH;

        // Update the configuration first, then restart the activity
        onConfigurationChanged(config);

        // Restart activity
        finish();
        // finish followed by startActivity with the same intent recreates the activity, so it is
        // built again under the new configuration.
        startActivity(getIntent());
    }

    protected void startLocationService() {

        // START_AFTER_LANGUAGE_SWITCH is kept as it is, so a stop that follows still skips sending
        // the stop intent.
        if (mLocationServiceRunMode != LocationService.LocationServiceRunMode.START_AFTER_LANGUAGE_SWITCH) {
            mLocationServiceRunMode = LocationService.LocationServiceRunMode.START;
        }

        // The intent is sent without an action. Calling startService on a service that is already
        // running delivers the intent to it again; it does not create a second instance.
        sendLocationServiceIntent(null);
    }

    protected void stopLocationService() {

        // Example: updateActivity sets the mode to START_AFTER_LANGUAGE_SWITCH, then stop only
        // sets START. Any other mode sends the stop action and sets STOP.
        if (mLocationServiceRunMode == LocationService.LocationServiceRunMode.START_AFTER_LANGUAGE_SWITCH) {
            mLocationServiceRunMode = LocationService.LocationServiceRunMode.START;
        } else {
            sendLocationServiceIntent(LocationService.LOCATION_SERVICE_ACTION_STOP);
            mLocationServiceRunMode = LocationService.LocationServiceRunMode.STOP;
        }
    }

    public void updateLastKnownLocation() {
        sendLocationServiceIntent(LocationService.LOCATION_SERVICE_ACTION_UPDATE);
    }

    private void sendLocationServiceIntent(String locationServiceAction) {
        Intent intent = new Intent(this, LocationService.class);

        if (locationServiceAction != null) {
            intent.setAction(locationServiceAction);
        }

        startService(intent);
    }
}

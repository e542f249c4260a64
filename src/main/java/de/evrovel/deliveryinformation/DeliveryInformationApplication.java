/*
 * Process-wide setup: it forces light mode, initializes the shared library with verbose logging,
 * and registers itself as the app manager's callback together with the version name. The callbacks
 * let the shared layer log the user out by starting LoginActivity in a cleared task. They also
 * show a non-cancelable update dialog on the activity registered in mCurrentActivityContext, and
 * refresh order data on the main thread. The class also holds the first-start flag that
 * BaseActivity and MainActivity read and clear.
 */
package de.evrovel.deliveryinformation;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;

import de.evrovel.deliveryinformation.activity.LoginActivity;
import de.evrovel.deliveryinformation.order_controller_detail_handling.OrderDetailControllerHandler;
import de.evrovel.deliveryinformation.order_controller_handling.OrderControllerHandler;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.initialization.AppManagerCallbackInterface;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.initialization.DeliveryInformationAppManager;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.microframework.activity.DeliveryInformationSharedXPActivity;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.microframework.activity.LogLevelN;

public class DeliveryInformationApplication extends Application implements AppManagerCallbackInterface {

    /**
     * True from process start until MainActivity's first onCreate clears it. It returns to true
     * only when the process is created again.
     */
    private Boolean mIsFirstAppStart = true;
    /**
     * Set to true when the update dialog is queued, so within one process the dialog is shown at
     * most once.
     */
    private Boolean mIsShowingAppUpdateDialog = false;
    /**
     * Written by each BaseActivity.onCreate, so it holds the most recently created activity, which
     * is used as the dialog's context.
     */
    public Context mCurrentActivityContext = null;

    @Override
    public void onCreate() {
        super.onCreate();

        mIsShowingAppUpdateDialog = false;
        // Forces the non-night theme for every activity, whatever the system setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        //initialize Library
        DeliveryInformationSharedXPActivity.getInstance().doInitialize(this);
        DeliveryInformationSharedXPActivity.getInstance().setLogLevel(LogLevelN.LogLevelVerbose);

        // set app version and register callback for update data signals
        DeliveryInformationAppManager deliveryInformationAppManager = DeliveryInformationAppManager.getInstance();
        deliveryInformationAppManager.setAppManagerCallback(this);
        // Passes the version name from BuildConfig to the shared app manager.
        deliveryInformationAppManager.setupAppVersion(BuildConfig.VERSION_NAME);
    }

    @Override
    public void logout() {
        // Jump to the login page and start the login process new
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TASK removes
        // the existing activities, so Back cannot return to screens from before the logout.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void showAppUpdateDialog() {
        // Without a registered activity context, nothing is shown, because an AlertDialog needs an
        // activity context.
        if (mCurrentActivityContext != null && !mIsShowingAppUpdateDialog){
            mIsShowingAppUpdateDialog = true;
            // Posting to the main looper makes the dialog build and show on the UI thread,
            // whatever thread calls this callback.
            new Handler(Looper.getMainLooper()).post(() ->
                    new AlertDialog.Builder(mCurrentActivityContext, R.style.PermissionDialog)
                        .setTitle(getResources().getString(R.string.app_update_dialog_title))
                        .setMessage(getResources().getString(R.string.app_update_dialog_message))
                        .setCancelable(false)
                        .setPositiveButton(R.string.app_update_dialog_play_store_button, (dialog, which) -> {
                            final String appPackageName = mCurrentActivityContext.getPackageName();
                            try {
                                // Tries the store app's market scheme first. If no app handles it,
                                // ActivityNotFoundException triggers the web fallback with the
                                // same package name.
                                mCurrentActivityContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                mCurrentActivityContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        })
                        .show()
            );
        }
    }

    @Override
    public void showRefreshedOrderData() {
        // Both refreshes are posted to the main thread, because they can update UI state, and they
        // run one after the other in a single task.
        new Handler(Looper.getMainLooper()).post(() -> {
            OrderControllerHandler.getInstance().shouldRefresh();
            OrderDetailControllerHandler.getInstance().refresh();
        });
    }

    Boolean isFirstAppStart() {
        return mIsFirstAppStart;
    }

    void setIsFirstAppStart(Boolean isFirstAppStart) {
        this.mIsFirstAppStart = isFirstAppStart;
    }

}

package de.evrovel.deliveryinformation.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import de.evrovel.deliveryinformation.BaseActivity;
import de.evrovel.deliveryinformation.MainActivity;
import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.fragment.login.LoginFragment;
import de.evrovel.deliveryinformation.permission.PermissionManager;
import de.evrovel.deliveryinformation.permission.PermissionManagerListener;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.initialization.DeliveryInformationAppManager;

/**
 * Launcher activity. It asks for the location permissions the main screen needs and then hosts the
 * LoginFragment, which either shows the login page or starts the main workflow.
 */
public class LoginActivity extends BaseActivity implements PermissionManagerListener {

    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;

    private LoginFragment mLoginFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // app start set up (includes the app version check)
        DeliveryInformationAppManager.getInstance().appStartSetUp();

        // Set up the debug logs button
        View debugLogsButton = findViewById(R.id.activity_login_debug_logs_button);
        debugLogsButton.setVisibility(getResources().getBoolean(R.bool.isLoginLogsButtonEnabled) ? View.VISIBLE : View.GONE);
        debugLogsButton.setOnClickListener(v -> startActivity(new Intent(this, DebugInformationActivity.class)));

        // The login (or the main workflow) starts once the permission request is answered
        PermissionManager.getInstance().requestPermission(this);
    }

    private void showLogin() {
        // A fragment restored by the system is kept
        mLoginFragment = (LoginFragment) getSupportFragmentManager().findFragmentById(R.id.activity_login);
        if (mLoginFragment == null) {
            mLoginFragment = new LoginFragment();
            loadFragment(mLoginFragment);
        }
    }

    public void startMainWorkflow() {
        DeliveryInformationAppManager.getInstance().setupSyncManager();

        // An existing main screen below this activity is reused instead of opening a second one
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public int getFragmentResId() {
        return R.id.activity_login;
    }

    @Override
    public void onBackPressed() {
        if (mLoginFragment != null) {
            mLoginFragment.backPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // PermissionManagerListener
    @Override
    public void onIsAlreadyGranted() {
        showLogin();
    }

    @Override
    public boolean shouldShowPermissionRequestDialog() {
        return true;
    }

    @Override
    public String getPermissionRequestMessage() {
        return getString(R.string.permission_manager_alert_message);
    }

    @Override
    public String[] getDesiredPermissions() {
        // From API 30 on the background location may only be asked for once the foreground
        // location is granted, so it is asked for in a second request
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && PermissionManager.isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
        }
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    @Override
    public int getRequestCode() {
        return LOCATION_PERMISSION_REQUEST_CODE;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onPermissionsGranted(String[] permissions, int[] grantResults) {
        // Asks for what is still missing (the background location); calls onIsAlreadyGranted when
        // nothing is
        PermissionManager.getInstance().requestPermission(this);
    }

    @Override
    public void onPermissionsDenied(String[] permissions, int[] grantResults) {
        // The main screen tells the user that the location permissions are missing
        showLogin();
    }
}

/*
 * Debug screen: onCreate sets up the toolbar and puts a new DebugInformationFragment into the
 * container that getFragmentResId names; the share item passes that fragment's text and file URIs
 * to IntentHelper.startMailIntent, and the home arrow finishes the activity.
 */
package de.evrovel.deliveryinformation.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import de.evrovel.deliveryinformation.BaseActivity;
import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.fragment.debug_information.DebugInformationFragment;
import de.evrovel.deliveryinformation.helper.IntentHelper;

/**
 * Hosts the DebugInformationFragment; its share menu sends the debug information and the log file
 * by mail.
 */
public class DebugInformationActivity extends BaseActivity {

    /**
     * Prefix of the geotracking log lines, which the debug screen filters from logcat
     */
    public static String geotrackingLogIdentifier = "[GEOTRACKING]";

    /**
     * Created anew in each onCreate; the share handler reads from this same instance, the one
     * passed to replaceFragment.
     */
    private DebugInformationFragment mDebugInformationFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_information);

        // Set up Toolbar (Top-Bar) with a back button
        Toolbar toolbar = findViewById(R.id.activity_debug_information_toolbar);
        toolbar.setPopupTheme(R.style.menu_popup);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null; the back arrow is shown only when it does not.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mDebugInformationFragment = new DebugInformationFragment();
        replaceFragment(mDebugInformationFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_debug_information, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.menu_debug_information_share) {
            IntentHelper.startMailIntent(this, mDebugInformationFragment.getDebugInformation(), mDebugInformationFragment.getFileUris());
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Any other item is left to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getFragmentResId() {
        // Overrides BaseActivity's getFragmentResId with the container view of
        // activity_debug_information.
        return R.id.activity_debug_information_view_content;
    }
}

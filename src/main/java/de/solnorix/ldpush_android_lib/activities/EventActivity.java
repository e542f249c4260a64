/*
 * Shows, as the whole screen, the media notification handler that LDPushService registered under
 * the intent extra "handler". When no such handler exists, or it is not a Fragment, the activity
 * logs the key and closes itself instead.
 */
package de.solnorix.ldpush_android_lib.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import de.solnorix.ldpush_android_lib.common.LDPushConstants;
import de.solnorix.ldpush_android_lib.listener.EventUrlMethods;
import de.solnorix.ldpush_android_lib.service.LDPushService;

import org.slf4j.Logger;

/**
 * Shows the media notification handler (in-app message, interstitial or app rating) named by the
 * extra "handler".
 */
public class EventActivity extends FragmentActivity {

    private static Logger LOG = LDPushConstants.LOG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String key = getIntent().getStringExtra("handler");
        EventUrlMethods handler = LDPushService.getInstance().getMediaNotificationHandlerForHandlerKey(key);
        // A null handler fails instanceof as well, so an unknown or missing key takes the finish
        // path rather than showing an empty screen.
        if (handler instanceof Fragment) {
            // Replacing into android.R.id.content lets the fragment fill the window without a
            // layout of this activity's own.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, (Fragment) handler)
                    .commit();
        } else {
            LOG.info("no media notification handler for " + key);
            finish();
        }
    }
}

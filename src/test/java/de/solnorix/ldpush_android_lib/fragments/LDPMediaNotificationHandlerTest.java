package de.solnorix.ldpush_android_lib.fragments;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import de.evrovel.deliveryinformation.testsupport.AppTestBase;
import de.solnorix.ldpush_android_lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LDPMediaNotificationHandlerTest extends AppTestBase {

    @Test
    public void contentThatArrivesBeforeTheViewIsLoadedOnceTheViewExists() {
        LDPInAppHandler handler = new LDPInAppHandler();

        handler.didFinishLoadingWithSuccess("<p>Rate us</p>");
        show(handler);

        WebView webView = handler.getView().findViewById(R.id.event_webview);
        assertNotNull(shadowOf(webView).getLastLoadData());
    }

    @Test
    public void deeplinkThatNoAppHandlesClosesTheMessage() {
        LDPInAppHandler handler = new LDPInAppHandler();
        FragmentActivity activity = show(handler);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        handler.handleDeeplink("shop://offers/7", "deeplink");

        assertTrue(activity.isFinishing());
    }

    private static FragmentActivity show(LDPMediaNotificationHandler handler) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, handler).commitNow();
        return activity;
    }
}

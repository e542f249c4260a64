/*
 * Robolectric tests for PushRegistration.registerPush against the recording push backend rule.
 * With a token and the app version already stored, the sent body is checked field by field. The
 * backend's refusal must reach the listener's error callback exactly once. With no stored token,
 * the token request fails offline and nothing is recorded. listen installs counting callbacks on
 * the register service singleton after registerPush.
 */
package de.evrovel.deliveryinformation.lets_push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import de.evrovel.deliveryinformation.testsupport.AppTestBase;
import de.evrovel.deliveryinformation.testsupport.PushBackendProcess;
import de.solnorix.ldpush_android_lib.helper.LDPushDeviceHelper;
import de.solnorix.ldpush_android_lib.helper.LDPushRegisterListenerInterface;
import de.solnorix.ldpush_android_lib.service.LDPushRegisterService;
import de.solnorix.ldpush_android_lib.service.LDPushSharedPreferencesService;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest extends AppTestBase {

    @Rule
    public PushBackendProcess pushBackend = new PushBackendProcess();

    @Test
    public void registrationIsSentAndItsRefusalReachesDidRegisterWithError() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        logIn();
        LDPushSharedPreferencesService prefs = LDPushSharedPreferencesService.getInstance(context);
        // The stored token is the one the request below must carry, and the current app version is
        // stored beside it.
        prefs.setRegistrationID("stored-token");
        // getAppVersion gives a String that must parse as an int here, or the test throws.
        prefs.setApplicationVersion(Integer.valueOf(LDPushDeviceHelper.getAppVersion(context)));
        // These are mutable counters, because the anonymous listener can only capture effectively
        // final locals.
        AtomicInteger errors = new AtomicInteger();
        AtomicInteger successes = new AtomicInteger();

        PushRegistration.getInstance().registerPush(context);
        // the answer comes later on the main looper, which waitFor runs
        listen(context, successes, errors);
        waitFor("didRegisterWithError", () -> errors.get() > 0);

        // The refusal gives exactly one error and no success.
        assertEquals(1, errors.get());
        assertEquals(0, successes.get());
        JSONObject sent = new JSONObject(pushBackend.last());
        assertEquals("stored-token", sent.getString("token"));
        assertEquals("1", sent.getString("alias"));
        assertEquals("YOUR_PUSH_LICENSE", sent.getString("license"));
        assertEquals("YOUR_PUSH_API_KEY", sent.getString("apiKey"));
        assertEquals(context.getPackageName(), sent.getString("appIdentifier"));
        assertEquals("Android", sent.getString("osType"));
        assertFalse(sent.getBoolean("sandbox"));
        // The resolution is two runs of digits joined by 'x', for example 1080x1920.
        assertTrue(sent.getString("resolution").matches("\\d+x\\d+"));
        // The language is the JVM default locale's language code.
        assertEquals(Locale.getDefault().getLanguage(), sent.getString("language"));
    }

    @Test
    public void failedTokenRequestReachesDidRegisterWithError() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        createFirebaseInitProvider();
        logIn();
        AtomicInteger errors = new AtomicInteger();

        // no stored token: offline, Firebase's token request fails
        PushRegistration.getInstance().registerPush(context);
        listen(context, new AtomicInteger(), errors);
        waitFor("didRegisterWithError", () -> errors.get() > 0);

        // An empty latest body means no registration reached the backend.
        assertEquals("", pushBackend.last());
    }

    /** Counts the register service's answers. */
    private static void listen(Context context, AtomicInteger successes, AtomicInteger errors) {
        // Replaces any listener set earlier. The device-token callback is left empty.
        LDPushRegisterService.getInstance(context).setLDPushRegisterListenerInterface(new LDPushRegisterListenerInterface() {
            @Override
            public void didRegisterWithSuccess() {
                successes.incrementAndGet();
            }

            @Override
            public void didRegisterWithError() {
                errors.incrementAndGet();
            }

            @Override
            public void didGetDeviceToken(String deviceToken) {
            }
        });
    }
}

/*
 * A Robolectric test that starts MainActivity after login with no push registration ID stored. It
 * checks that the activity keeps running and that Firebase is initialized. It also checks that
 * PushBackendProcess received nothing.
 */
package de.evrovel.deliveryinformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import de.evrovel.deliveryinformation.testsupport.AppTestBase;
import de.evrovel.deliveryinformation.testsupport.PushBackendProcess;
import de.solnorix.ldpush_android_lib.service.LDPushSharedPreferencesService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityPushTest extends AppTestBase {

    /**
     * The rule runs around the test, and its last() is compared to "" at the end to show that no
     * registration reached it.
     */
    @Rule
    public PushBackendProcess pushBackend = new PushBackendProcess();

    @Test
    public void startsAfterLoginWithoutStoredPushToken() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        createFirebaseInitProvider();
        logIn();
        // Precondition: the shared preferences hold an empty registration ID, so the start has no
        // stored token to reuse.
        assertEquals("", LDPushSharedPreferencesService.getInstance(context).getRegistrationID());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // offline, Firebase's token request fails, so no registration is sent
        long until = System.currentTimeMillis() + 3000;
        // A fixed wait is used instead of a condition because the test checks that something did
        // not happen, and no condition could signal that.
        waitFor("3 s", () -> System.currentTimeMillis() > until);

        assertFalse(activity.isFinishing());
        assertFalse(FirebaseApp.getApps(context).isEmpty());
        assertNotNull(FirebaseInstanceId.getInstance());
        assertEquals("", pushBackend.last());
    }
}

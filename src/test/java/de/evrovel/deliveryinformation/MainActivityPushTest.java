package de.evrovel.deliveryinformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ProviderInfo;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.provider.FirebaseInitProvider;

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller.LoginController;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.DataStore;
import de.evrovel.deliveryinformation.testsupport.BackendProcess;
import de.evrovel.deliveryinformation.testsupport.PushBackendProcess;
import de.solnorix.ldpush_android_lib.service.LDPushSharedPreferencesService;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityPushTest {

    @Rule
    public BackendProcess backend = new BackendProcess();
    @Rule
    public PushBackendProcess pushBackend = new PushBackendProcess();

    @Test
    public void startsAfterLoginWithoutStoredPushToken() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Android creates the manifest's providers at process start, Robolectric only on demand
        ProviderInfo firebaseInit = context.getPackageManager().resolveContentProvider(
                "de.evrovel.deliveryinformation.DeliveryInformation.firebaseinitprovider", 0);
        Robolectric.buildContentProvider(FirebaseInitProvider.class).create(firebaseInit);
        new LoginController().login(authorizationCode("driver", "secret"));
        PushBackendProcess.waitUntil(() -> DataStore.get().isLoggedIn());
        LDPushSharedPreferencesService.getInstance(context).setRegistrationID("");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // offline, the token request of Firebase fails, so no registration is sent
        long until = System.currentTimeMillis() + 3000;
        PushBackendProcess.waitUntil(() -> System.currentTimeMillis() > until);

        assertTrue(DataStore.get().isLoggedIn());
        assertFalse(activity.isFinishing());
        assertFalse(FirebaseApp.getApps(context).isEmpty());
        assertTrue(FirebaseInstanceId.getInstance().getInstanceId().isComplete());
        assertEquals("", pushBackend.last());
    }

    /** The code the stand-in's login page gives for these credentials. */
    private static String authorizationCode(String username, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(BackendProcess.BASE_URL + "/oauth/authorize").openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("client_id=deliveryinformation-app&redirect_uri=deliveryinformation%3A%2F%2Flogin-callback&state=s"
                    + "&username=" + username + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, connection.getResponseCode());
        Matcher code = Pattern.compile("[?&]code=([^&]+)").matcher(connection.getHeaderField("Location"));
        assertTrue(code.find());
        return code.group(1);
    }
}

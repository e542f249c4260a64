package de.evrovel.deliveryinformation.testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.google.firebase.provider.FirebaseInitProvider;

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller.LoginController;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.CoreEnvironment;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.DataStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.ClassRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the app's Robolectric tests (subclasses add {@code @RunWith(RobolectricTestRunner.class)}):
 * the backend stand-in runs for the test class, and after each test the app's and the core's static
 * state is reset, so that the next test's Application.onCreate starts a clean core.
 */
public abstract class AppTestBase {

    @ClassRule
    public static final BackendProcess BACKEND = new BackendProcess();

    private static final String P = "de.evrovel.deliveryinformation.";
    private static final String CORE = P + "shared.DeliveryInformationCore.";

    @After
    public void resetAppState() throws Exception {
        resetStatics();
    }

    /** Logs in as driver/secret through the stand-in's OAuth pages and the app's LoginController. */
    protected void logIn() throws Exception {
        String redirect = submitLogin(BackendProcess.BASE_URL + "/oauth/authorize?client_id=deliveryinformation-app"
                + "&redirect_uri=deliveryinformation%3A%2F%2Flogin-callback&state=s", "driver", "secret");
        Matcher code = Pattern.compile("[?&]code=([^&]+)").matcher(String.valueOf(redirect));
        assertTrue("login redirect " + redirect, code.find());
        new LoginController().login(code.group(1));
        waitFor("session", () -> DataStore.get().isLoggedIn());
    }

    /**
     * Fills in and posts the login form of the page at pageUrl as a browser would; returns the
     * redirect URL (Location) the stand-in answers with, or null when it shows the form again.
     */
    protected static String submitLogin(String pageUrl, String username, String password) throws IOException {
        String page = read((HttpURLConnection) new URL(pageUrl).openConnection());
        StringBuilder form = new StringBuilder("username=" + enc(username) + "&password=" + enc(password));
        Matcher hidden = Pattern.compile("type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(page);
        while (hidden.find()) {
            form.append('&').append(hidden.group(1)).append('=')
                    .append(enc(hidden.group(2).replace("&amp;", "&").replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">")));
        }
        HttpURLConnection post = (HttpURLConnection) new URL(new URL(pageUrl), "/oauth/authorize").openConnection();
        post.setInstanceFollowRedirects(false);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        String location = post.getResponseCode() == 302 ? post.getHeaderField("Location") : null;
        read(post);
        return location;
    }

    /** Runs the main looper and sleeps until the condition holds; fails after 30 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Creates Firebase's init provider: Android creates the manifest's providers at process start, Robolectric only on demand. */
    protected static void createFirebaseInitProvider() {
        ProviderInfo firebaseInit = RuntimeEnvironment.getApplication().getPackageManager().resolveContentProvider(
                "de.evrovel.deliveryinformation.DeliveryInformation.firebaseinitprovider", 0);
        Robolectric.buildContentProvider(FirebaseInitProvider.class).create(firebaseInit);
    }

    /** Grants the location permissions (fine, coarse, background) the app asks for. */
    protected void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    /**
     * Robolectric keeps static fields between the tests of a JVM: waits for the core's background
     * thread to run dry, then puts the app's and the core's singletons and flags back to their start.
     */
    public static void resetStatics() throws Exception {
        for (int i = 0; i < 3; i++) {
            CountDownLatch idle = new CountDownLatch(1);
            CoreEnvironment.runInBackground(idle::countDown);
            if (!idle.await(60, TimeUnit.SECONDS)) {
                throw new AssertionError("core background thread still busy");
            }
        }
        set(CORE + "microframework.activity.DeliveryInformationSharedXPActivity", "sInstance", null);
        // kept by identity (AppEnvironmentFacadeImpl holds the manager), so renewed in place
        renew(get(CORE + "delivery_information_shared.initialization.DeliveryInformationAppManager", "mDeliveryInformationAppManager"));
        renew(get(CORE + "delivery_information_shared.data.DataStore", "sInstance"));
        String env = CORE + "delivery_information_shared.data.CoreEnvironment";
        for (String path : new String[] {"basePath", "cachePath", "documentsPath", "appIdentifier", "frameworkName"}) {
            set(env, path, "");
        }
        set(env, "assetPath", "/assets");
        set(env, "logLevel", 0);
        set(env, "appContext", null);
        Class<?> registry = Class.forName(CORE + "delivery_information_shared.data.ControllerRegistry");
        synchronized (registry) {
            ((Collection<?>) get(registry.getName(), "sLive")).clear();
        }
        ((Collection<?>) get(CORE + "delivery_information_shared.controller.OrderStateController", "sPendingUploads")).clear();
        Collection<?> positions = (Collection<?>) get(CORE + "delivery_information_shared.controller.GeotrackingController", "sPositions");
        synchronized (positions) {
            positions.clear();
        }
        // the handler's controllers carry the callbacks its static block wired; the rest starts anew
        Object handler = get(P + "order_controller_handling.OrderControllerHandler", "sInstance");
        renew(handler, "mOrderController", "mTourController");
        renew(field(handler.getClass(), "mOrderController").get(handler), "mCallback");
        renew(field(handler.getClass(), "mTourController").get(handler), "mCallback");
        set(P + "order_controller_detail_handling.OrderDetailControllerHandler", "mInstance", null);
        set(P + "permission.PermissionManager", "sInstance", null);
        set(P + "lets_push.PushRegistration", "instance", null);
        set("de.solnorix.ldpush_android_lib.service.LDPushService", "sInstance", null);
        set("de.solnorix.ldpush_android_lib.service.LDPushRegisterService", "sInstance", null);
        set("de.solnorix.ldpush_android_lib.service.LDPushSharedPreferencesService", "_instance", null);
        set("de.solnorix.ldpush_android_lib.cache.InboxImageCache", "sInboxImageCache", null);
        set(P + "location.LocationService", "isGpsTrackingActive", false);
        set(P + "location.LocationService", "LastLocation", null);
        // FileProvider keeps each authority's roots, i.e. the previous test's data directory
        ((java.util.Map<?, ?>) get("androidx.core.content.FileProvider", "sCache")).clear();
        if (Looper.getMainLooper() != null) { // FirebaseApp's class init needs it (not yet there in a JVM's first test)
            Class.forName("com.google.firebase.FirebaseApp").getMethod("clearInstancesForTest").invoke(null);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> k = type; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static Object get(String type, String name) throws Exception {
        return field(Class.forName(type), name).get(null);
    }

    private static void set(String type, String name, Object value) throws Exception {
        field(Class.forName(type), name).set(null, value);
    }

    /** Gives target the instance fields of a freshly constructed object of its class, except keep. */
    private static void renew(Object target, String... keep) throws Exception {
        if (target == null) {
            return;
        }
        Constructor<?> constructor = target.getClass().getDeclaredConstructor();
        constructor.setAccessible(true);
        Object fresh = constructor.newInstance();
        for (Class<?> k = target.getClass(); k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Arrays.asList(keep).contains(f.getName())) {
                    f.setAccessible(true);
                    f.set(target, f.get(fresh));
                }
            }
        }
    }

    private static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static String read(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}

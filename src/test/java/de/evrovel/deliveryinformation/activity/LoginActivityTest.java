/*
 * Tests LoginActivity as the launcher starts it. Permission dialogs are answered the way the
 * system would answer them. The WebView is driven through its WebViewClient and by pushing history
 * entries by hand, because the Robolectric WebView loads nothing. The tests check the login page
 * URL, the hand-off to MainActivity, a stored session, a failed login and back navigation. The
 * asked list collects every requested permission across the dialogs of one test.
 */
package de.evrovel.deliveryinformation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import de.evrovel.deliveryinformation.MainActivity;
import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.DataStore;
import de.evrovel.deliveryinformation.testsupport.AppTestBase;
import de.evrovel.deliveryinformation.testsupport.BackendProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Start and log in: LoginActivity as the launcher starts it, its WebView driven as the login page would. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by answerPermissionDialogs in request order, so the first test can check the order of
     * all three location requests.
     */
    private final List<String> asked = new ArrayList<>();

    @Test
    public void startsOnLoginPageAfterAskingForLocation() {
        LoginActivity activity = launch();
        // The login page only appears after every permission dialog has been answered.
        assertNull("no login page before the permissions are answered", webView(activity));

        answerPermissionDialogs(activity);

        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION), asked);
        Uri page = Uri.parse(shadowOf(webView(activity)).getLastLoadedUrl());
        // clearQuery compares the page without its parameters, and redirect_uri is checked on its
        // own.
        assertEquals(BackendProcess.BASE_URL + "/oauth/authorize", page.buildUpon().clearQuery().build().toString());
        assertEquals("deliveryinformation://login-callback", page.getQueryParameter("redirect_uri"));
    }

    @Test
    public void permissionAnswerReachesTheRecreatedScreenAndAnInterruptedRequestCountsAsDenied() {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        // After recreate, screen.get() returns the new instance.
        screen.recreate(); // e.g. rotated: the new screen asks again under the same request code
        LoginActivity activity = screen.get();

        // Empty name and result arrays are what an interrupted request delivers. The new instance
        // must accept the request code and still go on to the login page.
        activity.onRequestPermissionsResult(activity.getRequestCode(), new String[0], new int[0]);

        assertNotNull("login page", webView(activity));
    }

    @Test
    public void startsWithoutSharedStorage() throws Exception {
        resetStatics();
        // Shared storage is reported as unknown before Application.onCreate runs again, so
        // start-up code sees no usable external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        app.onCreate();

        launch();
        assertTrue("asks for the location", ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void logInStartsMainActivity() throws Exception {
        LoginActivity activity = launchToLoginPage();

        // The URL that the login form submission leads to must be taken over by the app's
        // WebViewClient rather than loaded.
        assertTrue(pageNavigates(activity, submitLogin(shadowOf(webView(activity)).getLastLoadedUrl(), "driver", "secret")));

        // MainActivity is started asynchronously after the login callback, so the test waits
        // before it reads the intent.
        waitFor("MainActivity", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(DataStore.get().isLoggedIn());
        assertEquals("1", DataStore.get().getUserId());
    }

    @Test
    public void wrongPasswordKeepsLoginPage() throws Exception {
        LoginActivity activity = launchToLoginPage();
        String page = shadowOf(webView(activity)).getLastLoadedUrl();

        // A null result means the form came back instead of a redirect.
        assertNull("the form comes back", submitLogin(page, "driver", "wrong"));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(DataStore.get().isLoggedIn());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertEquals(page, shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void storedSessionGoesStraightToMain() throws Exception {
        logIn();
        // the process starts again with the session the core stored
        resetStatics();
        app.onCreate();
        // The permissions are granted in advance, so no dialog should stand between start and
        // MainActivity.
        grantLocation();

        LoginActivity activity = launch();

        assertNull("no dialog", ShadowAlertDialog.getLatestAlertDialog());
        assertNull("no login page", shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWalksWebHistoryThenLeaves() {
        LoginActivity activity = launchToLoginPage();
        String loginPage = webView(activity).getUrl();
        // The client must not take over this URL, so the URL is loaded and becomes a second
        // history entry.
        assertFalse(pageNavigates(activity, BackendProcess.BASE_URL + "/oauth/authorize?client_id=other"));

        activity.onBackPressed();
        // The first back press goes back one page in the WebView without leaving the activity.
        assertEquals(loginPage, webView(activity).getUrl());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // With no history left, back closes the activity.
        assertTrue(activity.isFinishing());
    }

    /** Starts the manifest's launcher activity with the intent the launcher sends. */
    private LoginActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launcher);
        // The manifest's launcher must be LoginActivity, and it is built with the launcher's own
        // intent.
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    private LoginActivity launchToLoginPage() {
        LoginActivity activity = launch();
        answerPermissionDialogs(activity);
        // The shadow WebView does not record history on loadUrl. Pushing the URL makes it the
        // current entry that getUrl and the back handling see.
        shadowOf(webView(activity)).pushEntryToHistory(shadowOf(webView(activity)).getLastLoadedUrl()); // the page loaded
        return activity;
    }

    /** Accepts each explanation dialog and grants what the system prompt then asks for. */
    private void answerPermissionDialogs(LoginActivity activity) {
        AlertDialog dialog;
        AlertDialog answered = null;
        // The loop ends when no dialog exists or the latest dialog is one already answered,
        // meaning no new explanation dialog followed the last answer.
        while ((dialog = ShadowAlertDialog.getLatestAlertDialog()) != null && dialog != answered) {
            answered = dialog;
            assertEquals(app.getString(R.string.permission_manager_alert_message), shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            asked.addAll(Arrays.asList(request.requestedPermissions));
            // Taking the prompt's intent off the queue keeps it from being mistaken later for the
            // MainActivity start.
            shadowOf(activity).getNextStartedActivity(); // the system's permission prompt
            // This grants the permissions in the shadow application, so permission checks
            // afterwards report them as granted.
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            // the system prompt's answer arrives the way Activity gets it (which also ends the pending request)
            Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
            // Reflection is used because this Activity method is not public. It routes the answer
            // to onRequestPermissionsResult the way the system does.
            ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                    ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, answer));
        }
    }

    private static WebView webView(LoginActivity activity) {
        return activity.findViewById(R.id.fragment_login_web_view);
    }

    /** What the WebView does when the page goes to url: ask the app's WebViewClient, else load it. */
    private boolean pageNavigates(LoginActivity activity, String url) {
        WebView webView = webView(activity);
        // This builds a main-frame GET request, and isRedirect is true only for the app's own
        // deliveryinformation: scheme.
        boolean overridden = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return url.startsWith("deliveryinformation:"); }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
        // A URL the client does not take over is loaded and pushed to history, like a real
        // navigation.
        if (!overridden) {
            webView.loadUrl(url);
            shadowOf(webView).pushEntryToHistory(url);
        }
        return overridden;
    }
}

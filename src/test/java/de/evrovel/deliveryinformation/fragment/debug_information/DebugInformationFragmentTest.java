/*
 * Checks the debug screen end to end. A long press on the filter title opens it, its rows show app
 * and server details with the GPS log last, and its share action builds a multi-file send intent
 * with the log file attached through the FileProvider. The LocationService is started by hand
 * because Robolectric only records started services, and its log lines are what later appear in
 * the last row and in the log file. A second test checks that the login screen's debug button
 * starts the same activity.
 */
package de.evrovel.deliveryinformation.fragment.debug_information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import de.evrovel.deliveryinformation.MainActivity;
import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.activity.DebugInformationActivity;
import de.evrovel.deliveryinformation.activity.LoginActivity;
import de.evrovel.deliveryinformation.location.LocationService;
import de.evrovel.deliveryinformation.testsupport.AppTestBase;
import de.evrovel.deliveryinformation.testsupport.BackendProcess;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The debug screen: its rows, the GPS log lines and the share mail. */
@RunWith(RobolectricTestRunner.class)
public class DebugInformationFragmentTest extends AppTestBase {

    @Test
    public void holdingTheFilterTitleOpensTheDebugScreenWhichSharesRowsAndLog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        grantLocation();
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the system runs the LocationService the main screen starts; it logs GPS lines
        Robolectric.buildService(LocationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Opens the filter drawer so its title view is present.
        shadowOf(main).clickMenuItem(R.id.activity_main_toolbar_item_filter);
        View title = main.findViewById(R.id.view_filter_text_view_title);
        // A down followed by an up after 2 seconds starts nothing, while a down held for 3 seconds
        // opens the screen, so the press threshold lies above 2 and at most 3 seconds of looper
        // time.
        touch(title, MotionEvent.ACTION_DOWN, 2);
        touch(title, MotionEvent.ACTION_UP, 2);
        assertNull(shadowOf(main).getNextStartedActivity()); // a short press does nothing
        touch(title, MotionEvent.ACTION_DOWN, 3);
        // The activity is built from the intent that the long press recorded.
        DebugInformationActivity debug = Robolectric.buildActivity(DebugInformationActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> rows = rows(debug);
        assertTrue(rows.contains("App Version: 3.18.4"));
        assertTrue(rows.contains("Server Url: " + BackendProcess.BASE_URL));
        assertTrue(rows.contains("Push Alias: 1"));
        // The log is the last row.
        String log = rows.get(rows.size() - 1);
        assertTrue(log, log.contains(": starting LocationService (1)") && log.contains(": gps is Active : true"));

        shadowOf(debug).clickMenuItem(R.id.menu_debug_information_share);
        // The send intent is nested in the started intent's EXTRA_INTENT.
        Intent mail = shadowOf(debug).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        // The mail text writes each label with a second ": " before the value, unlike the screen
        // rows.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Server Url: : " + BackendProcess.BASE_URL));
        File logFile = new File(app.getFilesDir(), "logs/logFile.txt");
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // getUriForFile needs this authority and a path the provider is configured for, so the
        // comparison also checks that the log lives at logs/logFile.txt under the files dir.
        assertEquals(List.of(FileProvider.getUriForFile(app, "de.evrovel.deliveryinformation.DeliveryInformation.fileprovider", logFile)), files);
        // The file holds the same line as the screen, but with a tag prefix.
        assertTrue(Files.readString(logFile.toPath()).contains("[GEOTRACKING] starting LocationService (1)"));
    }

    @Test
    public void theLoginScreensDebugButtonOpensTheDebugScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.activity_login_debug_logs_button).performClick();
        assertEquals(DebugInformationActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    private static void touch(View view, int action, int holdSeconds) {
        // A zero-time event at 0,0; the hold comes from idling the main looper, which runs any
        // delayed long-press callback that falls due.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(holdSeconds));
    }

    /** "label value" of each row. */
    private static List<String> rows(DebugInformationActivity debug) {
        ViewGroup container = debug.findViewById(R.id.fragment_debug_information_container);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            // Concatenating with "" turns the two CharSequences into one String.
            rows.add(((TextView) row.findViewById(R.id.view_debug_information_key)).getText() + ""
                    + ((TextView) row.findViewById(R.id.view_debug_information_value)).getText());
        }
        return rows;
    }
}

/*
 * Robolectric tests that open SettingsFragment through MainActivity's toolbar settings item and
 * check the language picker, the three bundled HTML pages and the version text. openSettings
 * grants location and logs in only when it is given no intent. Given a restart intent, it builds
 * the activity from that intent, the way the app comes back after a language change. The language
 * choice changes the JVM's default locale, so the default is captured per test instance and put
 * back after every test.
 */
package de.evrovel.deliveryinformation.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.evrovel.deliveryinformation.MainActivity;
import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.testsupport.AppTestBase;

import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings page: language, bundled pages, version. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest extends AppTestBase {

    /**
     * JUnit builds a new instance for each test, so this holds the default locale from before that
     * test ran.
     */
    private final Locale jvmLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(jvmLocale); // LanguageService sets the process-wide default
    }

    @Test
    public void choosingALanguageRestartsTheAppInIt() throws Exception {
        MainActivity activity = openSettings(null);
        assertEquals("Language: English", text(activity, R.id.fragment_informations_language_button));
        activity.findViewById(R.id.fragment_informations_language_button).performClick();
        SettingsFragment settings = (SettingsFragment) top(activity);
        // The button opens a list popup held by the fragment. Item 3 is the entry the confirmation
        // below names as Deutsch.
        assertTrue(settings.listPopupWindow.isShowing());
        settings.listPopupWindow.performItemClick(3);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Change the app language to Deutsch? The screen reloads.", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming finishes the activity, and waitFor keeps the loopers running until it is
        // finishing.
        waitFor("restart", activity::isFinishing);

        // The next started activity is the restart. Building it from that intent goes through no
        // new login.
        MainActivity restarted = openSettings(shadowOf(activity).getNextStartedActivity());
        assertEquals("de", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Language: Deutsch", text(restarted, R.id.fragment_informations_language_button));
    }

    @Test
    @Config(qualifiers = "ja")
    public void anUnsupportedSystemLanguageGivesEnglish() throws Exception {
        assertEquals("Language: English", text(openSettings(null), R.id.fragment_informations_language_button));
    }

    @Test
    public void eachBundledPageOpensInTheWebView() throws Exception {
        MainActivity activity = openSettings(null);
        int[] buttons = {R.id.fragment_informations_imprint_button, R.id.fragment_informations_conditions_button,
                R.id.fragment_informations_data_protection_button};
        String[] pages = {"imprint.html", "conditions.html", "data_protection.html"};
        String[] titles = {"Imprint", "Terms and conditions", "Data protection"};
        // The three arrays are read with the same index, so their orders must agree.
        for (int i = 0; i < 3; i++) {
            activity.findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            WebView web = top(activity).getView().findViewById(R.id.webview);
            // The shadow WebView records the last URL it loaded, here a page from the app's assets
            // folder.
            assertEquals("file:///android_asset/" + pages[i], shadowOf(web).getLastLoadedUrl());
            assertEquals(titles[i], activity.getSupportActionBar().getTitle().toString());
            // Opening the asset throws an IOException, failing the test, when the page is absent.
            activity.getAssets().open(pages[i]).close(); // the page ships with the app
            // Pops back to the settings page so the next button is in the activity again.
            activity.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Test
    public void theVersionShows() throws Exception {
        assertEquals("Version 3.18.4 (110)", text(openSettings(null), R.id.fragment_informations_version_text));
    }

    private MainActivity openSettings(Intent intent) throws Exception {
        if (intent == null) {
            grantLocation();
            logIn();
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The shadow clicks the toolbar's settings item as a user would. The settings fragment is
        // then expected on top.
        shadowOf(activity).clickMenuItem(R.id.activity_main_toolbar_item_settings);
        return activity;
    }

    private static Fragment top(MainActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

/*
 * Drives MainActivity and LoginActivity under Robolectric against the backend reached through
 * BackendProcess. Each test checks the session, demo-mode switching, the update dialog and
 * background list updates. The helpers read what the Today list would show by binding each adapter
 * item, and they advance the main looper. drainCore waits for the core's background work. Tests
 * that change backend settings through /admin requests restore them afterwards or rely on new data
 * only.
 */
package de.evrovel.deliveryinformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import de.evrovel.deliveryinformation.activity.LoginActivity;
import de.evrovel.deliveryinformation.location.LocationService;
import de.evrovel.deliveryinformation.order_controller_handling.OrderControllerHandler;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.CoreEnvironment;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.DataStore;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.image.ApiAttachment;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiStatusInformation;
import de.evrovel.deliveryinformation.testsupport.AppTestBase;
import de.evrovel.deliveryinformation.testsupport.BackendProcess;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** User session, training (demo) mode, update dialog and the background refresh of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivitySessionTest extends AppTestBase {

    @Test
    public void userDialogShowsTheUserAndLogoutLandsOnTheLoginPage() throws Exception {
        MainActivity main = start();
        // The menu item is fired as if tapped, and the dialog message is expected to show the
        // user's name and email address on two lines.
        shadowOf(main).clickMenuItem(R.id.activity_main_toolbar_item_user);
        assertEquals("Max Mustermann\nmax.mustermann@example.com", dialogText());
        // The positive button logs out, and click() idles the looper so the logout and the next
        // activity start happen before the checks.
        click(AlertDialog.BUTTON_POSITIVE);

        assertFalse(DataStore.get().isLoggedIn());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // NEW_TASK together with CLEAR_TASK empties the back stack, so back from the login page
        // cannot return to the main screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        WebView page = Robolectric.buildActivity(LoginActivity.class, next).setup().get().findViewById(R.id.fragment_login_web_view);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(BackendProcess.BASE_URL + "/oauth/authorize?"));
    }

    @Test
    public void switchingToDemoModeAndBackAndResettingTheDemoData() throws Exception {
        MainActivity main = start();
        Toolbar toolbar = main.findViewById(R.id.activity_main_toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.activity_main_toolbar_item_switch_button).isVisible());
        modeSwitch(main).performClick();
        // Demo mode must both add the demo order and remove the production orders, so the wait
        // checks both.
        waitFor("demo orders", () -> rows(main).contains("DEMO-1001") && !rows(main).contains("MUC-7781"));
        assertEquals(main.getColor(R.color.colorPrimaryDemo), ((ColorDrawable) toolbar.getBackground()).getColor());

        // a delivered demo order leaves the list until the demo data is reset
        DataStore.get().applyLocalStatus(9001 * 2, ApiStatusInformation.create("DELIVERED", "", 0, true, new ApiAttachment[0], null));
        // The DELIVERED status is applied only locally, and the test then calls shouldRefresh.
        // After that the demo order is expected to be gone from the list.
        OrderControllerHandler.getInstance().shouldRefresh();
        assertFalse(rows(main).contains("DEMO-1001"));
        // The reset button lives in the view of the first page fragment.
        View reset = page(main).getView().findViewById(R.id.fragment_order_reset_demo_data);
        reset.performClick();
        assertTrue(rows(main).contains("DEMO-1001"));

        modeSwitch(main).performClick();
        waitFor("production orders", () -> rows(main).contains("MUC-7781"));
        assertEquals(main.getColor(R.color.colorPrimary), ((ColorDrawable) toolbar.getBackground()).getColor());
        // Back in production mode, the same reset view must be hidden.
        assertEquals(View.GONE, reset.getVisibility());
    }

    @Test
    public void switchingWhileGpsTrackingRunsAsksFirst() throws Exception {
        MainActivity main = start();
        // The static flag is set directly, so no location tracking has to run.
        LocationService.isGpsTrackingActive = true; // as the LocationService sets it while it tracks a tour
        modeSwitch(main).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.app_mode_switching_to_demo_alert_descriptioin), dialogText());
        // Declining must undo the switch's checked state and leave demo mode off.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(modeSwitch(main).isChecked());
        // assertSame proves that unchecking the switch opened no new dialog, because the latest
        // dialog is still the first one.
        assertSame(ask, ShadowAlertDialog.getLatestAlertDialog()); // turning the switch back asks nothing
        assertFalse(DataStore.get().isDemoMode());

        modeSwitch(main).performClick();
        // The second attempt is confirmed, and demo mode turns on even though tracking is marked
        // active.
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(DataStore.get().isDemoMode());
    }

    @Test
    public void updateDialogAppearsForAnOutdatedVersionOnlyAndOpensTheStore() throws Exception {
        grantLocation();
        Robolectric.buildActivity(LoginActivity.class).setup();
        // drainCore lets the version check finish before the test asserts that no dialog appeared.
        // Without it, the null check could pass only because the check had not run yet.
        drainCore();
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // 3.18.4 is the stand-in's minimum
        try {
            // Raising the backend minimum to 3.19.0 makes the app outdated for the next
            // LoginActivity start.
            BackendProcess.request("POST", "/admin/minimumAppVersion", null, "{\"minimumVersion\":\"3.19.0\"}");
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            // The dialog must not be cancelable, so an outdated app cannot be used by dismissing
            // it.
            assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
            assertEquals(login.getString(R.string.app_update_dialog_message), dialogText());
            click(AlertDialog.BUTTON_POSITIVE);
            assertEquals("market://details?id=" + login.getPackageName(), shadowOf(login).getNextStartedActivity().getDataString());
        } finally {
            // finally restores the minimum even when an assertion fails, so the changed backend
            // value does not outlive this test.
            BackendProcess.request("POST", "/admin/minimumAppVersion", null, "{\"minimumVersion\":\"3.18.4\"}");
        }
    }

    @Test
    public void aChangeOnTheStandInReachesTheOpenListWithoutAPull() throws Exception {
        grantLocation();
        logIn();
        // the login screen finds the session and starts the main workflow, with the core's sync
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // MainActivity is built from the intent the login screen started, as the system would
        // start it.
        MainActivity main = shown(Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get());
        BackendProcess.request("POST", "/admin/orders", null, "{\"orderId\":1001,\"loadingOrder\":false,\"referenceNumber\":\"4711-NEU\","
                + "\"driverId\":\"1\",\"deliveryDateFrom\":" + (DataStore.todayStart() + 54000) + ",\"shipperId\":1}");
        // idle(30) moves the main looper clock 30 seconds so that delayed work due in that window
        // runs. No pull-to-refresh is triggered anywhere.
        idle(30);
        drainCore();
        // The old row must still be there after the first round. The later wait then shows a
        // replacement rather than a list that was never loaded.
        assertTrue(rows(main).contains("4711-BER"));
        idle(30);
        // The new reference must appear and the old one must leave, because both share orderId
        // 1001.
        waitFor("synced order", () -> rows(main).contains("4711-NEU") && !rows(main).contains("4711-BER"));
    }

    // ---------------------------------------------------------------- helpers

    private MainActivity start() throws Exception {
        // Location is granted before login and the activity start, so no permission dialog
        // interrupts the main screen.
        grantLocation();
        logIn();
        return shown(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private static MainActivity shown(MainActivity main) {
        // A non-empty list is taken as proof that the orders have loaded.
        waitFor("orders", () -> !rows(main).isEmpty());
        return main;
    }

    private static SwitchCompat modeSwitch(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.activity_main_toolbar);
        // The switch is the action view of a toolbar menu item, not a view in the layout.
        return (SwitchCompat) toolbar.getMenu().findItem(R.id.activity_main_toolbar_item_switch_button).getActionView();
    }

    private static String dialogText() {
        // This throws a NullPointerException when no dialog has been shown yet.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // idle(0) runs the main-looper work the click posted that is already due.
        idle(0);
    }

    private static Fragment page(MainActivity main) {
        // This returns the child fragment tagged f0 inside the first top-level fragment. It is
        // null while that child does not exist yet, and get(0) throws if the activity has no
        // fragments.
        return main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentByTag("f0");
    }

    /** The reference numbers (tour numbers for tours) the Today list shows. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<String> rows(MainActivity main) {
        List<String> texts = new ArrayList<>();
        // A missing page or list gives an adapter of null, and then the loop returns an empty
        // list.
        RecyclerView list = page(main) == null ? null : page(main).getView().findViewById(R.id.fragment_orders_recyclerview);
        RecyclerView.Adapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Creating and binding a fresh ViewHolder for each position reads every row, including
            // off-screen rows, without relying on the laid-out children.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(R.id.tour_information_tour_number)).getText().toString());
        }
        return texts;
    }

    private static void idle(int seconds) {
        // idleFor advances the paused main looper's clock and runs every task due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void drainCore() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The latch opens once the core runs this task on its background executor. The wait gives
        // up after 10 seconds and fails the assertion. idle(0) then runs what is due on the main
        // looper.
        CoreEnvironment.runInBackground(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        idle(0);
    }
}

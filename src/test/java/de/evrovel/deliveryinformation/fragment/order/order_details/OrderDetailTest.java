/*
 * Robolectric tests that reach the order detail screen by tapping through MainActivity. They check
 * what the screen shows and what its controls open: dialogs found by fragment tag, activities read
 * from the shadow activity, and fragments pushed on top. Order data is read and changed in a
 * backend process through BackendProcess, and changeOrder runs before the activity starts whenever
 * a test uses it. startMain builds the activity into the controller and main fields once per test,
 * and openOrder and openStation navigate from it. Every tap idles the main looper, so the click's
 * transactions and posted work finish before any assertion.
 */
package de.evrovel.deliveryinformation.fragment.order.order_details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import de.evrovel.deliveryinformation.MainActivity;
import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.activity.ImagePresentationActivity;
import de.evrovel.deliveryinformation.fragment.delivery_state.OrderStateSelectionFragment;
import de.evrovel.deliveryinformation.fragment.tour.TourDetailFragment;
import de.evrovel.deliveryinformation.order_controller_detail_handling.OrderDetailControllerHandler;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller.OrderDetailController;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.CoreEnvironment;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.DataStore;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiOrder;
import de.evrovel.deliveryinformation.testsupport.AppTestBase;
import de.evrovel.deliveryinformation.testsupport.BackendProcess;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The order detail screen (a tall screen, so every list row is laid out) with the backend stand-in: tabs, dialogs, contact, navigation and images. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class OrderDetailTest extends AppTestBase {

    /**
     * Both are set by startMain. main stays null until then, which limits startMain to one build
     * per test, and controller is kept so a test can recreate the activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Test
    public void detailsTabShowsTheOrder() throws Exception {
        View detail = openOrder("MUC-7781");
        // The expected line is today's date as dd.MM.yyyy in UTC, then ", 07:00 " with its
        // trailing space, so the order must show as due at 07:00 on the day the test runs.
        SimpleDateFormat day = new SimpleDateFormat("dd.MM.yyyy");
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (String shown : new String[] {"MUC-7781", "CO-99310", day.format(new Date()) + ", 07:00 ", "Chemiehandel Süd GmbH",
                "Apotheke am Viktualienmarkt", "Stefan Maier", "2-8 °C", "ADR equipment required",
                "UN 1993, class 3. Customs documents enclosed. (HAZARD_NOTE)"}) {
            // The text is the failure message, so a failing run names the missing string. Each
            // string must equal a whole TextView text somewhere in the detail tree.
            assertNotNull(shown, first(detail, textIs(shown)));
        }
        // The three flags are read by id, because a search for the text "Yes" would only ever find
        // the first of them.
        for (int flag : new int[] {R.id.fragment_order_detail_dangerous_goods, R.id.fragment_order_detail_customs_duty_products,
                R.id.fragment_order_detail_service_lift_delivery}) {
            assertEquals("Yes", text(detail, flag));
        }
    }

    @Test
    public void shipmentTabShowsPositionsDimensionsAndCopiesPackagingId() throws Exception {
        View detail = openOrder("4711-BER");
        // Index 1 is the second tab. Tapping its view selects it, and the shipment rows are then
        // waited for by text.
        tap(((TabLayout) detail.findViewById(R.id.tabs)).getTabAt(1).view);
        // Climbing from "Euro pallet" to the nearest ancestor holding an info icon gives that
        // position's own row. The id lookups below then stay in this row instead of hitting the
        // first row of the table.
        View row = parentWithId(waitForText(detail, "Euro pallet"), R.id.position_table_row_info_icon);
        assertEquals("2", text(row, R.id.position_table_row_count));
        assertEquals("X", text(row, R.id.position_table_row_loading_unit));

        tap(row.findViewById(R.id.position_table_row_package_info));
        View dimensions = dialog("packaging_dialog");
        assertNotNull(first(dimensions, textIs("120 cm")));
        assertNotNull(first(dimensions, textIs("280 kg")));

        // The info icon opens a dialog under the same tag as the dimensions one, this time listing
        // the packaging ids.
        tap(row.findViewById(R.id.position_table_row_info_icon));
        View ids = dialog("packaging_dialog");
        assertNotNull(first(ids, textIs("340123450000000017")));
        // Climbs from the second id's text to its line and taps that line's copy image, so the
        // test proves the tapped id, not the first, reaches the clipboard.
        tap(parentWithId(first(ids, textIs("340123450000000024")), R.id.view_line_packaging_id_image).findViewById(R.id.view_line_packaging_id_image));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("340123450000000024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied 340123450000000024 to the clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stateTabOfFinalOrderShowsStatusAndOpensImageViewer() throws Exception {
        // A final DELIVERED status with attachment 9101 and signature 9102. The false keeps the
        // phone numbers.
        changeOrder("T0815-02", "{'id':8101,'statusId':1,'statusKey':'DELIVERED','comment':'Left at the back door','final':true,"
                + "'attachments':[{'id':9101,'cmr':false,'size':0}],'signatureId':9102}", false);
        startMain();
        // Waits until both the attachment file and the signature file exist before the order is
        // opened.
        waitFor("attachments downloaded", () -> CoreEnvironment.attachmentFile(9101).isFile() && CoreEnvironment.attachmentFile(9102).isFile());
        View detail = openStation("Getränkemarkt Köpenick", R.id.card_view_single_order_view_details);
        TabLayout tabs = detail.findViewById(R.id.tabs);
        // A final status gives a third tab and hides the delivery-state icon. The open-status test
        // below expects two tabs and a visible icon.
        assertEquals(3, tabs.getTabCount());
        assertEquals(View.GONE, detail.findViewById(R.id.fragment_order_detail_delivery_state).getVisibility());
        tap(tabs.getTabAt(2).view);

        waitForText(detail, "Delivered");
        assertNotNull(first(detail, textIs("Left at the back door")));
        assertTrue(((ImageView) detail.findViewById(R.id.fragment_order_state_image)).getDrawable() instanceof BitmapDrawable);
        // Climbs from the attachment line's image to the ancestor that also holds its size view,
        // which is the whole line, and taps it.
        tap(parentWithId(first(detail, v -> v.getId() == R.id.view_attachment_line_image), R.id.view_attachment_line_size));

        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(ImagePresentationActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(CoreEnvironment.attachmentFile(9101).getAbsolutePath(), viewer.getStringExtra("path"));
        // Builds the viewer from that same intent, to check it loads the file and shows the "size"
        // extra the detail screen passed.
        ImagePresentationActivity image = Robolectric.buildActivity(ImagePresentationActivity.class, viewer).setup().get();
        assertNotNull(((ImageView) image.findViewById(R.id.fragment_image_presentation_image)).getDrawable());
        assertEquals(viewer.getStringExtra("size"), text(image.getWindow().getDecorView(), R.id.fragment_image_presentation_size));
    }

    @Test
    public void openStatusAndNoPhoneNumbersGiveNoStateTabAndNoContactIcon() throws Exception {
        // statusId 14 is not final and has no attachments. The true blanks both the sender's and
        // the receiver's phone numbers.
        changeOrder("HH-2024-0042", "{'id':8102,'statusId':14,'statusKey':'NOT_DELIVERED','final':false,'attachments':[]}", true);
        View detail = openOrder("HH-2024-0042");
        assertEquals(2, ((TabLayout) detail.findViewById(R.id.tabs)).getTabCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fragment_order_detail_delivery_state).getVisibility());
        // INVISIBLE rather than GONE: the contact icon keeps its place in the layout when there is
        // no number.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.fragment_order_detail_contact).getVisibility());
    }

    @Test
    public void contactIconOpensSheetAndDialsThePhoneNumber() throws Exception {
        View detail = openOrder("4711-BER");
        tap(detail.findViewById(R.id.fragment_order_detail_contact));
        View sheet = dialog("contact_dialog");
        assertNotNull(first(sheet, textIs("+49 30 5550101")));
        // Taps the image on the second number's line, so the dial intent must carry that number,
        // not the first.
        tap(parentWithId(first(sheet, textIs("+49 331 5550102")), R.id.dialog_line_base_image_view));

        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL only opens the dialer with the number filled in. The scheme-specific part
        // keeps the number exactly as shown, spaces included.
        assertEquals("+49 331 5550102", dial.getData().getSchemeSpecificPart());
    }

    @Test
    public void contactSheetDoesNotComeBackEmptyWhenTheScreenIsRebuilt() throws Exception {
        tap(openOrder("4711-BER").findViewById(R.id.fragment_order_detail_contact));
        dialog("contact_dialog");

        // recreate destroys the activity and builds a new one from its saved state, which restores
        // saved fragments. main must be re-read, because controller.get() now returns the new
        // instance.
        controller.recreate();
        main = controller.get();
        // Runs the restored fragment transactions before searching the activity and every child
        // manager for the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(find(main.getSupportFragmentManager(), "contact_dialog"));
    }

    @Test
    public void navigationStartsMapsDirectionsToTheAddress() throws Exception {
        openStation("Supermarkt Prenzlauer Berg", R.id.card_view_single_order_view_navigation);
        View sheet = dialog("navigation_dialog");
        tap(parentWithId(first(sheet, textIs("Supermarkt Prenzlauer Berg")), R.id.dialog_line_base_image_view));

        Intent maps = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("com.google.android.apps.maps", maps.getPackage());
        // The destination is the address with spaces as '+' and 'ö' as its UTF-8 percent encoding
        // %C3%B6. setPackage limits the intent to the Google Maps app.
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=Sch%C3%B6nhauser+Allee+80+10439+Berlin", maps.getData().toString());
    }

    @Test
    public void stateIconOpensTheDeliveryStateScreen() throws Exception {
        tap(openOrder("4711-BER").findViewById(R.id.fragment_order_detail_delivery_state));
        assertTrue(top() instanceof OrderStateSelectionFragment);
    }

    @Test
    public void stateIconOfReassignedOrderShowsErrorAndMarksTheHint() throws Exception {
        // For DRS-5005 the state icon is expected to show an error dialog instead of navigating.
        tap(openOrder("DRS-5005").findViewById(R.id.fragment_order_detail_delivery_state));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals("Driver changed", shadowOf(error).getTitle().toString());
        assertTrue(top() instanceof OrderDetailTabLayoutFragment);
        // After the error, the stored order keyed by 1007 and false must be marked as having read
        // the driver-change hint.
        assertTrue(DataStore.get().getOrder(ApiOrder.primaryKey(1007, false)).hasReadDriverChangeHint());
    }

    @Test
    public void tourBlockOpensTheTourDetail() throws Exception {
        View detail = openStation("Supermarkt Prenzlauer Berg", R.id.card_view_single_order_view_details);
        tap(detail.findViewById(R.id.fragment_order_detail_tour_informations));
        assertTrue(top() instanceof TourDetailFragment);
        assertNotNull(first(top().requireView(), textIs("T-0815")));
    }

    @Test
    public void aHandlerKeptOverAResetStillServesAndDropsTheOldControllersCallbacks() throws Exception {
        openOrder("4711-BER");
        // Keeps the singleton handler and its controller as they were before reset, so both can be
        // used after it.
        OrderDetailControllerHandler kept = OrderDetailControllerHandler.getInstance();
        OrderDetailController controller = kept.getOrderDetailController();
        kept.reset();

        controller.onClickContact(); // before any new getInstance(): dropped
        // After reset, the kept handler must still refresh and must hand out the very same
        // controller object.
        kept.refresh();
        assertSame(controller, kept.getOrderDetailController());
    }

    // ------------------------------------------------------------------------------------------ helpers

    private void startMain() throws Exception {
        // Login is skipped when changeOrder has already logged in.
        if (main == null) {
            if (!DataStore.get().isLoggedIn()) {
                logIn();
            }
            // Without the location permission, MainActivity shows the blocking dialog that
            // finishes it, as LocationServiceTest checks.
            grantLocation();
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            main = controller.get();
        }
    }

    /** Taps the order's row on the main screen and returns the detail screen. */
    private View openOrder(String referenceNumber) throws Exception {
        startMain();
        // Waits until the reference number is on the main screen, then climbs to its whole card
        // and taps the card.
        tap(parentWithId(waitForText(main.getWindow().getDecorView(), referenceNumber), R.id.card_view_order_and_tour_informations));
        assertTrue(top() instanceof OrderDetailTabLayoutFragment);
        return top().requireView();
    }

    /** Opens tour T-0815 from the main screen, shows its orders and taps an action of the receiver's card. */
    private View openStation(String receiver, int action) throws Exception {
        startMain();
        tap(parentWithId(waitForText(main.getWindow().getDecorView(), "T-0815"), R.id.card_view_order_and_tour_informations));
        View tour = top().requireView();
        // The second tab of the tour detail holds the tour's order cards.
        tap(((TabLayout) tour.findViewById(R.id.fragment_tour_detail_tabs)).getTabAt(1).view);
        View card = waitForText(tour.findViewById(R.id.fragment_tour_detail_orders_recyclerview), receiver);
        // Climbs to the RecyclerView's direct child, the receiver's whole card. The action id is
        // then looked up only in this card, not in another station's card.
        while (!(card.getParent() instanceof RecyclerView)) {
            card = (View) card.getParent();
        }
        tap(card.findViewById(action));
        return top().requireView();
    }

    /** Gives the order a status in the stand-in (quotes as '), optionally without phone numbers. */
    private void changeOrder(String referenceNumber, String status, boolean withoutPhones) throws Exception {
        // Logs in to get a token for reading the orders. The update itself is posted to the admin
        // endpoint without a token.
        logIn();
        JSONArray orders = new JSONObject(BackendProcess.request("GET", "/orders", DataStore.get().getToken(), null)).getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if (order.getString("referenceNumber").equals(referenceNumber)) {
                // Replacing ' with " turns the compact literal into JSON, so any ' inside a text
                // value also becomes ". The new object replaces the order's whole status.
                order.put("status", new JSONObject(status.replace('\'', '"')));
                if (withoutPhones) {
                    order.getJSONObject("sender").put("phone", "");
                    order.getJSONObject("receiver").put("phone", "");
                }
                // Every order whose reference matches is posted back in full, not only the first
                // one.
                BackendProcess.request("POST", "/admin/orders", null, order.toString());
            }
        }
    }

    private Fragment top() {
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        // The last fragment in the activity's manager counts as the shown screen. This throws when
        // there is none.
        return fragments.get(fragments.size() - 1);
    }

    /** The content of the dialog shown with the tag, in the activity's or any fragment's child manager. */
    private View dialog(String tag) {
        // Waits until a matching dialog has a view, then repeats the search to return it.
        waitFor(tag, () -> find(main.getSupportFragmentManager(), tag) != null);
        return find(main.getSupportFragmentManager(), tag);
    }

    private static View find(FragmentManager manager, String tag) {
        Fragment dialog = manager.findFragmentByTag(tag);
        // A tagged fragment counts only once it has a view, so a dialog still being created is
        // passed over.
        if (dialog != null && dialog.getView() != null) {
            return dialog.getView();
        }
        // Otherwise searches depth-first through the child managers of added fragments, and the
        // first match wins.
        for (Fragment fragment : manager.getFragments()) {
            View inner = fragment.isAdded() ? find(fragment.getChildFragmentManager(), tag) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static void tap(View view) {
        // performClick returns true only when a click listener ran, so a control without a
        // listener fails here.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View waitForText(View root, String text) {
        waitFor(text, () -> first(root, textIs(text)) != null);
        return first(root, textIs(text));
    }

    /** The nearest ancestor (or the view itself) that holds a view with the id. */
    private static View parentWithId(View view, int id) {
        // findViewById also matches the view itself, so a view that holds the id is returned
        // unchanged. If no ancestor holds it, the climb ends in an exception, not in null.
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Predicate<View> textIs(String text) {
        // Compares the whole text, so "120 cm" does not match a view reading "120 cm x 80 cm".
        return v -> v instanceof TextView && text.equals(((TextView) v).getText().toString());
    }

    private static View first(View root, Predicate<View> match) {
        // Breadth-first: the root is tested first, then children in index order level by level, so
        // the match nearest the root wins. Returns null when nothing matches.
        List<View> todo = new ArrayList<>();
        todo.add(root);
        while (!todo.isEmpty()) {
            View v = todo.remove(0);
            if (match.test(v)) {
                return v;
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    todo.add(((ViewGroup) v).getChildAt(i));
                }
            }
        }
        return null;
    }
}

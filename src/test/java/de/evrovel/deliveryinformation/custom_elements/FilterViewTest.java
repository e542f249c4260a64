/*
 * Drives the order screen's filter drawer and the haulier picker through Robolectric against the
 * test backend. It checks both what the drawer shows and which ApiFilter OrderControllerHandler
 * ends up holding. Each test calls start to log in and wait for loaded order rows, often seeds a
 * filter with apply, and then opens the drawer from the toolbar menu. Helpers find views by id and
 * text by walking the live view tree and counting only shown TextViews in layout order, so list
 * assertions follow on-screen order. The drawer's slide only advances when the window is drawn,
 * which is why settle draws repeatedly between looper steps.
 */
package de.evrovel.deliveryinformation.custom_elements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import de.evrovel.deliveryinformation.MainActivity;
import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.activity.HaulierActivity;
import de.evrovel.deliveryinformation.custom_elements.tag_views.TagView;
import de.evrovel.deliveryinformation.helper.DateHelper;
import de.evrovel.deliveryinformation.order_controller_handling.OrderControllerHandler;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.DataStore;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.filter.ApiFilter;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.filter.ViewFilterType.ViewFilterType;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiOrder;
import de.evrovel.deliveryinformation.testsupport.AppTestBase;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Issue 9: MainActivity's filter drawer and the haulier picker, against the backend stand-in. (Holding the
 * filter title for the debug screen: DebugInformationFragmentTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // tall enough to lay out every row of the order list
public class FilterViewTest extends AppTestBase {

    /**
     * Built in start and kept so tests can pause, stop or destroy the main screen around the
     * haulier picker and the status dialog.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** Logs in and shows the order lists. */
    private void start() throws Exception {
        logIn();
        grantLocation();
        // setup runs create, start and resume, so the drawer and the lists exist before the wait
        // below polls for the first row.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Each test in this class begins from this point, with order rows loaded and shown.
        waitFor("orders", () -> rows().contains("4711-BER"));
    }

    /** Applies a filter from today as MainActivity.saveApiFilter does; shippers by primary key. */
    private static ApiFilter apply(ViewFilterType type, long statusId, String statusKey, long... shipperIds) {
        ApiFilter filter = new ApiFilter();
        // Only the from date is set; the to date keeps its default, which the drawer shows as an
        // empty second field.
        filter.setFromDate(DataStore.todayStart());
        filter.setViewFilterType(type);
        filter.setStatusId(statusId);
        filter.setStatusName(statusKey);
        // Each id is looked up as a shipper's primary key in DataStore, so apply(..., 1, 2) adds
        // two shippers in that order, and the drawer shows their tags in the same order.
        for (long id : shipperIds) filter.addSelectedShipper(DataStore.get().getShipper(id));
        // Returning the same instance lets a test check with assertSame that closing the drawer
        // without accepting left this object in place.
        OrderControllerHandler.getInstance().applyFilter(filter);
        return filter;
    }

    private static ApiFilter applied() {
        return OrderControllerHandler.getInstance().getFilter();
    }

    private void openFilter() {
        // The click goes through the shadow's menu dispatch, so the activity's options-item
        // handler opens the drawer as a real tap would.
        shadowOf(main).clickMenuItem(R.id.activity_main_toolbar_item_filter);
        // Without settling, the drawer would still be mid-slide and drawerOpen could report the
        // wrong state.
        settle();
        assertTrue(drawerOpen());
    }

    private ViewGroup openStatusDialog() {
        // The dialog fragment is looked up by the tag it is shown with; requireView throws if it
        // has no view yet.
        click(R.id.view_filter_state_delivery);
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("RadiationDialogFragment"))
                .requireView().findViewById(R.id.fragment_base_dialog_linear_layout);
    }

    /** Runs the drawer's slide: its drag helper moves on each draw of the window. */
    private void settle() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Thirty rounds of 20 ms give the drag helper 600 ms of looper time, each round followed
        // by a draw that lets it step the slide.
        for (int i = 0; i < 30; i++) {
            idle(20);
            main.getWindow().getDecorView().draw(canvas);
        }
    }

    private static void idle(long millis) {
        // Runs main-looper tasks that fall due within this much virtual time; idle(0) runs only
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private boolean drawerOpen() {
        // Asks whether the drawer is visible rather than fully open, so a drawer partly on screen
        // counts as open.
        return ((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerVisible(GravityCompat.END);
    }

    private static void click(View view) {
        view.performClick();
        // Lets tasks posted by the click handler run before the test asserts.
        idle(0);
    }

    private void click(int id) {
        click(main.findViewById(id));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private boolean statusShown() {
        return main.findViewById(R.id.view_filter_status_section).isShown();
    }

    /** Reference or tour numbers of the rows the order list shows. */
    private List<String> rows() {
        return texts(main.findViewById(R.id.activity_main_view_content), R.id.tour_information_tour_number);
    }

    private List<String> haulierTags() {
        return texts(main.findViewById(R.id.view_filter_vertical_tag_view_group), R.id.tag_view_text);
    }

    /** The view type tags drawn as selected (white text). */
    private List<String> selectedTypes() {
        // A type tag counts as selected only by its text colour: white marks the selected one, and
        // any other colour is left out.
        return views(main.findViewById(R.id.view_filter_view_group), R.id.tag_view_text).stream()
                .filter(label -> label.getCurrentTextColor() == main.getColor(R.color.colorWhite)).map(label -> label.getText().toString()).collect(Collectors.toList());
    }

    private TagView typeTag(String label) {
        return tag(R.id.view_filter_view_group, label);
    }

    private TagView tag(int group, String label) {
        // find throws NoSuchElementException if no shown label carries this text.
        View view = find(main.findViewById(group), R.id.tag_view_text, label);
        while (!(view instanceof TagView)) view = (View) view.getParent();
        return (TagView) view;
    }

    /** The shown TextViews with this id under root. */
    private static List<TextView> views(View root, int id) {
        List<TextView> out = new ArrayList<>();
        // The root is added before its children, so the list follows layout order depth first;
        // hidden views and views of other types are skipped.
        if (root.getId() == id && root instanceof TextView && root.isShown()) out.add((TextView) root);
        // The loop guard checks for ViewGroup first, so a leaf view runs no iterations.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i), id));
        return out;
    }

    private static List<String> texts(View root, int id) {
        return views(root, id).stream().map(view -> view.getText().toString()).collect(Collectors.toList());
    }

    private static View find(View root, int id, String text) {
        // The first shown match wins; an absent text throws instead of returning null.
        return views(root, id).stream().filter(view -> view.getText().toString().equals(text)).findFirst().get();
    }

    private DatePickerDialog datePicker(int field) {
        click(field);
        // Takes the latest dialog, which relies on the field's click having just shown a
        // DatePickerDialog.
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    /** Starts the HaulierActivity the drawer's "+" asks for. */
    private HaulierActivity openHauliers() {
        // The add button is searched only inside the haulier tag group, so an add button in
        // another group is never clicked.
        click(main.findViewById(R.id.view_filter_vertical_tag_view_group).findViewById(R.id.tag_view_group_add));
        // Robolectric records started activities without running them, so the picker is built from
        // the intent the main screen sent for a result.
        HaulierActivity hauliers = Robolectric.buildActivity(HaulierActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        idle(0);
        return hauliers;
    }

    private static View haulierRow(Activity hauliers, String name) {
        // The row is the title's parent, the view that holds the checkbox and takes the click.
        return (View) find(hauliers.findViewById(R.id.fragment_haulier_recycler_view), R.id.view_line_hauler_title, name).getParent();
    }

    /** The listed hauliers, the checked ones marked with "+". */
    private static List<String> hauliers(Activity hauliers) {
        return views(hauliers.findViewById(R.id.fragment_haulier_recycler_view), R.id.view_line_hauler_title).stream().map(title ->
                (((CheckBox) ((View) title.getParent()).findViewById(R.id.view_line_hauler_checkbox)).isChecked() ? "+" : "") + title.getText())
                .collect(Collectors.toList());
    }

    @Test
    public void filterIconOpensDrawerWithAppliedFilter() throws Exception {
        start();
        // A tour filter for one shipper with the status whose key is DELIVERED, set before the
        // drawer opens so the drawer must read it back.
        apply(ViewFilterType.TOUR, 11, "DELIVERED", 2);

        openFilter();

        // A from date set through apply shows with a time suffix, unlike the date-only text the
        // picker writes.
        assertEquals(DateHelper.getStringDate(DataStore.todayStart()) + ", 00:00 ", text(R.id.view_filter_first_date_edit_text));
        assertEquals("", text(R.id.view_filter_second_date_edit_text));
        assertEquals("Delivered", text(R.id.view_filter_state_delivery));
        assertEquals(Arrays.asList("Rheinfracht AG"), haulierTags());
        assertEquals(Arrays.asList("Tours"), selectedTypes());
        // Status choice is hidden while Tours is selected.
        assertFalse(statusShown());
    }

    @Test
    public void datesComeFromTheDatePickerAsWholeDays() throws Exception {
        start();
        openFilter();

        DatePickerDialog from = datePicker(R.id.view_filter_first_date_edit_text);
        // DatePicker months count from zero, so month 2 is the third month; the field then shows
        // the day in dd.MM.yyyy form.
        from.updateDate(2025, 2, 14);
        click(from.getButton(DatePickerDialog.BUTTON_POSITIVE));
        DatePickerDialog until = datePicker(R.id.view_filter_second_date_edit_text);
        until.updateDate(2025, 2, 20);
        click(until.getButton(DatePickerDialog.BUTTON_POSITIVE));

        assertEquals("14.03.2025", text(R.id.view_filter_first_date_edit_text));
        assertEquals("20.03.2025", text(R.id.view_filter_second_date_edit_text));
        // the picker opens again on the date picked
        assertEquals(14, datePicker(R.id.view_filter_first_date_edit_text).getDatePicker().getDayOfMonth());
        ShadowDialog.getLatestDialog().dismiss();
        click(R.id.view_filter_accept_button);
        // The from date becomes the start of the picked day and the until date its last second,
        // both as UTC epoch seconds.
        assertEquals(Instant.parse("2025-03-14T00:00:00Z").getEpochSecond(), applied().getFromDate());
        assertEquals(Instant.parse("2025-03-20T23:59:59Z").getEpochSecond(), applied().getToDate());
        // No order falls in that range, so the list is empty.
        assertEquals(Arrays.asList(), rows());
    }

    @Test
    public void statusComesFromTheRadioDialog() throws Exception {
        start();
        openFilter();

        ViewGroup lines = openStatusDialog();
        // a section per transport company, with 7 + 7 + 6 statuses: the disabled one is left out
        assertEquals(Arrays.asList("Nordspedition GmbH", "Rheinfracht AG", "Alpen Logistik KG"), texts(lines, View.NO_ID));
        // Three headers plus 7 + 7 + 6 status lines.
        assertEquals(3 + 20, lines.getChildCount());
        // Index 9 is the first status of the second section: header at 0, its seven statuses at 1
        // to 7, the second header at 8, then 9.
        click(lines.getChildAt(8 + 1));

        assertEquals("Delivered", text(R.id.view_filter_state_delivery));
        // The dialog closes after a delay, so virtual time is advanced before waiting for its
        // fragment to go.
        idle(300);
        waitFor("dialog closed", () -> main.getSupportFragmentManager().findFragmentByTag("RadiationDialogFragment") == null);
        click(R.id.view_filter_accept_button);
        assertEquals(11, applied().getStatusId());
        // the lists get the order with that status (which they then hide as done)
        ApiOrder[] orders = OrderControllerHandler.getInstance().getOrderController().getAllOrders();
        assertEquals("HAJ-1206", orders[0].getReferenceNumber());
        assertEquals(1, orders.length);
    }

    @Test
    public void statusDialogClosingAfterTheScreenIsGoneDoesNotCrash() throws Exception {
        start();
        openFilter();
        ViewGroup lines = openStatusDialog();
        List<Throwable> crashes = new ArrayList<>();
        // The default handler is swapped so that an exception thrown on another thread after the
        // activity is destroyed is collected here instead of ending the run.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            click(lines.getChildAt(8 + 1));
            controller.pause().stop().destroy(); // the user leaves before the dialog closes
            // Real time passes first for background threads, then virtual time for delayed looper
            // tasks such as the dialog's close.
            Thread.sleep(500);
            idle(500);
        } finally {
            // Restored in finally so later tests get the original handler even if a step throws.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(Arrays.asList(), crashes);
    }

    @Test
    public void viewTypeTagsSelectToursOrOrders() throws Exception {
        start();
        openFilter();
        assertEquals(Arrays.asList(), selectedTypes());

        click(typeTag("Orders"));
        assertEquals(Arrays.asList("Orders"), selectedTypes());
        assertTrue(statusShown());
        click(typeTag("Tours"));
        assertEquals(Arrays.asList("Tours"), selectedTypes());
        // statuses are chosen for single orders only
        assertFalse(statusShown());
        // tapping the selected type again selects none
        click(typeTag("Tours"));
        assertEquals(Arrays.asList(), selectedTypes());
        assertTrue(statusShown());
    }

    @Test
    public void checkedHauliersComeBackAsTags() throws Exception {
        start();
        openFilter();

        HaulierActivity hauliers = openHauliers();
        // The picker now covers the main screen, so the main screen is paused and stopped as the
        // platform would do.
        controller.pause().stop();
        assertEquals(Arrays.asList("Nordspedition GmbH", "Rheinfracht AG", "Alpen Logistik KG"), hauliers(hauliers));
        Toolbar toolbar = hauliers.findViewById(R.id.activity_haulier_toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.fragment_haulier_toolbar_item_search).getActionView();
        // A submitted query filters at once, and the match shows that the search ignores case.
        search.setQuery("RHEIN", true);
        idle(0);
        assertEquals(Arrays.asList("Rheinfracht AG"), hauliers(hauliers));
        click(haulierRow(hauliers, "Rheinfracht AG"));
        // clearing the query searches again after the typing pause
        search.setQuery("", false);
        idle(500);
        click(haulierRow(hauliers, "Alpen Logistik KG"));
        assertEquals(Arrays.asList("Nordspedition GmbH", "+Rheinfracht AG", "+Alpen Logistik KG"), hauliers(hauliers));
        // Back finishes the picker with its result, which is handed over before the main screen
        // restarts and resumes, the order the platform keeps.
        hauliers.onBackPressed();

        assertTrue(hauliers.isFinishing());
        shadowOf(main).receiveResult(hauliers.getIntent(), Activity.RESULT_OK, shadowOf(hauliers).getResultIntent());
        controller.restart().resume();
        idle(0);
        assertEquals(Arrays.asList("Rheinfracht AG", "Alpen Logistik KG"), haulierTags());
    }

    @Test
    public void haulierSearchStillWorksAfterThePickerWasPaused() throws Exception {
        start();
        openFilter();
        click(main.findViewById(R.id.view_filter_vertical_tag_view_group).findViewById(R.id.tag_view_group_add));
        ActivityController<HaulierActivity> hauliers = Robolectric.buildActivity(HaulierActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup();
        // A pause and resume before searching; the search must still filter afterwards.
        hauliers.pause().resume();

        Toolbar toolbar = hauliers.get().findViewById(R.id.activity_haulier_toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.fragment_haulier_toolbar_item_search).getActionView()).setQuery("RHEIN", true);
        idle(0);
        assertEquals(Arrays.asList("Rheinfracht AG"), hauliers(hauliers.get()));
    }

    @Test
    public void removingATagRemovesThatHaulier() throws Exception {
        start();
        apply(ViewFilterType.NONE, -1, "", 1, 2);
        openFilter();
        assertEquals(Arrays.asList("Nordspedition GmbH", "Rheinfracht AG"), haulierTags());

        // Clicks the close button inside the first haulier's tag.
        click(tag(R.id.view_filter_vertical_tag_view_group, "Nordspedition GmbH").findViewById(R.id.tag_view_close_button));

        assertEquals(Arrays.asList("Rheinfracht AG"), haulierTags());
        // the picker opens with the hauliers left checked
        assertEquals(Arrays.asList("Nordspedition GmbH", "+Rheinfracht AG", "Alpen Logistik KG"), hauliers(openHauliers()));
    }

    @Test
    public void resetClearsTheFilter() throws Exception {
        start();
        apply(ViewFilterType.TOUR, 11, "DELIVERED", 2);
        openFilter();

        click(R.id.view_filter_reset);

        // Joining both texts gives an empty string only if both fields are empty.
        assertEquals("", text(R.id.view_filter_first_date_edit_text) + text(R.id.view_filter_state_delivery));
        assertEquals(Arrays.asList(), haulierTags());
        assertEquals(Arrays.asList(), selectedTypes());
        assertTrue(statusShown());
        click(R.id.view_filter_accept_button);
        ApiFilter filter = applied();
        // Expected values are boxed to match the getters' types: 0L and -1L for the long dates and
        // status id, and a plain 0 for the array length, since a Long never equals an Integer.
        assertEquals(Arrays.asList(0L, 0L, -1L, 0, ViewFilterType.NONE), Arrays.asList(filter.getFromDate(), filter.getToDate(),
                filter.getStatusId(), filter.getSelectedShippers().length, filter.getViewFilterType()));
    }

    @Test
    public void applyClosesTheDrawerAndFiltersTheOrderLists() throws Exception {
        start();
        // All five rows are listed while no filter is applied.
        assertEquals(Arrays.asList("4711-BER", "HH-2024-0042", "MUC-7781", "DRS-5005", "T-0815"), rows());
        // Only the shipper is seeded; the drawer adds the Orders type, and accepting keeps the
        // shipper.
        apply(ViewFilterType.NONE, -1, "", 1);
        openFilter();

        click(typeTag("Orders"));
        click(R.id.view_filter_accept_button);
        // Settles the closing slide so drawerOpen reads the final state.
        settle();

        assertFalse(drawerOpen());
        // single orders of the haulier kept from the applied filter
        assertEquals(Arrays.asList("4711-BER", "DRS-5005"), rows());
    }

    @Test
    public void closingWithoutApplyKeepsTheOldFilter() throws Exception {
        start();
        ApiFilter old = apply(ViewFilterType.TOUR, 11, "DELIVERED", 2);
        openFilter();
        // Both changes are made only in the drawer and never accepted.
        click(typeTag("Orders"));
        click(tag(R.id.view_filter_vertical_tag_view_group, "Rheinfracht AG").findViewById(R.id.tag_view_close_button));

        click(R.id.view_filter_close_button);
        settle();

        assertFalse(drawerOpen());
        // The handler still holds the very object that apply created.
        assertSame(old, applied());
        openFilter();
        // Reopening shows the applied filter again, not the discarded edits.
        assertEquals(Arrays.asList("Rheinfracht AG"), haulierTags());
        assertEquals(Arrays.asList("Tours"), selectedTypes());
    }
}

/*
 * Drives the main screen's three order tabs in Robolectric against a backend process seeded from a
 * data file, logging in through its authorization page at the start of each test. The start helper
 * builds MainActivity and waits until the first page shows rows and has stopped refreshing. Lists
 * are read by binding every adapter item into a fresh view holder and joining one text per row, so
 * rows off screen count too. Tests that add orders or stop the backend restart it from the seed
 * file in a finally block. Click and query steps are followed by settle, which advances the paused
 * main looper by hand.
 */
package de.evrovel.deliveryinformation.fragment.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import de.evrovel.deliveryinformation.MainActivity;
import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.activity.LoginActivity;
import de.evrovel.deliveryinformation.fragment.main_tab_layout.MainTabLayoutFragment;
import de.evrovel.deliveryinformation.fragment.order.order_details.OrderDetailTabLayoutFragment;
import de.evrovel.deliveryinformation.fragment.tour.TourDetailFragment;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller.LoginController;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.DataStore;
import de.evrovel.deliveryinformation.testsupport.AppTestBase;
import de.evrovel.deliveryinformation.testsupport.BackendProcess;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Today / Upcoming / All tabs of the main screen on the stand-in's seeded orders. */
@RunWith(RobolectricTestRunner.class)
public class OrdersListTest extends AppTestBase {

    /**
     * View id of the reference number on a single order card; used to read the tour detail lists
     * and the order detail.
     */
    private static final int REF = R.id.card_view_single_order_reference_number_value;
    /**
     * The Today page's five rows in their unsorted order, matching "Orders: 5"; sort and search
     * tests compare against it to check the original order comes back.
     */
    private static final String TODAY = "4711-BER HH-2024-0042 MUC-7781 DRS-5005 T-0815";

    @Test
    public void tabsListTheirOrdersWithCount() throws Exception {
        // The Today page exists once start returns, so page(activity, 0) needs no tab click; the
        // other pages are created only after tab() clicks them.
        MainActivity activity = start("driver", "secret");
        assertEquals(TODAY + " / Orders: 5", rows(page(activity, 0)) + " / " + count(page(activity, 0)));
        // Java evaluates the concatenation left to right, so tab(activity, 1) has created and
        // resumed page 1 before page(activity, 1) reads its count.
        assertEquals("CGN-3310 LEJ-4420 / Orders: 2", rows(tab(activity, 1)) + " / " + count(page(activity, 1)));
        // The All tab lists the orders of both other tabs, 5 + 2 = 7, placing the Upcoming orders
        // between the Today orders.
        assertEquals("4711-BER HH-2024-0042 MUC-7781 CGN-3310 LEJ-4420 DRS-5005 T-0815 / Orders: 7",
                rows(tab(activity, 2)) + " / " + count(page(activity, 2)));
    }

    @Test
    public void emptyListShowsNoOrdersView() throws Exception {
        // A second driver whose Upcoming tab is expected to hold no orders.
        BaseOrdersFragment upcoming = tab(start("driver2", "secret2"), 1);
        assertEquals(View.VISIBLE, upcoming.getView().findViewById(R.id.fragment_orders_no_orders).getVisibility());
        // The list container is expected to be INVISIBLE rather than GONE, so this assertion
        // depends on the exact visibility constant.
        assertEquals(View.INVISIBLE, upcoming.getView().findViewById(R.id.fragment_order_main_view_container).getVisibility());
        assertEquals("Orders: 0", count(upcoming));
    }

    @Test
    public void pullToRefreshFetchesAgainAndStopsAlsoWhenStandInIsDown() throws Exception {
        MainActivity activity = start("driver", "secret");
        SwipeRefreshLayout swipe = swipe(page(activity, 0));
        // Adds an order through the backend's admin endpoint; pickUpDateFrom is 30000 ms after the
        // start of today, which puts it on the Today page after the tour row.
        BackendProcess.request("POST", "/admin/orders", null, "{\"orderId\":1008,\"referenceNumber\":\"NEW-1008\","
                + "\"driverId\":\"1\",\"pickUpDateFrom\":" + (DataStore.todayStart() + 30000) + "}");
        pull(swipe);
        // Both conditions are waited for, because the rows can already show the new order while
        // the spinner is still on.
        waitFor("new order", () -> rows(page(activity, 0)).endsWith("T-0815 NEW-1008") && !swipe.isRefreshing());
        try {
            // With the backend stopped the refresh fails, and the test expects the spinner to stop
            // anyway and the list to keep its last rows.
            BackendProcess.stop();
            pull(swipe);
            waitFor("spinner stops", () -> !swipe.isRefreshing());
            assertTrue(rows(page(activity, 0)).endsWith("NEW-1008"));
        } finally {
            BackendProcess.start("stubs/backend/data.json");
        }
    }

    @Test
    public void dateTagsSortAndTheActiveTagUnsorts() throws Exception {
        MainActivity activity = start("driver", "secret");
        // The date tags of the Today page; each child is one tag whose click sorts the list by
        // that date.
        ViewGroup tags = page(activity, 0).getView().findViewById(R.id.tag_view_group_linear_layout);
        click(tags.getChildAt(0));
        assertEquals("4711-BER T-0815 MUC-7781 HH-2024-0042 DRS-5005", rows(page(activity, 0)));
        // A click on another tag replaces the first tag's sort instead of combining with it.
        click(tags.getChildAt(1));
        assertEquals("T-0815 HH-2024-0042 4711-BER DRS-5005 MUC-7781", rows(page(activity, 0)));
        // Only the active tag's text is white, so the previously active tag must have lost that
        // color.
        int white = activity.getColor(R.color.colorWhite);
        assertEquals(white, ((TextView) tags.getChildAt(1).findViewById(R.id.tag_view_text)).getCurrentTextColor());
        assertFalse(white == ((TextView) tags.getChildAt(0).findViewById(R.id.tag_view_text)).getCurrentTextColor());
        // Clicking the active tag a second time removes the sort and brings back the unsorted
        // rows.
        click(tags.getChildAt(1));
        assertEquals(TODAY, rows(page(activity, 0)));
    }

    @Test
    public void toolbarSearchNarrowsAndClearingRestores() throws Exception {
        MainActivity activity = start("driver", "secret");
        Toolbar toolbar = activity.findViewById(R.id.activity_main_toolbar);
        // The search field is the action view of a toolbar menu item, not a view in the page
        // layout.
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.activity_main_toolbar_item_search).getActionView();
        // With submit false the filter runs on the text change, and settle lets the posted work
        // finish before the rows are read.
        search.setQuery("lüneburg", false);
        settle();
        // The query text appears in no reference number, so the match comes from other order data.
        assertEquals("HH-2024-0042", rows(page(activity, 0)));
        search.setQuery("no such order", false);
        settle();
        assertEquals("Orders: 0", count(page(activity, 0))); // the count follows a search that empties the list
        // An empty query restores the full list in its original order.
        search.setQuery("", false);
        settle();
        assertEquals(TODAY, rows(page(activity, 0)));
    }

    @Test
    public void ordersOfOneTourShowAsOneTourRow() throws Exception {
        View tourRow = row(page(start("driver", "secret"), 0), 4); // its three stations share the row "T-0815"
        // Tour rows show the tour number label; its text confirms this row uses the tour layout.
        assertEquals("Tour no.", ((TextView) tourRow.findViewById(R.id.tour_information_tour_number_label)).getText().toString());
    }

    @Test
    public void tappingAnOrderOpensItsDetail() throws Exception {
        MainActivity activity = start("driver", "secret");
        // Position 2 of the Today list is MUC-7781, whose reference number the detail must show.
        open(activity, 2);
        assertTrue(top(activity) instanceof OrderDetailTabLayoutFragment);
        assertEquals("MUC-7781", ((TextView) top(activity).getView().findViewById(REF)).getText().toString());
    }

    @Test
    public void tappingATourOpensItsDetailWithOrdersLoadingOrdersAndOwnRefresh() throws Exception {
        MainActivity activity = start("driver", "secret");
        // Position 4 is the tour row T-0815.
        open(activity, 4);
        assertTrue(top(activity) instanceof TourDetailFragment);
        View view = top(activity).getView();
        SwipeRefreshLayout swipe = view.findViewById(R.id.fragment_tour_detail_swipe);
        RecyclerView stations = view.findViewById(R.id.fragment_tour_detail_orders_recyclerview);
        // Loading orders are listed apart from the station orders of the tour.
        assertEquals("T0815-L01", texts(view.findViewById(R.id.fragment_tour_detail_loading_orders_recyclerview), REF));
        assertEquals("T0815-01 T0815-02 T0815-03", texts(stations, REF));
        // Adds a fourth station to tour id 5, which the test expects to appear in this tour's
        // station list, so the seed data's T-0815 has that id.
        BackendProcess.request("POST", "/admin/orders", null, "{\"orderId\":2004,\"referenceNumber\":\"T0815-04\",\"driverId\":\"1\",\"tourId\":5,\"tourStationNumber\":4}");
        pull(swipe);
        waitFor("fourth station", () -> texts(stations, REF).endsWith("T0815-04") && !swipe.isRefreshing());
        try {
            // The tour detail's own refresh must also stop its spinner when the backend cannot be
            // reached.
            BackendProcess.stop();
            pull(swipe);
            waitFor("spinner stops", () -> !swipe.isRefreshing());
        } finally {
            BackendProcess.start("stubs/backend/data.json");
        }
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tourRowShowsItsDateAlsoInARowLastUsedForAnOrderWithoutDate() throws Exception {
        MainActivity activity = start("driver", "secret");
        BackendProcess.request("POST", "/admin/orders", null, "{\"orderId\":1008,\"referenceNumber\":\"NEW-1008\","
                + "\"driverId\":\"1\",\"pickUpDateFrom\":" + (DataStore.todayStart() + 30000) + "}"); // no order date
        SwipeRefreshLayout swipe = swipe(page(activity, 0));
        try {
            pull(swipe);
            waitFor("new order", () -> rows(page(activity, 0)).endsWith("T-0815 NEW-1008") && !swipe.isRefreshing());
        } finally {
            BackendProcess.stop();
            BackendProcess.start("stubs/backend/data.json"); // the next tests get the seeded orders
        }
        RecyclerView list = page(activity, 0).getView().findViewById(R.id.fragment_orders_recyclerview);
        // One holder is reused for two binds so that state left by binding the dateless order must
        // be undone by the tour row's bind.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        // Position 5 is NEW-1008, placed after the tour row at position 4.
        list.getAdapter().bindViewHolder(row, 5);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.tour_information_tour_date_label).getVisibility());
        // Rebinding the same holder to the tour row must make the date label and date visible
        // again.
        list.getAdapter().bindViewHolder(row, 4);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.tour_information_tour_date_label).getVisibility());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.tour_information_tour_date).getVisibility());
    }

    @Test
    public void tapOnATourOrderWhileItsListChangesIsIgnored() throws Exception {
        MainActivity activity = start("driver", "secret");
        open(activity, 4);
        RecyclerView loadingOrders = top(activity).getView().findViewById(R.id.fragment_tour_detail_loading_orders_recyclerview);
        // The card is taken while it is still laid out, before the adapter change removes its
        // position.
        View card = loadingOrders.getChildAt(0);
        loadingOrders.getAdapter().notifyDataSetChanged(); // the row has no position until the next layout
        click(card.findViewById(R.id.card_view_single_order_container));
        // The tap is expected to be dropped, so the tour detail stays the top fragment and no
        // order detail opens.
        assertTrue(top(activity) instanceof TourDetailFragment);
    }

    @Test
    public void tourHeaderOfATourWithOnlyLoadingOrdersFollowsARefresh() throws Exception {
        MainActivity activity = start("driver", "secret");
        // A loading order for tour 9, which has no other orders; %s takes the tour number so the
        // same order can be posted again with a new one.
        String loadingOrder = "{\"orderId\":4001,\"loadingOrder\":true,\"referenceNumber\":\"T0900-L01\",\"driverId\":\"1\","
                + "\"tourId\":9,\"tourNumber\":\"%s\"}";
        TextView number;
        try {
            BackendProcess.request("POST", "/admin/orders", null, String.format(loadingOrder, "T-0900"));
            pull(swipe(page(activity, 0)));
            // Waiting on the data store rather than on a row, since the tour is checked through
            // its detail screen, which is opened by id below.
            waitFor("loading order", () -> DataStore.get().getLoadingOrders(9).size() == 1 && !swipe(page(activity, 0)).isRefreshing());
            activity.showTourDetailFragment(9);
            settle();
            View tour = top(activity).getView();
            number = tour.findViewById(R.id.fragment_tour_detail_tour_information).findViewById(R.id.tour_information_tour_number);
            assertEquals("T-0900", number.getText().toString());

            // Posting orderId 4001 again with tour number T-0901 changes the tour's number on the
            // backend.
            BackendProcess.request("POST", "/admin/orders", null, String.format(loadingOrder, "T-0901"));
            SwipeRefreshLayout swipe = tour.findViewById(R.id.fragment_tour_detail_swipe);
            pull(swipe);
            waitFor("refreshed", () -> !swipe.isRefreshing());
        } finally {
            BackendProcess.stop();
            BackendProcess.start("stubs/backend/data.json"); // the next tests get the seeded orders
        }
        // The header TextView was captured before the refresh, so the same view must show the new
        // number after it.
        assertEquals("T-0901", number.getText().toString());
    }

    @Test
    public void reassignedOrderShowsDriverChangeHintAndLeavesListsOnceAcknowledged() throws Exception {
        MainActivity activity = start("driver", "secret");
        // Position 3 is DRS-5005, an order the seed data marks as reassigned to another driver.
        open(activity, 3);
        click(top(activity).getView().findViewById(R.id.fragment_order_detail_delivery_state));
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Driver changed", shadowOf(hint).getTitle().toString());
        // Acknowledging the hint is what removes the order from the lists.
        click(hint.getButton(AlertDialog.BUTTON_POSITIVE));
        activity.onBackPressed();
        settle();
        // The order is gone from Today right after going back, before any refetch.
        assertEquals("4711-BER HH-2024-0042 MUC-7781 T-0815", rows(page(activity, 0)));
        SwipeRefreshLayout swipe = swipe(page(activity, 0));
        // After a refetch the reassigned order must stay out of Today and All.
        pull(swipe);
        waitFor("refetched", () -> !swipe.isRefreshing());
        settle();
        assertFalse(rows(page(activity, 0)).contains("DRS-5005"));
        assertFalse(rows(tab(activity, 2)).contains("DRS-5005"));
    }

    @Test
    public void backWithOnlyTheTabsLeftMovesTheAppToTheBackground() throws Exception {
        MainActivity activity = start("driver", "secret");
        // Opening a row puts a detail fragment over the tabs, so the first back only removes that
        // detail.
        open(activity, 0);
        activity.onBackPressed();
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        // With only the tab layout left, back moves the task to the background instead of
        // finishing the activity.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
        assertTrue(top(activity) instanceof MainTabLayoutFragment);
    }

    @Test
    public void unauthorizedAnswerLogsOut() throws Exception {
        logIn();
        grantLocation();
        BackendProcess.stop();
        // After the restart the backend no longer knows the token, so the activity's first request
        // gets an unauthorized answer.
        BackendProcess.start("stubs/backend/data.json"); // the stand-in forgot the session's token
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("logout", () -> !DataStore.get().isLoggedIn());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Both flags make the login screen start a new task that replaces the existing one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    private MainActivity start(String user, String password) throws Exception {
        // Submits the credentials to the authorization page and returns the redirect it answers
        // with.
        String redirect = submitLogin(BackendProcess.BASE_URL + "/oauth/authorize?client_id=deliveryinformation-app"
                + "&redirect_uri=deliveryinformation%3A%2F%2Flogin-callback&state=s", user, password);
        new LoginController().login(redirect.replaceAll(".*[?&]code=([^&]+).*", "$1"));
        waitFor("session", () -> DataStore.get().isLoggedIn());
        grantLocation();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Returns only for a user whose Today page shows at least one row; for any other user this
        // wait does not succeed.
        waitFor("orders", () -> page(activity, 0) != null && !rows(page(activity, 0)).isEmpty() && !swipe(page(activity, 0)).isRefreshing());
        settle();
        return activity;
    }

    private static void settle() {
        // Runs everything posted to the paused main looper, including delayed tasks due within the
        // next three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static void click(View view) {
        view.performClick();
        settle();
    }

    private static Fragment top(MainActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The last fragment in the manager is taken as the one on top, since detail fragments are
        // added after the tab layout.
        return fragments.get(fragments.size() - 1);
    }

    private static BaseOrdersFragment page(MainActivity activity, int index) {
        Fragment tabs = activity.getSupportFragmentManager().getFragments().get(0);
        // Pages of the tab pager are tagged "f" plus their index; a page not created yet gives
        // null.
        return (BaseOrdersFragment) tabs.getChildFragmentManager().findFragmentByTag("f" + index);
    }

    private static BaseOrdersFragment tab(MainActivity activity, int index) {
        TabLayout tabs = activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.tabs);
        click(tabs.getTabAt(index).view);
        // A click alone does not make the page usable; the wait lasts until that page is created
        // and resumed.
        waitFor("page " + index, () -> page(activity, index) != null && page(activity, index).isResumed());
        settle();
        return page(activity, index);
    }

    private static SwipeRefreshLayout swipe(Fragment page) {
        return page.getView().findViewById(R.id.fragment_orders_swipe_container);
    }

    private static String count(Fragment page) {
        return ((TextView) page.getView().findViewById(R.id.fragment_orders_amount_label)).getText().toString();
    }

    /** The rows a list shows: reference number of an order, tour number of a tour. */
    private static String rows(Fragment page) {
        return texts(page.getView().findViewById(R.id.fragment_orders_recyclerview), R.id.tour_information_tour_number);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String texts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        // A list without an adapter yields an empty string.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Fresh holders are built for each position, so items outside the visible area are
            // read too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(textId)).getText().toString());
        }
        // Texts are joined with single spaces, giving strings such as TODAY.
        return String.join(" ", texts);
    }

    private static void open(MainActivity activity, int position) {
        click(row(page(activity, 0), position).findViewById(R.id.card_view_order_and_tour_informations));
    }

    private static View row(Fragment page, int position) {
        RecyclerView list = page.getView().findViewById(R.id.fragment_orders_recyclerview);
        // Scrolling and settling lays the row out; without it findViewHolderForAdapterPosition can
        // return null.
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A pull: the layout shows its spinner and calls its refresh listener. */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // The refresh listener is a private field, read by reflection because setRefreshing(true)
        // alone does not call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }
}

package de.evrovel.deliveryinformation.fragment.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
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

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Today / Upcoming / All lists of the main screen against the stand-in's seeded orders of driver 1. */
@RunWith(RobolectricTestRunner.class)
public class OrdersListTest extends AppTestBase {

    private static final List<String> TODAY = Arrays.asList("4711-BER", "HH-2024-0042", "MUC-7781", "DRS-5005", "T-0815");

    @Test
    public void tabsListTheirOrdersWithCount() throws Exception {
        MainActivity activity = start("driver", "secret");
        assertEquals(TODAY, rows(page(activity, 0)));
        assertEquals("Orders: 5", text(page(activity, 0), R.id.fragment_orders_amount_label));
        assertEquals(Arrays.asList("CGN-3310", "LEJ-4420"), rows(tab(activity, 1)));
        assertEquals("Orders: 2", text(page(activity, 1), R.id.fragment_orders_amount_label));
        assertEquals(Arrays.asList("4711-BER", "HH-2024-0042", "MUC-7781", "CGN-3310", "LEJ-4420", "DRS-5005", "T-0815"),
                rows(tab(activity, 2)));
        assertEquals("Orders: 7", text(page(activity, 2), R.id.fragment_orders_amount_label));
    }

    @Test
    public void emptyListShowsNoOrdersView() throws Exception {
        MainActivity activity = start("driver2", "secret2");
        View upcoming = tab(activity, 1).getView();
        assertEquals(View.VISIBLE, upcoming.findViewById(R.id.fragment_orders_no_orders).getVisibility());
        assertEquals(View.INVISIBLE, upcoming.findViewById(R.id.fragment_order_main_view_container).getVisibility());
        assertEquals("Orders: 0", text(page(activity, 1), R.id.fragment_orders_amount_label));
    }

    @Test
    public void pullToRefreshFetchesAgainAndStopsAlsoWhenStandInIsDown() throws Exception {
        MainActivity activity = start("driver", "secret");
        SwipeRefreshLayout swipe = page(activity, 0).getView().findViewById(R.id.fragment_orders_swipe_container);
        try {
            admin("{\"orderId\":1008,\"loadingOrder\":false,\"referenceNumber\":\"NEW-1008\",\"driverId\":\"1\","
                    + "\"pickUpDateFrom\":" + (DataStore.todayStart() + 30000) + ",\"shipperId\":1}");
            pull(swipe);
            waitFor("new order", () -> rows(page(activity, 0)).contains("NEW-1008") && !swipe.isRefreshing());
            BackendProcess.stop();
            pull(swipe);
            waitFor("spinner stops", () -> !swipe.isRefreshing());
            assertTrue(rows(page(activity, 0)).contains("NEW-1008"));
        } finally {
            BackendProcess.stop();
            BackendProcess.start("stubs/backend/data.json");
        }
    }

    @Test
    public void dateTagsSortAndTappingAgainUnsorts() throws Exception {
        MainActivity activity = start("driver", "secret");
        ViewGroup tags = page(activity, 0).getView().findViewById(R.id.tag_view_group_linear_layout);
        tags.getChildAt(0).performClick();
        settle();
        assertEquals(Arrays.asList("4711-BER", "T-0815", "MUC-7781", "HH-2024-0042", "DRS-5005"), rows(page(activity, 0)));
        tags.getChildAt(1).performClick();
        settle();
        assertEquals(Arrays.asList("T-0815", "HH-2024-0042", "4711-BER", "DRS-5005", "MUC-7781"), rows(page(activity, 0)));
        int white = activity.getColor(R.color.colorWhite);
        assertEquals(white, ((TextView) tags.getChildAt(1).findViewById(R.id.tag_view_text)).getCurrentTextColor());
        assertFalse(white == ((TextView) tags.getChildAt(0).findViewById(R.id.tag_view_text)).getCurrentTextColor());
        tags.getChildAt(1).performClick();
        settle();
        assertEquals(TODAY, rows(page(activity, 0)));
    }

    @Test
    public void toolbarSearchNarrowsAndClearingRestores() throws Exception {
        MainActivity activity = start("driver", "secret");
        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.activity_main_toolbar_item_search).getActionView();
        search.setQuery("lüneburg", false);
        settle();
        assertEquals(Arrays.asList("HH-2024-0042"), rows(page(activity, 0)));
        search.setQuery("", false);
        settle();
        assertEquals(TODAY, rows(page(activity, 0)));
    }

    @Test
    public void tourStationsShowAsOneTourRow() throws Exception {
        MainActivity activity = start("driver", "secret");
        List<String> rows = rows(page(activity, 0));
        assertEquals(rows.indexOf("T-0815"), rows.lastIndexOf("T-0815"));
        View tourRow = row(page(activity, 0), rows.indexOf("T-0815"));
        assertEquals("Tour", ((TextView) tourRow.findViewById(R.id.tour_information_tour_number_label)).getText().toString());
    }

    @Test
    public void tappingAnOrderOpensItsDetail() throws Exception {
        MainActivity activity = start("driver", "secret");
        tap(row(page(activity, 0), 2));
        Fragment top = top(activity);
        assertTrue(top instanceof OrderDetailTabLayoutFragment);
        assertTrue(shows(top.getView(), "MUC-7781"));
    }

    @Test
    public void tappingATourOpensItsDetailWithOrdersLoadingOrdersAndOwnRefresh() throws Exception {
        MainActivity activity = start("driver", "secret");
        tap(row(page(activity, 0), TODAY.indexOf("T-0815")));
        Fragment tour = top(activity);
        assertTrue(tour instanceof TourDetailFragment);
        View view = tour.getView();
        assertEquals(Arrays.asList("T0815-L01"), detailRows(view, R.id.fragment_tour_detail_loading_orders_recyclerview));
        assertEquals(Arrays.asList("T0815-01", "T0815-02", "T0815-03"), detailRows(view, R.id.fragment_tour_detail_orders_recyclerview));
        try {
            admin("{\"orderId\":2004,\"loadingOrder\":false,\"referenceNumber\":\"T0815-04\",\"driverId\":\"1\",\"tourId\":5,"
                    + "\"tourNumber\":\"T-0815\",\"tourStationNumber\":4,\"shipperId\":1}");
            SwipeRefreshLayout swipe = view.findViewById(R.id.fragment_tour_detail_swipe);
            pull(swipe);
            waitFor("fourth station", () -> detailRows(view, R.id.fragment_tour_detail_orders_recyclerview).size() == 4
                    && !swipe.isRefreshing());
        } finally {
            BackendProcess.stop();
            BackendProcess.start("stubs/backend/data.json");
        }
    }

    @Test
    public void reassignedOrderShowsDriverChangeHintAndLeavesListsOnceAcknowledged() throws Exception {
        MainActivity activity = start("driver", "secret");
        tap(row(page(activity, 0), TODAY.indexOf("DRS-5005")));
        top(activity).getView().findViewById(R.id.fragment_order_detail_delivery_state).performClick();
        ShadowAlertDialog hint = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Driver changed", hint.getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        activity.onBackPressed();
        settle();
        assertFalse(rows(page(activity, 0)).contains("DRS-5005"));
        assertFalse(rows(tab(activity, 2)).contains("DRS-5005"));
    }

    @Test
    public void backWithOnlyTheTabsMovesTheAppToTheBackground() throws Exception {
        MainActivity activity = start("driver", "secret");
        tap(row(page(activity, 0), 0));
        activity.onBackPressed();
        assertFalse(shadowOf(activity).isTaskMovedToBack());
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
        BackendProcess.start("stubs/backend/data.json"); // the stand-in forgot the session's token
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("logout", () -> !DataStore.get().isLoggedIn());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    // ---------------------------------------------------------------- helpers

    private MainActivity start(String user, String password) throws Exception {
        String redirect = submitLogin(BackendProcess.BASE_URL + "/oauth/authorize?client_id=deliveryinformation-app"
                + "&redirect_uri=deliveryinformation%3A%2F%2Flogin-callback&state=s", user, password);
        new LoginController().login(redirect.replaceAll(".*[?&]code=([^&]+).*", "$1"));
        waitFor("session", () -> DataStore.get().isLoggedIn());
        grantLocation();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("orders", () -> page(activity, 0) != null && !DataStore.get().getOrders().isEmpty()
                && !((SwipeRefreshLayout) page(activity, 0).getView().findViewById(R.id.fragment_orders_swipe_container)).isRefreshing());
        settle();
        return activity;
    }

    private static void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
    }

    private static Fragment top(MainActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    private static BaseOrdersFragment page(MainActivity activity, int index) {
        Fragment tabs = activity.getSupportFragmentManager().getFragments().get(0);
        return (BaseOrdersFragment) tabs.getChildFragmentManager().findFragmentByTag("f" + index);
    }

    private static BaseOrdersFragment tab(MainActivity activity, int index) {
        TabLayout tabs = activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.tabs);
        tabs.getTabAt(index).view.performClick();
        settle();
        waitFor("page " + index, () -> page(activity, index) != null && page(activity, index).isResumed());
        settle();
        return page(activity, index);
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** The row texts the list shows: reference number of an order, tour number of a tour. */
    private static List<String> rows(Fragment page) {
        return texts(page.getView().findViewById(R.id.fragment_orders_recyclerview), R.id.tour_information_tour_number);
    }

    private static List<String> detailRows(View view, int listId) {
        return texts(view.findViewById(listId), R.id.card_view_single_order_reference_number_value);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<String> texts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static View row(Fragment page, int position) {
        RecyclerView list = page.getView().findViewById(R.id.fragment_orders_recyclerview);
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(View row) {
        row.findViewById(R.id.card_view_order_and_tour_informations).performClick();
        settle();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** A pull: the layout shows its spinner and calls its refresh listener. */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private static void admin(String order) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(BackendProcess.BASE_URL + "/admin/orders").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(order.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
    }
}

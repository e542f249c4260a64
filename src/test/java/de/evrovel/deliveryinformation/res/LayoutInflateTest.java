/*
 * Inflates every layout and menu listed in the string tables inside an activity themed like the
 * app, and checks that each listed id resolves to a view, or a menu action view, of the listed
 * type. The test method inflates each row and hands check a Holds lookup that fits the resource
 * kind. check reads the row: the name before the colon picks the resource, capitalised tokens set
 * the current type through viewClass and PACKAGES, and expand first splices $NAME groups in from
 * GROUPS. Faults from every row are collected into one list and compared once against an empty
 * list, so a single run reports every mismatch.
 */
package de.evrovel.deliveryinformation.res;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Each layout inflates with the app theme and holds the views the code looks up, of the types it
 * casts them to; the toolbar menus hold the items and the action views the code asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutInflateTest {

    /** An activity with the manifest's application theme. */
    public static class Host extends AppCompatActivity {
        /**
         * The AppCompat widgets in the layouts read attributes from an AppCompat theme, so the
         * activity must carry the theme that the manifest gives the application.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // getApplicationInfo().theme is the resource id of the application's theme. It is set
            // before super.onCreate because AppCompatActivity sets up its delegate and decor
            // during onCreate, and those read the theme that is current at that moment.
            setTheme(getApplicationInfo().theme);
            super.onCreate(savedInstanceState);
        }
    }

    /**
     * viewClass returns the first package that contains the simple name, so the order here decides
     * which class is used. For example, "Toolbar" and "SearchView" resolve to the
     * androidx.appcompat.widget classes rather than the android.widget ones. "TextView" exists
     * only in android.widget, and the AppCompatTextView that AppCompat inflates still passes
     * because the check uses isInstance, which accepts subclasses.
     */
    private static final String[] PACKAGES = {"androidx.appcompat.widget.", "android.widget.", "android.view.", "android.webkit.",
            "androidx.recyclerview.widget.", "androidx.swiperefreshlayout.widget.", "androidx.viewpager2.widget.",
            "androidx.drawerlayout.widget.", "com.google.android.material.tabs.", "com.google.android.material.card.",
            "de.evrovel.deliveryinformation.custom_elements.", "de.evrovel.deliveryinformation.custom_elements.tag_views.",
            "de.evrovel.deliveryinformation.custom_elements.reycler_view.", "de.letsdev.framework.signature_framework.view."};

    /** The views of includes and shared parts, written $NAME in the tables. */
    private static final Map<String, String> GROUPS = Map.of(
            "BASE", "TextView card_view_single_order_reference_number_value card_view_single_order_haulier_name " +
                    "card_view_single_order_transport_company_label card_view_single_order_transport_company_name " +
                    "card_view_single_order_customer_order_number_value",
            "DATES", "TextView view_dates_left_value_label view_dates_left_value_first_line " +
                    "view_dates_left_value_second_line view_dates_right_value_label view_dates_right_value_first_line " +
                    "view_dates_right_value_second_line",
            "PARTICIPANT", "TextView orders_participant_view_holder_label orders_participant_view_holder_name " +
                    "orders_participant_view_holder_street orders_participant_view_holder_city " +
                    "orders_participant_view_holder_additional_identification " +
                    "orders_participant_view_holder_additional_address LinearLayout " +
                    "orders_participant_view_holder_cover_address_layout",
            "PARTICIPANTS", "View orders_participants_view_holder_left orders_participants_view_holder_right $PARTICIPANT",
            "TOUR_INFO", "TextView tour_information_tour_number tour_information_tour_date",
            "PROGRESS", "ImageView view_delivery_state_progress_status_icon view_delivery_state_progress_attachments_icon",
            "SINGLE_ORDER", "$BASE $DATES $PARTICIPANTS $TOUR_INFO View card_view_single_order_base_informations " +
                    "card_view_single_order_haulier_container card_view_single_order_view_date " +
                    "card_view_single_order_view_details card_view_single_order_view_contact " +
                    "card_view_single_order_view_navigation card_view_single_order_view_state " +
                    "card_view_single_order_tour_informations card_view_single_order_tour_information_separator ViewGroup " +
                    "card_view_single_order_customer_order_number_container LinearLayout card_view_single_order_container " +
                    "TextView view_image_title_title ImageView view_image_title_image_view");

    /**
     * "layout: Type id id Type id ...": each id must be a view of the type before it; "~" stands for
     * the layout's name. The push library's fragment_pdf_viewer is left out: its PDFView loads pdfium,
     * a native library.
     */
    private static final String[] LAYOUTS = {
            "activity_main: Toolbar ~_toolbar DrawerLayout drawer_layout FilterView ~_view_filter ViewGroup " +
                    "~_view_content",
            "activity_login: ViewGroup activity_login View ~_debug_logs_button",
            "activity_haulier: Toolbar ~_toolbar ViewGroup ~_view_content",
            "activity_debug_information: Toolbar ~_toolbar ViewGroup ~_view_content",
            "activity_image_presentation: ViewGroup ~_view_content",
            "activity_signature: ViewGroup ~_fragment",
            "fragment_main_tab_layout: ViewPager2 tabhost TabLayout tabs",
            "fragment_orders: TourAndOrderRecyclerView ~_recyclerview SwipeRefreshLayout ~_swipe_container " +
                    "HorizontalTagViewGroup ~_tag_view_group LinearLayout fragment_order_main_view_container TextView ~_no_orders " +
                    "~_amount_label Button fragment_order_reset_demo_data",
            "card_view_tour_and_order: LinearLayout card_view_order_and_tour_container View " +
                    "card_view_order_and_tour_tracking_container card_view_order_and_tour_informations " +
                    "card_view_order_and_tour_informations_separator ImageView tour_information_tour_image $TOUR_INFO TextView " +
                    "tour_information_tour_number_label tour_information_tour_date_label",
            "card_view_single_order: $SINGLE_ORDER",
            "card_view_tour: $SINGLE_ORDER LinearLayout orderCardViewHeaderContainer orderCardViewContentContainer View " +
                    "orderCardViewPinConnectorBottomView orderCardViewPinConnectorTopView ImageView orderCardViewPinImageView " +
                    "MaterialCardView orderCardView TextView orderCardViewHeaderContainerSenderCompanyTextView " +
                    "orderCardViewHeaderContainerSenderStreetTextView orderCardViewHeaderContainerSenderAddressTextView " +
                    "orderCardViewHeaderContainerReceiverCompanyTextView orderCardViewHeaderContainerReceiverStreetTextView " +
                    "orderCardViewHeaderContainerReceiverAddressTextView",
            "view_base_informations: $BASE",
            "view_dates: $DATES",
            "view_image_title: TextView ~_title ImageView ~_image_view",
            "view_order_tour_information: $TOUR_INFO ImageView tour_information_tour_image",
            "orders_participants_view_holder: $PARTICIPANTS",
            "orders_participant_view_holder: $PARTICIPANT",
            "fragment_tour_detail: SwipeRefreshLayout ~_swipe LinearLayout ~_info_message_container TextView " +
                    "~_info_message_textview TabLayout ~_tabs OrdersRecyclerView ~_orders_recyclerview " +
                    "~_loading_orders_recyclerview View ~_tour_information ImageView tour_information_tour_image $TOUR_INFO",
            "fragment_order_detail_tab_layout: ImageView fragment_order_detail_contact fragment_order_detail_navigation " +
                    "fragment_order_detail_delivery_state ViewPager2 tabhost TabLayout tabs",
            "fragment_order_detail: $BASE $DATES $PARTICIPANT $TOUR_INFO View ~_base_information " +
                    "~_orders_participant_view_holder card_view_single_order_view_date ~_text_label ~_tour_informations " +
                    "~_tour_information_separator TextView ~_gln_receiver ~_gln_receiver_value ~_gln_sender ~_gln_sender_value " +
                    "~_sender_contact_person_name ~_sender_sender_contact_person_number ~_recipient_contact_person_name " +
                    "~_recipient_contact_person_number ~_service_lift_delivery ~_customs_duty_products ~_dangerous_goods " +
                    "~_transport_notice ~_temperature ~_text",
            "fragment_order_delivery: $BASE TablePositionView ~_fragment_table_position_view View " +
                    "~_fragment_base_information",
            "fragment_order_state: $BASE View ~_fragment_base_information TextView ~_actual_state ~_comment LinearLayout " +
                    "~_attachment_section ~_attachment_container ImageView ~_image",
            "fragment_delivery_state: ImageView view_delivery_state_progress_status_icon RelativeLayout " +
                    "~_order_state_section RadioGroup ~_radio_group Button ~_button TextView ~_order_reference_number_value " +
                    "~_required_input_label ~_comment_label ~_driver_real_name_label ~_receiver_real_name_label EditText " +
                    "~_comment_input ~_driver_real_name_input ~_receiver_real_name_input",
            "fragment_delivery_state_attachment: $PROGRESS LinearLayout fragment_delivery_state_image_container " +
                    "fragment_delivery_state_cmr_container fragment_delivery_state_add_image fragment_delivery_state_add_cmr " +
                    "Button fragment_delivery_state_button",
            "fragment_order_state_selection_infromation: TextView fragment_order_state_selection_information_actual_state " +
                    "fragment_order_state_selection_information_comment LinearLayout " +
                    "fragment_order_state_selection_information_attachment_section " +
                    "fragment_order_state_selection_signature_section ImageView " +
                    "fragment_order_state_selection_signature_section_image",
            "view_attachment_line: ImageView ~_delete ~_image TextView ~_size",
            "view_delivery_state_progress: $PROGRESS ImageView ~_signature_icon",
            "fragment_signature: $PROGRESS ImageView view_delivery_state_progress_signature_icon ~_analog_pod_info_icon " +
                    "Button ~_apply_button LinearLayout ~_analog_pod_info_container ~_shipment_information_layout CheckBox " +
                    "~_analog_pod_info_checkbox TextView ~_analog_pod_info_optional_text_view " +
                    "~_analog_pod_info_mandatory_text_view ~_text_view View signature_line ~_close_button SigningView " +
                    "~_signing_view ImageButton ~_clear_button",
            "fragment_shipment_information_sheet: $PARTICIPANT Toolbar fragment_shipment_information_toolbar View " +
                    "fragment_shipment_information_order_participants_view_holder TablePositionView " +
                    "fragment_shipment_information_positions_view",
            "view_order_table_view: LinearLayout ~_table_layout",
            "position_table_row: TextView ~_count ~_loading_unit ~_packaging_notice ImageView ~_package_info ~_info_icon",
            "view_line_packing_id: ImageView view_line_packaging_id_image TextView view_line_packaging_id_id",
            "view_line_package_dimension: TextView package_dimension_net_weight package_dimension_gross_weight " +
                    "package_dimension_length package_dimension_width package_dimension_height",
            "dialog_line_base: ImageView ~_image_view TextView ~_title ~_sub_title ~_contact_person " +
                    "~_contact_person_number",
            "fragment_base_dialog: LinearLayout ~_linear_layout",
            "dialog_line_radiation: AppCompatRadioButton ~_radiation_button TextView ~_title",
            "dialog_progress:",
            "view_filter: ImageView ~_close_button TextView ~_text_view_title ~_reset EditText ~_first_date_edit_text " +
                    "~_second_date_edit_text ~_state_delivery LinearLayout ~_status_section Button ~_accept_button " +
                    "VerticalTagViewGroup ~_vertical_tag_view_group HorizontalTagViewGroup ~_view_group",
            "view_calendar_header: TextView ~_title",
            "tag_view: TextView ~_text ImageView ~_close_button",
            "tag_view_group_horizontal: LinearLayout tag_view_group_linear_layout",
            "tag_view_group: LinearLayout ~_container ~_add",
            "fragment_settings: Button fragment_informations_imprint_button fragment_informations_conditions_button " +
                    "fragment_informations_data_protection_button fragment_informations_language_button TextView " +
                    "fragment_informations_version_text",
            "settings_language_item: TextView languageName",
            "fragment_informations_webview: WebView webview",
            "fragment_login: WebView ~_web_view",
            "fragment_haulier: RecyclerView ~_recycler_view",
            "view_line_haulier: CheckBox view_line_hauler_checkbox TextView view_line_hauler_title",
            "fragment_debug_information: LinearLayout ~_container",
            "view_debug_information: TextView ~_key ~_value",
            "fragment_image_presentation: ImageView ~_image ~_back_arrow TextView ~_size LinearLayout ~_toolbar",
            "view_gps_tracking_box:",
            "fragment_event: WebView event_webview",
            "fragment_inbox_entry_detail: TextView subject WebView content",
            "fragment_categories: RecyclerView ~_recycler_view_main TextView ~_text_view_empty_view SwipeRefreshLayout " +
                    "swipe_container",
            "cell_category: ImageView ~_imageview_category_image ~_imageview_checked_image TextView ~_title",
            "fragment_inbox_entry_list: RecyclerView list SwipeRefreshLayout swipe_refresh View noEntriesFoundLayout",
            "fragment_inbox_entry: ImageView unread_indicator category_image TextView subject info_text category " +
                    "timestamp"};

    /** "menu: Type id ...": the items, with the action view the code casts them to (View: none). */
    private static final String[] MENUS = {
            "activity_main_toolbar: SwitchCompat ~_item_switch_button SearchView ~_item_search View ~_item_filter " +
                    "~_item_filter_toolbar ~_item_settings ~_item_user",
            "activity_haulier_toolbar: SearchView fragment_haulier_toolbar_item_search",
            "menu_debug_information: View ~_share"};

    /**
     * Lets check parse one row format for both kinds of resource: layouts answer through
     * findViewById on the inflated tree, and menus through findItem and the item's action view.
     */
    private interface Holds {
        boolean holds(int id, Class<?> type);
    }

    /**
     * Robolectric runs this single test over all the tables, so a failing row does not stop later
     * rows from being checked.
     */
    @Test
    public void layoutsAndMenusHoldTheViewsTheCodeLooksUp() throws Exception {
        // setup() drives the activity through create, start and resume, so Host.onCreate has
        // applied the theme before any inflation uses the activity as its context.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Collects one line per problem, as "row -> exception" for a layout that fails to inflate,
        // or "name: Type id" for a missing or mistyped view.
        List<String> faults = new ArrayList<>();
        for (String row : LAYOUTS) {
            // Each row gets a fresh parent, so an id can only be found in the layout that the row
            // names and never in one inflated earlier.
            FrameLayout parent = new FrameLayout(host);
            try {
                // attached to a parent, so that <merge> layouts inflate too
                LayoutInflater.from(host).inflate(resource(host, row, "layout"), parent, true);
            } catch (RuntimeException e) {
                // An unknown layout name gives id 0 from getIdentifier, and inflate then throws.
                // That, or any other inflation error, is recorded here, and the row's id checks
                // are skipped because there is no tree to search.
                faults.add(row + " -> " + e);
                continue;
            }
            // isInstance(null) is false, so a missing id and a view of the wrong class both count
            // as faults.
            check(host, row, (id, type) -> type.isInstance(parent.findViewById(id)), faults);
        }
        for (String row : MENUS) {
            // The toolbar's menu is the menu type that AppCompat's inflater fills, including
            // action views declared through the app namespace.
            Menu menu = new Toolbar(host).getMenu();
            // Unlike the layout loop, this loop does not catch errors, so an exception while
            // inflating a menu ends the test instead of becoming a fault line.
            host.getMenuInflater().inflate(resource(host, row, "menu"), menu);
            check(host, row, (id, type) -> {
                MenuItem item = menu.findItem(id);
                // The type View only requires the item to exist. Any other type requires an action
                // view of that class, and an item without an action view fails because
                // isInstance(null) is false.
                return item != null && (type == View.class || type.isInstance(item.getActionView()));
            }, faults);
        }
        // Comparing against an empty list makes a failure print the whole fault list in its
        // message.
        assertEquals("views the code looks up and does not find", new ArrayList<String>(), faults);
    }

    /**
     * The current type starts as View and stays in force until the next capitalised token, so ids
     * that come before any type only need to exist. For example, "view_image_title: TextView
     * ~_title ImageView ~_image_view" requires view_image_title_title to be a TextView and
     * view_image_title_image_view to be an ImageView.
     */
    private static void check(Activity host, String row, Holds holds, List<String> faults) throws ClassNotFoundException {
        // The name is the text before the first colon, that is, the layout or menu resource name.
        String name = row.substring(0, row.indexOf(':'));
        Class<?> type = View.class;
        // expand puts a space before every token, so trim drops the leading one and split(" +")
        // separates tokens on runs of spaces.
        for (String token : expand(row.substring(row.indexOf(':') + 1)).trim().split(" +")) {
            // A row with nothing after its colon, such as "dialog_progress:", splits into a single
            // empty token. Skipping that token means the row only checks that the layout inflates.
            if (token.isEmpty()) {
                continue;
            } else if (Character.isUpperCase(token.charAt(0))) {
                type = viewClass(token);
            } else {
                // "~" is replaced by the row's name, so in activity_main the token "~_toolbar"
                // becomes "activity_main_toolbar".
                String id = token.startsWith("~") ? name + token.substring(1) : token;
                // resource reads the name up to a colon, hence the appended ":". getIdentifier
                // answers 0 for a name that R lacks.
                if (!holds.holds(resource(host, id + ":", "id"), type)) {
                    // The fault line names the row, the expected type and the full id, for example
                    // "activity_main: Toolbar activity_main_toolbar".
                    faults.add(name + ": " + type.getSimpleName() + " " + id);
                }
            }
        }
    }

    /**
     * Replaces each $NAME token with its GROUPS text, expanded again so that groups can nest. For
     * example, $SINGLE_ORDER pulls in $BASE, $DATES, $PARTICIPANTS (which holds $PARTICIPANT) and
     * $TOUR_INFO. A group does not restore the type that was current before it, so a row must name
     * a type after a group before listing its own ids. A name missing from GROUPS gives null and
     * ends the test with a NullPointerException.
     */
    private static String expand(String views) {
        StringBuilder out = new StringBuilder();
        for (String token : views.trim().split(" +")) {
            out.append(' ').append(token.startsWith("$") ? expand(GROUPS.get(token.substring(1))) : token);
        }
        return out.toString();
    }

    /**
     * Uses the text before the first colon, so callers pass either a table row or "id:". The
     * package is fixed to the app's, whose R also holds the resources merged in from its
     * libraries.
     */
    private static int resource(Activity host, String row, String kind) {
        return host.getResources().getIdentifier(row.substring(0, row.indexOf(':')), kind, "de.evrovel.deliveryinformation");
    }

    /**
     * Tries each prefix in PACKAGES order and returns the first class that loads, so a simple name
     * that exists in two packages resolves to the earlier one.
     */
    private static Class<?> viewClass(String simpleName) throws ClassNotFoundException {
        for (String prefix : PACKAGES) {
            try {
                return Class.forName(prefix + simpleName);
            } catch (ClassNotFoundException e) {
                // next package
            }
        }
        // A type name found in no listed package is thrown, not recorded, so it ends the test
        // before the remaining rows are checked.
        throw new ClassNotFoundException(simpleName);
    }
}

/*
 * Keeps the process's single in-memory copy of the session, the raw JSON answers from the backend
 * (production) or from a bundled demo asset (demo), and two per-order flags kept on this device.
 * Every change runs rebuild, which turns the current mode's data into shipper, status, tour and
 * order models, and then writes session.json or store.json under the base path. load reads from
 * that path, so the path must be set first. Instance methods that touch state are synchronized,
 * and list getters return copies.
 */
package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data;

import android.util.Log;

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.initialization.DeliveryInformationAppManager;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiOrder;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiStatusInformation;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.shipper.ApiShipper;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.status.ApiStatus;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.tour.ApiTour;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * The one store of the process: session, the backend's last answers (or the demo data) and the
 * flags kept on this device, with the models built from them. Persisted under the base path.
 */
public final class DataStore {
    private static final String LOG_TAG = "DataStore";
    /**
     * readDemoData shifts numeric values under these keys by todayStart(), at any nesting depth.
     */
    private static final Set<String> DATE_KEYS = new HashSet<>(Arrays.asList("customerOrderDate", "pickUpDateFrom",
            "pickUpDateTo", "deliveryDateFrom", "deliveryDateTo", "driverSince", "tourDate", "date", "createdDate"));
    private static DataStore sInstance = null;

    /**
     * Backend answers of one mode plus the local flags.
     */
    private static final class Data {
        /**
         * Each object is one whole backend answer, with its list under a key named like the field,
         * such as "orders". In demo mode all four fields point to the same asset object.
         */
        JSONObject orders = new JSONObject();
        JSONObject tours = new JSONObject();
        JSONObject shippers = new JSONObject();
        JSONObject statuses = new JSONObject();
        /**
         * readHints holds the primary keys whose driver-change hint was marked read. localStatuses
         * holds statuses saved on this device by primary key; in rebuild they override the row's
         * own status.
         */
        final Set<Long> readHints = new HashSet<>();
        final Map<Long, ApiStatusInformation> localStatuses = new HashMap<>();

        JSONObject toJson() throws JSONException {
            JSONObject local = new JSONObject();
            for (Map.Entry<Long, ApiStatusInformation> entry : localStatuses.entrySet()) {
                // JSON keys must be strings, so primary keys are written as decimal text, and
                // fromJson parses them back with Long.parseLong.
                local.put(String.valueOf(entry.getKey()), entry.getValue().toJson());
            }
            return new JSONObject().put("orders", orders).put("tours", tours).put("shippers", shippers)
                    .put("statuses", statuses).put("readHints", new JSONArray(readHints)).put("localStatuses", local);
        }

        /**
         * A null object, meaning that mode is missing from store.json, yields empty Data, and any
         * missing part becomes an empty object or set.
         */
        static Data fromJson(JSONObject json) {
            Data data = new Data();
            if (json != null) {
                data.orders = object(json, "orders");
                data.tours = object(json, "tours");
                data.shippers = object(json, "shippers");
                data.statuses = object(json, "statuses");
                JSONArray hints = json.optJSONArray("readHints");
                for (int i = 0; hints != null && i < hints.length(); i++) {
                    // optLong gives 0 for an entry that is not a number.
                    data.readHints.add(hints.optLong(i));
                }
                JSONObject local = object(json, "localStatuses");
                for (String key : keys(local)) {
                    data.localStatuses.put(Long.parseLong(key), ApiStatusInformation.fromJson(local.optJSONObject(key)));
                }
            }
            return data;
        }
    }

    /**
     * A null or empty mToken means logged out. mDemoMode selects which Data rebuild,
     * applyLocalStatus and markDriverChangeHintRead use.
     */
    private String mToken = null;
    private JSONObject mMe = new JSONObject();
    private boolean mDemoMode = false;
    private Data mProduction = new Data();
    private Data mDemo = new Data();

    /**
     * All of these are filled by rebuild and cleared in place on each run. mOrderJson keeps the
     * raw row so stationNumber can read tourStationNumber. mTourJson keeps insertion order, so
     * /tours entries come before tours known only from orders.
     */
    private final List<ApiOrder> mOrders = new ArrayList<>();
    private final Map<Long, ApiOrder> mOrdersByKey = new HashMap<>();
    private final Map<Long, JSONObject> mOrderJson = new HashMap<>();
    private final Map<Long, JSONObject> mTourJson = new LinkedHashMap<>();
    private final Map<Long, ApiTour> mTours = new HashMap<>();
    private final List<ApiShipper> mShippers = new ArrayList<>();
    private final List<ApiStatus> mStatuses = new ArrayList<>();

    /**
     * Created on first use. Synchronizing on the class makes concurrent first calls share one
     * instance.
     */
    public static synchronized DataStore get() {
        if (sInstance == null) {
            sInstance = new DataStore();
        }
        return sInstance;
    }

    private DataStore() {
    }

    /**
     * Start of "today" in the app's frame: the UTC day that contains the local wall-clock time.
     */
    public static long todayStart() {
        long now = System.currentTimeMillis();
        // The result is in seconds, not milliseconds: local milliseconds are cut to whole days and
        // multiplied by 86400. For example, at 23:30 UTC with a +2 h offset, now plus offset is
        // 01:30 of the next UTC day, so the result is the start of that next day.
        return (now + TimeZone.getDefault().getOffset(now)) / 86400000L * 86400L;
    }

    // ------------------------------------------------------------------ persistence

    public synchronized void load() {
        // A missing or unreadable file gives null and keeps the defaults. The isNull check stops a
        // JSON null token from becoming the text "null".
        JSONObject session = readJson(new File(CoreEnvironment.basePath, "session.json"));
        if (session != null) {
            mToken = session.isNull("token") ? null : session.optString("token");
            mMe = object(session, "me");
            mDemoMode = session.optBoolean("demoMode");
        }
        JSONObject store = readJson(new File(CoreEnvironment.basePath, "store.json"));
        if (store != null) {
            mProduction = Data.fromJson(store.optJSONObject("production"));
            mDemo = Data.fromJson(store.optJSONObject("demo"));
        }
        // Demo answers missing from store.json are read from the asset. The orders list serves as
        // the marker for all four parts, because the asset fills them together.
        if (mDemoMode && mDemo.orders.optJSONArray("orders") == null) {
            mDemo = readDemoData();
        }
        rebuild();
    }

    private void saveSession() {
        try {
            // Write errors are logged inside writeJson. Only errors while building the JSON land
            // here.
            writeJson(new File(CoreEnvironment.basePath, "session.json"), new JSONObject()
                    .put("token", mToken == null ? JSONObject.NULL : mToken).put("me", mMe).put("demoMode", mDemoMode));
        } catch (JSONException e) {
            Log.e(LOG_TAG, "session not saved", e);
        }
    }

    private void persist() {
        try {
            // Both modes are saved together, so flags set in one mode survive a switch to the
            // other.
            writeJson(new File(CoreEnvironment.basePath, "store.json"),
                    new JSONObject().put("production", mProduction.toJson()).put("demo", mDemo.toJson()));
        } catch (JSONException e) {
            Log.e(LOG_TAG, "store not saved", e);
        }
    }

    // ------------------------------------------------------------------ session

    public synchronized boolean isLoggedIn() {
        return mToken != null && !mToken.isEmpty();
    }

    public synchronized String getToken() {
        return mToken;
    }

    public synchronized String getUserId() {
        return me("id");
    }

    public synchronized String getUserFirstName() {
        return me("firstName");
    }

    public synchronized String getUserLastName() {
        return me("lastName");
    }

    public synchronized String getUserEmail() {
        return me("email");
    }

    private String me(String name) {
        // isNull is also true for a missing key, so both cases give "".
        return mMe.isNull(name) ? "" : mMe.optString(name);
    }

    public synchronized void setSession(String token, JSONObject me) {
        mToken = token;
        // Rebuilds because the user id is passed into each ApiOrder.
        mMe = me == null ? new JSONObject() : me;
        rebuild();
        saveSession();
    }

    /**
     * Ends the session and drops the server data of that user.
     */
    public synchronized void clearSession() {
        // Only production data is dropped. Demo data and the demo flag stay as they were.
        mToken = null;
        mMe = new JSONObject();
        mProduction = new Data();
        rebuild();
        saveSession();
        persist();
    }

    // ------------------------------------------------------------------ mode

    public synchronized boolean isDemoMode() {
        return mDemoMode;
    }

    public synchronized void setDemoMode(boolean demoMode) {
        mDemoMode = demoMode;
        // Turning demo on reads the asset only when no demo orders are stored, so earlier demo
        // flags survive. Turning it off keeps the demo data.
        if (demoMode && mDemo.orders.optJSONArray("orders") == null) {
            mDemo = readDemoData();
        }
        rebuild();
        saveSession();
        persist();
    }

    public synchronized void resetDemoData() {
        // Unlike setDemoMode, this also drops demo read hints and local statuses and shifts the
        // dates to the current day.
        mDemo = readDemoData();
        rebuild();
        persist();
    }

    /**
     * The demo asset holds all answers in one object with dates relative to the start of today.
     */
    private Data readDemoData() {
        Data data = new Data();
        // A missing asset yields empty Data, so demo mode then shows no orders.
        JSONObject json = readJson(new File(CoreEnvironment.assetPath, "demo_data.json"));
        if (json != null) {
            // Dates are shifted once, before all four parts share the object. For example, a
            // "date" of 3600 becomes todayStart() + 3600, one hour into today.
            shiftDates(json, todayStart());
            data.orders = json;
            data.tours = json;
            data.shippers = json;
            data.statuses = json;
        }
        return data;
    }

    private static void shiftDates(Object node, long offset) {
        if (node instanceof JSONObject) {
            JSONObject json = (JSONObject) node;
            // Every value is also recursed into, so date keys inside nested objects and arrays are
            // shifted too. A shifted number is a leaf, so recursion ends there.
            for (String key : keys(json)) {
                Object value = json.opt(key);
                try {
                    // Only numbers are shifted; a date given as a string or as null stays as it
                    // is.
                    if (DATE_KEYS.contains(key) && value instanceof Number) {
                        json.put(key, ((Number) value).longValue() + offset);
                    }
                } catch (JSONException e) {
                    Log.e(LOG_TAG, "date not shifted", e);
                }
                shiftDates(value, offset);
            }
        } else if (node instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) node).length(); i++) {
                shiftDates(((JSONArray) node).opt(i), offset);
            }
        }
    }

    private Data data() {
        // The loadX methods ignore this switch and always write production data.
        return mDemoMode ? mDemo : mProduction;
    }

    // ------------------------------------------------------------------ data

    public synchronized List<ApiOrder> getOrders() {
        // A copy, so a later rebuild, which clears mOrders in place, does not change a list a
        // caller holds.
        return new ArrayList<>(mOrders);
    }

    public synchronized ApiOrder getOrder(long primaryKey) {
        return mOrdersByKey.get(primaryKey);
    }

    public synchronized ApiTour getTour(long tourId) {
        return mTours.get(tourId);
    }

    public synchronized List<ApiOrder> getStationOrders(long tourId) {
        List<ApiOrder> result = tourOrders(tourId, false);
        // A missing tourStationNumber counts as 0, so that order sorts first. Collections.sort is
        // stable, so equal numbers keep row order.
        Collections.sort(result, (a, b) -> Integer.compare(stationNumber(a), stationNumber(b)));
        return result;
    }

    public synchronized List<ApiOrder> getLoadingOrders(long tourId) {
        return tourOrders(tourId, true);
    }

    private List<ApiOrder> tourOrders(long tourId, boolean loadingOrders) {
        List<ApiOrder> result = new ArrayList<>();
        for (ApiOrder order : mOrders) {
            // Orders without a tour model are left out. The loading flag places each remaining
            // order in exactly one of the two lists.
            if (order.getApiTour() != null && order.getApiTour().getTourId() == tourId && order.isLoadingOrder() == loadingOrders) {
                result.add(order);
            }
        }
        return result;
    }

    private int stationNumber(ApiOrder order) {
        return mOrderJson.get(order.getPrimaryKey()).optInt("tourStationNumber");
    }

    public synchronized List<ApiShipper> getShippers() {
        return new ArrayList<>(mShippers);
    }

    public synchronized ApiShipper getShipper(long primaryKey) {
        // A linear scan that returns the first match, or null when no shipper has that key.
        for (ApiShipper shipper : mShippers) {
            if (shipper.getPrimaryKey() == primaryKey) {
                return shipper;
            }
        }
        return null;
    }

    public synchronized List<ApiStatus> getStatuses() {
        return new ArrayList<>(mStatuses);
    }

    /**
     * The tour of the current driver that has started and is not done; -1 when there is none
     * (and always in demo mode, which tracks nothing).
     */
    public synchronized long getInProgressTourId() {
        if (mDemoMode) {
            return -1;
        }
        // Scans in mTourJson order and returns the first tour that ApiTour marks in progress whose
        // driverId is empty or equals the current user id. A tour with no driver counts for every
        // user.
        for (Map.Entry<Long, JSONObject> entry : mTourJson.entrySet()) {
            String driverId = entry.getValue().isNull("driverId") ? "" : entry.getValue().optString("driverId");
            if (mTours.get(entry.getKey()).isInProgress() && (driverId.isEmpty() || driverId.equals(getUserId()))) {
                return entry.getKey();
            }
        }
        return -1;
    }

    public synchronized int getTrackingInterval() {
        // A missing, zero or negative interval falls back to 60.
        int interval = data().tours.optInt("trackingInterval", 60);
        return interval > 0 ? interval : 60;
    }

    public synchronized long getDataVersion() {
        // Always read from production data, whatever the mode; -1 when the stored /orders answer
        // has no dataVersion.
        return mProduction.orders.optLong("dataVersion", -1);
    }

    // ------------------------------------------------------------------ loading

    /**
     * Takes a /orders answer. A status saved here stays until the server's status of that row is
     * at least as new; then the server's (with its attachments) wins.
     */
    public synchronized void loadOrders(JSONObject ordersResponse) {
        Map<Long, JSONObject> serverStatuses = new HashMap<>();
        JSONArray orders = ordersResponse.optJSONArray("orders");
        for (int i = 0; orders != null && i < orders.length(); i++) {
            JSONObject order = orders.optJSONObject(i);
            serverStatuses.put(ApiOrder.primaryKey(order.optLong("orderId"), order.optBoolean("loadingOrder")), order.optJSONObject("status"));
        }
        // The key set is copied because entries are removed while looping. A local status whose
        // order is missing from the answer, or has no server status, is kept.
        for (Long key : new ArrayList<>(mProduction.localStatuses.keySet())) {
            JSONObject server = serverStatuses.get(key);
            // A server date equal to or later than the local date drops the local status. With a
            // local date of 100, a server date of 100 drops it and a server date of 99 keeps it.
            if (server != null && server.optLong("date") >= mProduction.localStatuses.get(key).getDate()) {
                mProduction.localStatuses.remove(key);
            }
        }
        mProduction.orders = ordersResponse;
        rebuild();
        persist();
        // Runs while the store lock is held, but it only checks the disk and queues work on the
        // background thread.
        downloadAttachments(serverStatuses.values());
    }

    public synchronized void loadTours(JSONObject toursResponse) {
        mProduction.tours = toursResponse;
        rebuild();
        persist();
    }

    public synchronized void loadShippers(JSONObject shippersResponse) {
        mProduction.shippers = shippersResponse;
        rebuild();
        persist();
    }

    public synchronized void loadStatuses(JSONObject statusesResponse) {
        mProduction.statuses = statusesResponse;
        rebuild();
        persist();
    }

    /**
     * Written into the current mode's Data. In demo mode, only resetDemoData removes it, because
     * loadOrders checks production only.
     */
    public synchronized void applyLocalStatus(long primaryKey, ApiStatusInformation info) {
        data().localStatuses.put(primaryKey, info);
        rebuild();
        persist();
    }

    public synchronized void markDriverChangeHintRead(long primaryKey) {
        data().readHints.add(primaryKey);
        rebuild();
        persist();
    }

    /**
     * Fetches the status attachments and signatures not yet on disk, so the screens show local
     * files; the screens are refreshed once something arrived.
     */
    private void downloadAttachments(Iterable<JSONObject> statuses) {
        List<Long> missing = new ArrayList<>();
        for (JSONObject status : statuses) {
            if (status == null) {
                continue;
            }
            JSONArray attachments = status.optJSONArray("attachments");
            for (int i = 0; attachments != null && i < attachments.length(); i++) {
                missing.add(attachments.optJSONObject(i).optLong("id"));
            }
            // A status without signatureId adds 0. The id > 0 filter below drops it, as it drops
            // attachments without an id.
            missing.add(status.optLong("signatureId"));
        }
        List<Long> ids = new ArrayList<>();
        for (Long id : missing) {
            // Files already on disk are skipped, so a repeated load queues only files that are
            // still missing.
            if (id > 0 && !CoreEnvironment.attachmentFile(id).exists()) {
                ids.add(id);
            }
        }
        if (ids.isEmpty()) {
            return;
        }
        // One background task downloads the ids in order. A failure is logged and the rest
        // continue. Screens are notified once, on the main thread, if at least one download
        // succeeded.
        CoreEnvironment.runInBackground(() -> {
            boolean downloaded = false;
            for (Long id : ids) {
                try {
                    BackendClient.download("/attachments/" + id, CoreEnvironment.attachmentFile(id));
                    downloaded = true;
                } catch (BackendException e) {
                    Log.w(LOG_TAG, "attachment " + id + " not downloaded: " + e.getMessage());
                }
            }
            if (downloaded) {
                CoreEnvironment.runOnMain(() -> DeliveryInformationAppManager.getInstance().notifyRefreshedOrderData());
            }
        });
    }

    /**
     * Builds the models of the current mode from the stored answers and the local flags.
     */
    private void rebuild() {
        // The order matters. Shippers come first, then each row's status (the local one wins),
        // then tours, whose flags depend on those statuses, and last the orders, which need
        // shippers, tours and statuses.
        Data data = data();
        String userId = getUserId();
        Map<Long, ApiShipper> shippers = new HashMap<>();
        mShippers.clear();
        for (JSONObject json : list(data.shippers, "shippers")) {
            ApiShipper shipper = ApiShipper.fromJson(json);
            mShippers.add(shipper);
            shippers.put(shipper.getPrimaryKey(), shipper);
        }
        mStatuses.clear();
        for (JSONObject json : list(data.statuses, "statuses")) {
            mStatuses.add(ApiStatus.fromJson(json));
        }

        List<JSONObject> rows = list(data.orders, "orders");
        Map<Long, ApiStatusInformation> statuses = new HashMap<>();
        mOrderJson.clear();
        for (JSONObject row : rows) {
            long key = ApiOrder.primaryKey(row.optLong("orderId"), row.optBoolean("loadingOrder"));
            mOrderJson.put(key, row);
            ApiStatusInformation status = data.localStatuses.get(key);
            // A row with neither a local nor a server status maps to null, meaning no status yet.
            if (status == null && row.optJSONObject("status") != null) {
                status = ApiStatusInformation.fromJson(row.optJSONObject("status"));
            }
            statuses.put(key, status);
        }

        // Tours: those of /tours, plus one per tour id that only the orders name (demo data, or
        // before the first /tours answer).
        mTourJson.clear();
        for (JSONObject json : list(data.tours, "tours")) {
            mTourJson.put(json.optLong("tourId"), json);
        }
        for (JSONObject row : rows) {
            long tourId = row.optLong("tourId");
            // A tourId of 0 or none means no tour. Entries from /tours take precedence over tours
            // built here.
            if (tourId > 0 && !mTourJson.containsKey(tourId)) {
                Map<String, Object> tour = new HashMap<>();
                tour.put("tourId", tourId);
                tour.put("driverId", row.isNull("driverId") ? "" : row.optString("driverId"));
                mTourJson.put(tourId, new JSONObject(tour));
            }
        }
        mTours.clear();
        // Only station rows are counted. A tour is in progress when some row has a status and not
        // all are final, and done when it has rows and all are final. Statuses {final, none} give
        // in progress, {final, final} give done, and {none, none} or no rows give neither.
        for (Map.Entry<Long, JSONObject> entry : mTourJson.entrySet()) {
            boolean anyStatus = false;
            boolean allFinal = true;
            boolean anyStation = false;
            for (JSONObject row : rows) {
                if (row.optLong("tourId") == entry.getKey() && !row.optBoolean("loadingOrder")) {
                    // Station rows only, so the key is built with loadingOrder false, matching how
                    // statuses were keyed above.
                    ApiStatusInformation status = statuses.get(ApiOrder.primaryKey(row.optLong("orderId"), false));
                    anyStation = true;
                    anyStatus |= status != null;
                    allFinal &= status != null && status.isFinal();
                }
            }
            mTours.put(entry.getKey(), ApiTour.fromJson(entry.getValue(), anyStatus && !allFinal, anyStation && allFinal));
        }

        mOrders.clear();
        mOrdersByKey.clear();
        for (JSONObject row : rows) {
            long key = ApiOrder.primaryKey(row.optLong("orderId"), row.optBoolean("loadingOrder"));
            ApiShipper shipper = shippers.get(row.optLong("shipperId"));
            // A row whose shipper is missing from /shippers gets a placeholder shipper that holds
            // only the id.
            if (shipper == null) {
                shipper = ApiShipper.fromJson(new JSONObject(Collections.singletonMap("id", row.optLong("shipperId"))));
            }
            // A row whose tourId has no tour model gets a null tour.
            ApiOrder order = ApiOrder.fromJson(row, shipper, mTours.get(row.optLong("tourId")), statuses.get(key),
                    data.readHints.contains(key), userId);
            mOrders.add(order);
            // Rows with the same orderId and loading flag share a key. The later row replaces the
            // earlier one in mOrdersByKey, while both stay in mOrders.
            mOrdersByKey.put(key, order);
        }
    }

    // ------------------------------------------------------------------ JSON helpers

    private static List<JSONObject> list(JSONObject json, String name) {
        // Elements that are not objects are skipped, and a missing array gives an empty list.
        List<JSONObject> result = new ArrayList<>();
        JSONArray array = json.optJSONArray(name);
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optJSONObject(i) != null) {
                result.add(array.optJSONObject(i));
            }
        }
        return result;
    }

    private static JSONObject object(JSONObject json, String name) {
        JSONObject value = json.optJSONObject(name);
        return value == null ? new JSONObject() : value;
    }

    private static List<String> keys(JSONObject json) {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        return keys;
    }

    /**
     * A read or parse error is logged and treated like a missing file, so a corrupt store loads as
     * empty.
     */
    private static JSONObject readJson(File file) {
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;
            while ((read = in.read(chunk)) > 0) {
                bytes.write(chunk, 0, read);
            }
            return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Log.e(LOG_TAG, "cannot read " + file, e);
            return null;
        }
    }

    /**
     * Writes a ".part" file and renames it onto the target, so a write that stops partway leaves
     * the previous file in place. Failures are logged, not thrown.
     */
    private static void writeJson(File file, JSONObject json) {
        File part = new File(file.getPath() + ".part");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(part)) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(LOG_TAG, "cannot write " + file, e);
            return;
        }
        part.renameTo(file);
    }
}

/*
 * fetchOrders shows the spinner, GETs orders, shippers and statuses in the background, and loads
 * them into the store on the main thread. Every path ends in didFetchOrders, which hides the
 * spinner and notifies the callback. Each list call runs orders(), which sorts every store order
 * into today, pending or all by its dates, then applies the filter, the search and the sort. The
 * setters for filter, search and sort only store their state and ask the callback to reload, so
 * the three lists share that state.
 */
package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller;

import android.util.Log;

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller_callbacks.OrderControllerCallbackInterface;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.BackendClient;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.BackendException;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.CoreEnvironment;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.DataStore;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.filter.ApiFilter;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.filter.ViewFilterType.ViewFilterType;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiOrder;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.shipper.ApiShipper;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.status.ApiStatus;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The order lists (today, pending, all) with their filter, search and sort, and the order fetch.
 */
public class OrderController
{

    private long createNativeObject() { return 0; }

    private void setNativeObject(long nativeObject)
    {
        mNativeObject = nativeObject;
        initializeMember();
    }

    private void initializeMember()
    {

    }

    private long getNativeObject()
    {
        return mNativeObject;
    }

    private long mNativeObject = 0;

    /**
     * List selectors for orders(), not indexes into any array.
     */
    private static final int TODAY = 0;
    private static final int PENDING = 1;
    private static final int ALL = 2;
    private OrderControllerCallbackInterface mCallback = null;
    /**
     * Null means no filtering; it is set as given, without a copy.
     */
    private ApiFilter mFilter = null;
    private String mSearchQuery = "";
    /**
     * The sort tag: 0 = pick-up date, 1 = delivery date, -1 = the backend's order.
     */
    private int mSortIndex = -1;

	public OrderController()
	{
		mNativeObject = createNativeObject();
		initializeMember();
	}

	@Override
	protected void finalize() throws Throwable
	{
		deleteNativeObject();
		mNativeObject = 0;
		super.finalize();
	}

	/**
	 * Drops the callback, so a fetch still running completes without telling any view.
	 */
	public void cleanup() { mCallback = null; }
	public void fetchOrders() {
		if (mCallback != null) {
			mCallback.showRefreshIndicator();
		}
		// Demo data is already in the store.
		if (DataStore.get().isDemoMode()) {
			// The demo path still ends in didFetchOrders, so the spinner shown above is hidden.
			CoreEnvironment.runOnMain(this::didFetchOrders);
			return;
		}
		CoreEnvironment.runInBackground(() -> {
			try {
				// Three GETs in sequence; if any one fails, none of the three results is stored.
				JSONObject orders = BackendClient.get("/orders");
				JSONObject shippers = BackendClient.get("/shippers");
				JSONObject statuses = BackendClient.get("/statuses");
				CoreEnvironment.runOnMain(() -> {
					DataStore store = DataStore.get();
					// Rechecked on the main thread because the session or demo mode may have
					// changed during the fetch. The results are then dropped, but didFetchOrders
					// still runs.
					if (store.isLoggedIn() && !store.isDemoMode()) {
						store.loadShippers(shippers);
						store.loadStatuses(statuses);
						store.loadOrders(orders);
					}
					didFetchOrders();
				});
			} catch (BackendException e) {
				// The list keeps what the store has; the fetch still ends, as the tour detail's
				// spinner stops only once its refresh after didFetchOrders ran.
				Log.w("OrderController", "orders not fetched: " + e.getMessage());
				CoreEnvironment.runOnMain(this::didFetchOrders);
			}
		});
	}
	public ApiOrder[] getAllOrders() { return orders(ALL); }
	public ApiOrder[] getOrdersForToday() { return orders(TODAY); }
	public ApiOrder[] getPendingOrders() { return orders(PENDING); }
	public void setSearchQuery(String searchQuery) {
		// Example: "  ABC " is stored as "abc"; null is stored as "", which matches every order.
		mSearchQuery = searchQuery == null ? "" : searchQuery.trim().toLowerCase(Locale.ROOT);
		if (mCallback != null) {
			mCallback.shouldLoadOrders();
		}
	}
	public int getCurrentSelectionIndex() { return mSortIndex; }
	public void didSelectDetailsForOrder(long orderId) { if (mCallback != null) mCallback.shouldShowOrderDetailController(orderId); }
	public void didSelectDeliveryStateOrder(long orderId) { if (mCallback != null) mCallback.shouldShowOrderStateController(orderId); }
	public void didSelectFilter() { if (mCallback != null) mCallback.shouldShowFilterView(); }
	public void didSelectNavigationForOrder(long orderId) { if (mCallback != null) mCallback.shouldShowNavigationDialog(orderId); }
	public void didSelectContactForOrder(long orderId) { if (mCallback != null) mCallback.shouldShowContactDialog(orderId); }
	public long getInProgressTourId() { return DataStore.get().getInProgressTourId(); }
	public native boolean isFinalOrderState(long orderId);
	public void sortByPickUpDate() { sortBy(0); }
	public void sortByDeliveryDate() { sortBy(1); }
	public native void deselectSortBy();
	public void didSelectTodayOrders() { if (mCallback != null) mCallback.shouldShowTodayOrders(); }
	public void didSelectAllOrders() { if (mCallback != null) mCallback.shouldShowAllOrders(); }
	public void didSelectPendingOrders() { if (mCallback != null) mCallback.shouldShowPendingOrders(); }
	public void setFilter(ApiFilter newApiFilter) {
		mFilter = newApiFilter;
		if (mCallback != null) {
			mCallback.shouldLoadOrders();
		}
	}
	public native void refreshOrderController();
	/**
	 * Only the store is updated; the callback is not asked to reload.
	 */
	public void didNoticeDriverChangeHint(long orderId) { DataStore.get().markDriverChangeHintRead(orderId); }
	public void setOrderControllerCallback(OrderControllerCallbackInterface orderControllerCallbackInterface) { mCallback = orderControllerCallbackInterface; }
	public void resetOrderControllerCallback() { mCallback = null; }
	public native boolean existsOrderControllerCallback();
	public void deleteNativeObject() { }

	private void didFetchOrders() {
		if (mCallback != null) {
			mCallback.hideRefreshIndicator();
			mCallback.didFetchOrders();
		}
	}

	// Tapping the active tag again turns sorting off.
	private void sortBy(int index) {
		// Example: from -1, sortByPickUpDate sets 0, a second call sets -1, and sortByDeliveryDate
		// while at 0 sets 1.
		mSortIndex = mSortIndex == index ? -1 : index;
		if (mCallback != null) {
			mCallback.selectTagOrderByTag(mSortIndex);
			mCallback.shouldLoadOrders();
		}
	}

	/**
	 * One list tab: today = a pick-up or delivery window or the tour date falls on today;
	 * pending = not today and some date after today; all = everything. Loading orders of a tour
	 * are shown with their tour only.
	 */
	private ApiOrder[] orders(int list) {
		// The day runs from todayStart inclusive to todayStart + 86400 seconds exclusive.
		long todayStart = DataStore.todayStart();
		long todayEnd = todayStart + 86400;
		List<ApiOrder> result = new ArrayList<>();
		for (ApiOrder order : DataStore.get().getOrders()) {
			// Such orders are left out of every list, ALL included.
			if (order.isLoadingOrder() && order.getApiTour() != null) {
				continue;
			}
			// The tour date is tested as a single point: a 0 end makes overlaps use the start for
			// both ends.
			boolean today = overlaps(order.getPickUpDateFrom(), order.getPickDateTo(), todayStart, todayEnd)
					|| overlaps(order.getDeliveryDateFrom(), order.getDeliveryTo(), todayStart, todayEnd)
					|| overlaps(order.getTourDate(), 0, todayStart, todayEnd);
			// The latest of the five dates, or 0 when the order has none.
			long last = Math.max(Math.max(order.getPickUpDateFrom(), order.getPickDateTo()),
					Math.max(Math.max(order.getDeliveryDateFrom(), order.getDeliveryTo()), order.getTourDate()));
			// Example: an order with only a delivery window tomorrow lands in PENDING and ALL. One
			// whose dates all lie before today, or with no dates, lands in ALL only.
			if ((list == TODAY && !today) || (list == PENDING && (today || last < todayEnd))) {
				continue;
			}
			if (matchesFilter(order) && matchesSearch(order)) {
				result.add(order);
			}
		}
		// Collections.sort is stable, so orders with equal dates keep store order. Orders with a 0
		// date sort first. With -1 the store order stays.
		if (mSortIndex == 0) {
			Collections.sort(result, (a, b) -> Long.compare(a.getPickUpDateFrom(), b.getPickUpDateFrom()));
		} else if (mSortIndex == 1) {
			Collections.sort(result, (a, b) -> Long.compare(a.getDeliveryDateFrom(), b.getDeliveryDateFrom()));
		}
		return result.toArray(new ApiOrder[0]);
	}

	// A window [from, to] (either end may be 0 = open) against the day [start, end).
	private static boolean overlaps(long from, long to, long start, long end) {
		// With both ends open there is no window, so a missing date never counts as today.
		if (from <= 0 && to <= 0) {
			return false;
		}
		// Example: from = 0 and to = T give the one-point window [T, T].
		from = from > 0 ? from : to;
		to = to > 0 ? to : from;
		// A window ending exactly at start still overlaps; one starting at end does not.
		return from < end && to >= start;
	}

	private boolean matchesFilter(ApiOrder order) {
		if (mFilter == null) {
			return true;
		}
		// The span over the order's positive dates. An order with no dates keeps first = MAX and
		// last = 0, so it fails any date bound the filter sets.
		long first = Long.MAX_VALUE;
		long last = 0;
		for (long date : new long[]{order.getPickUpDateFrom(), order.getPickDateTo(), order.getDeliveryDateFrom(), order.getDeliveryTo(), order.getTourDate()}) {
			if (date > 0) {
				first = Math.min(first, date);
				last = Math.max(last, date);
			}
		}
		// Span against filter range, each bound 0 = open. Example: with from = F, an order whose
		// latest date is before F is dropped.
		if ((mFilter.getFromDate() > 0 && last < mFilter.getFromDate()) || (mFilter.getToDate() > 0 && first > mFilter.getToDate())) {
			return false;
		}
		// NONE passes every order.
		ViewFilterType viewFilterType = mFilter.getViewFilterType();
		if ((viewFilterType == ViewFilterType.TOUR && !order.isStationOfTour())
				|| (viewFilterType == ViewFilterType.SINGLE_ORDER && order.isStationOfTour())) {
			return false;
		}
		// The key of the status with this id in the store wins. The filter's stored name is used
		// only when the store has no such id.
		if (mFilter.getStatusId() > 0) {
			String statusKey = mFilter.getStatusName();
			for (ApiStatus status : DataStore.get().getStatuses()) {
				if (status.getId() == mFilter.getStatusId()) {
					statusKey = status.getStatusKey();
				}
			}
			// Compared with the status name in the order's status information; an order without
			// status information is dropped.
			if (order.getApiStatusInformation() == null || !order.getApiStatusInformation().getStatusName().equals(statusKey)) {
				return false;
			}
		}
		ApiShipper[] shippers = mFilter.getSelectedShippers();
		if (shippers != null && shippers.length > 0) {
			for (ApiShipper shipper : shippers) {
				// Included on the first shipper whose primary key matches the order's shipper.
				if (shipper.getPrimaryKey() == order.getShipper().getPrimaryKey()) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	// Reference number, customer order number, tour number, participant names and cities.
	private boolean matchesSearch(ApiOrder order) {
		if (mSearchQuery.isEmpty()) {
			return true;
		}
		for (String value : new String[]{order.getReferenceNumber(), order.getCustomerOrderNumber(), order.getTourNumber(),
				order.getSender().getName(), order.getSender().getContactPersonName(), order.getSender().getCity(),
				order.getReceiver().getName(), order.getReceiver().getContactPersonName(), order.getReceiver().getCity()}) {
			// Both sides are lowercased with Locale.ROOT, so the match is a case-insensitive
			// substring test.
			if (value.toLowerCase(Locale.ROOT).contains(mSearchQuery)) {
				return true;
			}
		}
		return false;
	}
}

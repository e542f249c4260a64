/*
 * setFilter seeds a working ApiFilter, and the shipper, date, view-type and status calls edit it,
 * echoing most changes to the callback when one is set. onClickApplyFilter returns a fresh copy of
 * the working filter, while onClickCloseFilter hands over the working object itself. The status
 * list is rebuilt from DataStore by getStatusSectionCount; the other status getters read that
 * build, so the count must be asked first. setFilter, onClickResetFilter and setViewFilterType
 * each end with updateStatusSelection, which shows or hides the status block to match the view
 * type.
 */
package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller;

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller_callbacks.FilterControllerCallbackInterface;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.filter.ApiFilter;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.filter.ViewFilterType.ViewFilterType;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.shipper.ApiShipper;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.status.ApiStatus;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.DataStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The filter screen: edits a copy of the applied filter and lists the statuses by transport company.
 */
public class FilterController
{
    private long mNativeObject = 0;

    /**
     * Null until setFilterControllerCallback. Every notification checks it for null, so the filter
     * can be edited without a view attached.
     */
    private FilterControllerCallbackInterface mCallback;
    // The working filter; the applied one is only copied, never changed.
    private ApiFilter mFilter = new ApiFilter();
    // Status catalogue grouped by transport company (shipper), built when the dialog asks.
    private List<List<ApiStatus>> mSections;
    /**
     * Parallel to mSections: the title at index i names the company of section i. It is "" when
     * the store has no shipper for that company id.
     */
    private List<String> mSectionTitles;

    private long createNativeObject()
    {
        return 0;
    }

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

	public FilterController()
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
	 * The view is told to drop the shipper whether or not the filter held it.
	 */
	public void removeShipper(long shipperId)
	{
		mFilter.removeSelectedShipper(shipperId);
		if (mCallback != null) mCallback.removeShipperFromFilterView(shipperId);
	}

	// No callback: the view has already cleared its tags.
	public void clearShippers()
	{
		mFilter.clearSelectedShippers();
	}

	public void selectShipper(long shipperId)
	{
		ApiShipper shipper = DataStore.get().getShipper(shipperId);
		// An id unknown to the store is ignored, with no callback.
		if (shipper == null) return;
		// Any entry with this id is dropped first, then the store's object is added. Selecting the
		// same shipper twice therefore leaves the store's current object in the filter.
		mFilter.removeSelectedShipper(shipperId);
		mFilter.addSelectedShipper(shipper);
		if (mCallback != null) mCallback.addShipperToShipperView(shipper);
	}

	public native void deselectShipper(long shipperId);

	public ApiShipper[] getSelectedShippers()
	{
		return mFilter.getSelectedShippers();
	}

	public void setFilter(ApiFilter filter)
	{
		// A null filter starts an empty one. Copying keeps edits here out of the caller's object
		// until apply or close hands them back.
		mFilter = filter != null ? filter.copy() : new ApiFilter();
		updateStatusSelection();
	}

	public void onClickCloseFilter()
	{
		// Unlike apply, this passes the working object itself, not a copy.
		if (mCallback != null) mCallback.closeFilter(mFilter);
	}

	public void onClickResetFilter()
	{
		// The reset filter reaches the callback before the status block is updated for it.
		mFilter = new ApiFilter();
		if (mCallback != null) mCallback.didResetFilter(mFilter);
		updateStatusSelection();
	}

	// The picker passes a time of day; the range covers whole days, in UTC as the app formats.
	public void setToDate(long toDate)
	{
		// The end is the last second of the day. If startOfDay returns S, the stored value is S +
		// 86399; for example, S = 86400 stores 172799.
		mFilter.setToDate(startOfDay(toDate) + 24 * 60 * 60 - 1);
	}

	public long getToDate()
	{
		return mFilter.getToDate();
	}

	public void setFromDate(long fromDate)
	{
		// The start is the first second of the picked day, the same value startOfDay returns.
		mFilter.setFromDate(startOfDay(fromDate));
	}

	public long getFromDate()
	{
		return mFilter.getFromDate();
	}

	public void onClickSelectShippers()
	{
		if (mCallback != null) mCallback.shouldShowShipperController();
	}

	public void onClickApplyFilter()
	{
		// A copy, so later edits on this screen do not alter the filter already applied.
		if (mCallback != null) mCallback.applyFilter(mFilter.copy());
	}

	// TOUR and SINGLE_ORDER, addressed by their enum value; NONE has no tag.
	public long getViewFilterTypeCount()
	{
		return 2;
	}

	public ViewFilterType getViewFilterTypeAtIndex(long row)
	{
		// The row is cast to int and used as the enum value itself, with no offset.
		return ViewFilterType.fromValue((int) row);
	}

	public native long getViewFilterType();

	// Tapping the selected type again selects none.
	public void setViewFilterType(long viewFilterType)
	{
		ViewFilterType type = ViewFilterType.fromValue((int) viewFilterType);
		// Example: with TOUR selected, passing TOUR stores NONE and passing SINGLE_ORDER stores
		// SINGLE_ORDER.
		mFilter.setViewFilterType(type == mFilter.getViewFilterType() ? ViewFilterType.NONE : type);
		// The callback receives the resulting type's value, which is NONE's value after a
		// toggle-off.
		if (mCallback != null) mCallback.didSelectViewFilterType(mFilter.getViewFilterType().getValue());
		updateStatusSelection();
	}

	public long getStatusSectionCount()
	{
		// Rebuilds from the current store on every call. The section, row and title getters below
		// read only this build and throw on an index outside it.
		buildSections();
		return mSections.size();
	}

	public long getStatusCountInSection(long section)
	{
		return mSections.get((int) section).size();
	}

	public String getStatusSectionTitleAtIndex(long section)
	{
		return mSectionTitles.get((int) section);
	}

	public long getIdForStatusAtIndex(long section, long row)
	{
		return mSections.get((int) section).get((int) row).getId();
	}

	public String getTitleForStatusAtIndex(long section, long row)
	{
		return mSections.get((int) section).get((int) row).getStatusKey();
	}

	public void didSelectStatusInSectionWithRow(long section, long row)
	{
		// Stores both the id and the key. OrderController looks the key up again by id and keeps
		// this name for ids no longer in the store.
		ApiStatus status = mSections.get((int) section).get((int) row);
		mFilter.setStatusId(status.getId());
		mFilter.setStatusName(status.getStatusKey());
		if (mCallback != null) mCallback.didSetStatusWithName(status.getStatusKey());
	}

	public boolean initialSelectedStatus(long statusId)
	{
		// Compares a row's id with the status id held by the working filter.
		return mFilter.getStatusId() == statusId;
	}

    public void setFilterControllerCallback(FilterControllerCallbackInterface filterControllerCallbackInterface)
    {
        mCallback = filterControllerCallbackInterface;
        // The section titles are shipper names.
        if (DataStore.get().getShippers().isEmpty()) ShipperController.fetchShippers(null);
    }

    public native void resetFilterControllerCallback();
    public native boolean existsFilterControllerCallback();

    // The status block only applies to single orders.
    private void updateStatusSelection()
    {
        // Without a view there is nothing to toggle, and the filter is left as it is.
        if (mCallback == null) return;
        // TOUR hides the block; NONE and SINGLE_ORDER show it.
        if (mFilter.getViewFilterType() == ViewFilterType.TOUR) mCallback.hideStatusSelection();
        else mCallback.showStatusSelection();
    }

    private void buildSections()
    {
        // LinkedHashMap keeps companies in the order their first status appears in the store, so
        // the sections follow that order.
        Map<Long, List<ApiStatus>> byCompany = new LinkedHashMap<>();
        for (ApiStatus status : DataStore.get().getStatuses()) {
            // Disabled statuses get no row.
            if (status.getIsDisabled()) continue;
            List<ApiStatus> list = byCompany.get(status.getTransportCompanyId());
            // Example: statuses from companies 7, 3, 7 give two sections, company 7 with two rows
            // and then company 3 with one.
            if (list == null) byCompany.put(status.getTransportCompanyId(), list = new ArrayList<>());
            list.add(status);
        }
        mSections = new ArrayList<>(byCompany.values());
        mSectionTitles = new ArrayList<>();
        for (Long companyId : byCompany.keySet()) {
            ApiShipper shipper = DataStore.get().getShipper(companyId);
            // A company missing from the store still gets a section, with an empty title.
            mSectionTitles.add(shipper != null ? shipper.getShipperName() : "");
        }
    }

    private static long startOfDay(long seconds)
    {
        // Reads the calendar date of the instant in the device's default time zone.
        Calendar local = Calendar.getInstance();
        local.setTimeInMillis(seconds * 1000);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() zeroes the hour, minute, second and millisecond that getInstance filled from the
        // current time. Without it the result would not fall on midnight.
        utc.clear();
        // The same year, month and day set in UTC give midnight UTC of the local date. A moment
        // just after local midnight in a zone ahead of UTC still yields that local day, not the
        // previous UTC day.
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        return utc.getTimeInMillis() / 1000;
    }

    public void deleteNativeObject()
    {
    }
}

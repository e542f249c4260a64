/*
 * Holds the criteria of one order filter: a date range, a status kept as separate id and name, a
 * list of selected shippers and a view filter type. Most values sit in plain Java fields, while a
 * few accessors are native; createNativeObject returns 0, so the handle stays 0.
 */
package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.filter;

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.filter.ViewFilterType.ViewFilterType;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.shipper.ApiShipper;

import java.util.ArrayList;

@SuppressWarnings({"all", "unchecked"})
public class ApiFilter {
	private long mNativeObject = 0;

	private long mFromDate;
	private long mToDate;
	// Starts at -1 with an empty name; setStatusId and setStatusName are independent, so nothing
	// here keeps the two in step.
	private long mStatusId = -1;
	private String mStatusName = "";
	private ArrayList<ApiShipper> mSelectedShippers = new ArrayList<>();
	private ViewFilterType mViewFilterType = ViewFilterType.NONE;

    public ApiFilter() {
        mNativeObject = createNativeObject();
        initializeMember();
    }

 // A separate filter with the same values (the shipper objects are shared).
 public ApiFilter copy() {
     ApiFilter filter = new ApiFilter();
     filter.mFromDate = mFromDate;
     filter.mToDate = mToDate;
     filter.mStatusId = mStatusId;
     filter.mStatusName = mStatusName;
     // A new list, so adding or removing shippers on either filter leaves the other's list
     // unchanged.
     filter.mSelectedShippers = new ArrayList<>(mSelectedShippers);
     filter.mViewFilterType = mViewFilterType;
     return filter;
 }

 // State
 public long getFromDate() { return mFromDate; }
 public native long getShipperId();
 public long getStatusId() { return mStatusId; }
 public long getToDate() { return mToDate; }
 public String getStatusName() { return mStatusName; }
 // Returns a fresh array on each call, so writing into it does not change the filter; an empty
 // list gives a zero-length array.
 public ApiShipper[] getSelectedShippers() { return mSelectedShippers.toArray(new ApiShipper[0]); }
 public ViewFilterType getViewFilterType() { return mViewFilterType; }

 // Actions
 public void addSelectedShipper(ApiShipper shipper) { mSelectedShippers.add(shipper); }
 public void clearSelectedShippers() { mSelectedShippers.clear(); }
 public void removeSelectedShipper(long shipperId) {
     // Walks backwards so a removal never shifts an unvisited entry into the current index; with
     // keys 3, 5, 3 and id 3 it removes index 2, keeps 5, then removes index 0, leaving only 5.
     for (int i = mSelectedShippers.size() - 1; i >= 0; i--) {
         if (mSelectedShippers.get(i).getPrimaryKey() == shipperId) mSelectedShippers.remove(i);
     }
 }

 public void setFromDate(long fromDate) { mFromDate = fromDate; }
 public native void setShipperId(long shipperId);
 public void setStatusId(long statusId) { mStatusId = statusId; }
 public void setToDate(long toDate) { mToDate = toDate; }
 public void setStatusName(String statusName) { mStatusName = statusName; }
 public native void setSelectedShippers(ApiShipper[] shippers);
 public void setViewFilterType(ViewFilterType viewFilterType) { mViewFilterType = viewFilterType != null ? viewFilterType : ViewFilterType.NONE; }


 // Getter & Setter

    private void setNativeObject(long self) {
        mNativeObject = self;
        initializeMember();
    }

    private long getNativeObject() {
        return mNativeObject;
    }

	private long createNativeObject() {
        return 0;
    }
    private void initializeMember() {
    }

    public void deleteNativeObject() {
    }
    @Override
    protected void finalize() throws Throwable {
 		deleteNativeObject();
        mNativeObject = 0;
        super.finalize();
    }
}

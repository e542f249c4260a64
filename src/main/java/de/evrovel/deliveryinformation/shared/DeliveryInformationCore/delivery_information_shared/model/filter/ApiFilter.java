package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.filter;

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.filter.ViewFilterType.ViewFilterType;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.shipper.ApiShipper;

@SuppressWarnings({"all", "unchecked"})
public class ApiFilter {
	// Handle to the native filter. A value of 0 means no handle is held, as after finalize.
	private long mNativeObject = 0;

    // Creates the native side first, so initializeMember runs after the handle is set.
    public ApiFilter() {
        mNativeObject = createNativeObject();
        initializeMember();
    }

 // State
 public native long getFromDate();
 public native long getShipperId();
 public native long getStatusId();
 public native long getToDate();
 public native String getStatusName();
 public native ApiShipper[] getSelectedShippers();
 public native ViewFilterType getViewFilterType();

 // Actions
 public native void addSelectedShipper(ApiShipper shipper);
 public native void clearSelectedShippers();
 // Removal goes by shipper id, while adding takes the whole ApiShipper.
 public native void removeSelectedShipper(long shipperId);

 public native void setFromDate(long fromDate);
 public native void setShipperId(long shipperId);
 public native void setStatusId(long statusId);
 public native void setToDate(long toDate);
 public native void setStatusName(String statusName);
 public native void setSelectedShippers(ApiShipper[] shippers);
 public native void setViewFilterType(ViewFilterType viewFilterType);


 // Getter & Setter

    private void setNativeObject(long self) {
        mNativeObject = self;
        initializeMember();
    }

    private long getNativeObject() {
        return mNativeObject;
    }

	private native long createNativeObject();
    private void initializeMember() {
    }

    static {
        // Same load order as DeliveryInformationAppManager. Whichever class initializes first does
        // the loading.
        System.loadLibrary("c++_shared");
        System.loadLibrary("Http");
        System.loadLibrary("LDFrameworksUtilsShared");
        System.loadLibrary("LDUtilsCpp");
        System.loadLibrary("LdHttpWrapper");
        System.loadLibrary("DeliveryInformationShared");
    }

    public native void deleteNativeObject();
    @Override
    protected void finalize() throws Throwable {
 		// Frees the native filter while mNativeObject still holds its handle, then zeroes the
 		// handle.
 		deleteNativeObject();
        mNativeObject = 0;
        super.finalize();
    }
}

package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller;

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller_callbacks.FilterControllerCallbackInterface;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.filter.ApiFilter;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.filter.ViewFilterType.ViewFilterType;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.shipper.ApiShipper;

/**
 * The Java side holds only a native handle; every operation is a native call on the object that
 * handle addresses.
 */
public class FilterController
{
    /**
     * Native handle; 0 means no native object is attached, as after finalize.
     */
    private long mNativeObject = 0;

    static {
        // If any of these loads fails, class initialization throws and none of the native methods
        // can be used.
        System.loadLibrary("c++_shared");
        System.loadLibrary("Http");
        System.loadLibrary("LDFrameworksUtilsShared");
        System.loadLibrary("LDUtilsCpp");
        System.loadLibrary("LdHttpWrapper");
        System.loadLibrary("DeliveryInformationShared");
    }

    private native long createNativeObject();

    /**
     * Native code can reach private members through JNI by name, so renaming this or
     * getNativeObject breaks those lookups.
     */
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
		// initializeMember runs after every handle assignment, both here and in setNativeObject.
		mNativeObject = createNativeObject();
		initializeMember();
	}

	@Override
	protected void finalize() throws Throwable
	{
		// deleteNativeObject takes no argument, so the handle must still be in mNativeObject when
		// it runs; it is zeroed only afterwards.
		deleteNativeObject();
		mNativeObject = 0;
		super.finalize();
	}

	public native void removeShipper(long shipperId);
	public native void clearShippers();
	public native void selectShipper(long shipperId);
	public native void deselectShipper(long shipperId);
	public native ApiShipper[] getSelectedShippers();
	public native void setFilter(ApiFilter filter);
	public native void onClickCloseFilter();
	public native void onClickResetFilter();
	public native void setToDate(long toDate);
	public native long getToDate();
	public native void setFromDate(long fromDate);
	public native long getFromDate();
	public native void onClickSelectShippers();
	public native void onClickApplyFilter();
	public native long getViewFilterTypeCount();
	/**
	 * The row is a long index; getViewFilterTypeCount gives the number of rows.
	 */
	public native ViewFilterType getViewFilterTypeAtIndex(long row);
	public native long getViewFilterType();
	public native void setViewFilterType(long viewFilterType);
	public native long getStatusSectionCount();
	public native long getStatusCountInSection(long section);
	public native String getStatusSectionTitleAtIndex(long section);
	public native long getIdForStatusAtIndex(long section, long row);
	public native String getTitleForStatusAtIndex(long section, long row);
	public native void didSelectStatusInSectionWithRow(long section, long row);
	public native boolean initialSelectedStatus(long index);
    public native void setFilterControllerCallback(FilterControllerCallbackInterface filterControllerCallbackInterface);
    public native void resetFilterControllerCallback();
    public native boolean existsFilterControllerCallback();
    public native void deleteNativeObject();
}

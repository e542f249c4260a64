package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller;

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller_callbacks.OrderStateControllerCallbackInterface;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.image.ApiAttachment;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiOrder;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiStatusInformation;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.status.TextFieldConfiguration.TextFieldConfiguration;

/**
 * Java facade over a native order state object; the handle in mNativeObject is its only Java
 * state.
 */
public class OrderStateController
{
    private long mNativeObject = 0;

    static {
        // If any load fails, class initialization throws and every native method below is
        // unusable.
        System.loadLibrary("c++_shared");
        System.loadLibrary("Http");
        System.loadLibrary("LDFrameworksUtilsShared");
        System.loadLibrary("LDUtilsCpp");
        System.loadLibrary("LdHttpWrapper");
        System.loadLibrary("DeliveryInformationShared");
    }

    private native long createNativeObject();

    /**
     * Native code can reach private members by name through JNI; renaming them breaks those
     * lookups.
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

	public OrderStateController()
	{
		mNativeObject = createNativeObject();
		initializeMember();
	}

	@Override
	protected void finalize() throws Throwable
	{
		// deleteNativeObject takes no argument, so it must run while mNativeObject still holds the
		// handle.
		deleteNativeObject();
		mNativeObject = 0;
		super.finalize();
	}

	/**
	 * The count is an int while the row parameters are long; an int widens to long with no loss.
	 */
	public native int getStatusCount();
	public native String orderStatusNameAtIndex(long row);
	public native void selectStatusAtIndex(long row);
	public native void setComment(String comment);
	public native void setSignaturePath(String signaturePath);
	public native TextFieldConfiguration getCommentTextFieldConfiguration();
	public native void applyOrderStatusButtonTapped();
	public native void setApiOrder(long orderId);
	public native TextFieldConfiguration getDriverRealNameTextFieldConfiguration();
	public native TextFieldConfiguration getReceiverRealNameTextFieldConfiguration();
	public native void shouldShowOrderState(ApiStatusInformation statusInformation);
	public native void saveOrderState();
	public native void setDriverRealName(String name);
	public native void setReceiverRealName(String name);
	public native ApiOrder getApiOrder();
	public native ApiOrder getOldApiOrder();
	public native void addAttachment(String filePath, boolean isSignature);
	public native void removeAttachment(ApiAttachment apiAttachment);
    public native void setOrderStateControllerCallback(OrderStateControllerCallbackInterface orderStateControllerCallbackInterface);
    public native void resetOrderStateControllerCallback();
    public native boolean existsOrderStateControllerCallback();
    public native void deleteNativeObject();
}

/*
 * Keeps only the selected order id and reads the order from the store on each call. The signature
 * path, the attachments and whether the order is done all come from that current order. Tab and
 * action taps go to the callback, the actions with the stored id.
 */
package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller;

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller_callbacks.OrderDetailControllerCallbackInterface;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.DataStore;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.image.ApiAttachment;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiOrder;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiStatusInformation;

/**
 * The order detail screen: the selected order, its tabs and its actions.
 */
public class OrderDetailController
{
    private long mNativeObject = 0;

    private OrderDetailControllerCallbackInterface mCallback = null;
    /**
     * -1 until setSelectedApiOrderId.
     */
    private long mOrderId = -1;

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

	public OrderDetailController()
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

	public String getSignaturePath() {
		ApiStatusInformation status = getApiOrder().getApiStatusInformation();
		// "" rather than null when the order has no status information or no signature.
		return status != null && status.getSignature() != null ? status.getSignature().getPath() : "";
	}
	public void setSelectedApiOrderId(long orderId) { mOrderId = orderId; }
	public ApiOrder getApiOrder() {
		// Read from the store on every call, so the order is always the current one.
		ApiOrder order = DataStore.get().getOrder(mOrderId);
		// A missing order becomes an empty ApiOrder, so the getters here can chain calls on it
		// without a null check.
		return order != null ? order : new ApiOrder();
	}
	public ApiAttachment[] getAttachments() {
		ApiStatusInformation status = getApiOrder().getApiStatusInformation();
		// Null, not an empty array, when the order has no status information.
		return status != null ? status.getAttachments() : null;
	}
	public void showDetailTab() { if (mCallback != null) mCallback.shouldShowOrderTab(); }
	public void showShipmentTab() { if (mCallback != null) mCallback.shouldShowShipmentTab(); }
	public void showStateTab() { if (mCallback != null) mCallback.shouldShowDeliveryTab(); }
	/**
	 * Taken from the current order in the store, or false-ish defaults of an empty ApiOrder when
	 * it is missing.
	 */
	public boolean isFinalOrderState() { return getApiOrder().isDone(); }
	public native boolean orderHasOrderState();
	/**
	 * Passes the stored id even when the store no longer holds that order.
	 */
	public void onClickContact() { if (mCallback != null) mCallback.shouldShowContactDialog(mOrderId); }
	public void onClickNavigation() { if (mCallback != null) mCallback.shouldShowNavigationDialog(mOrderId); }
	public void onClickState() { if (mCallback != null) mCallback.shouldShowOrderStateController(mOrderId); }
	public native void shouldOpenFilterView();
    public void setOrderDetailControllerCallback(OrderDetailControllerCallbackInterface orderDetailControllerCallbackInterface) { mCallback = orderDetailControllerCallbackInterface; }
    public native void resetOrderDetailControllerCallback();
    public native boolean existsOrderDetailControllerCallback();
    public void deleteNativeObject() { }
}

/*
 * Holds only an order id. Each click reads that order from the store at that moment and passes its
 * receiver or sender to the callback, to call or to navigate to. With no callback a click does
 * nothing and the order is not read.
 */
package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller;

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller_callbacks.OrderActionControllerCallbackInterface;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.DataStore;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiOrder;

/**
 * Call and navigation actions on the sender or receiver of one order.
 */
public class OrderActionController
{
    private long mNativeObject = 0;

    private OrderActionControllerCallbackInterface mCallback = null;
    /**
     * -1 until setApiOrder; the store lookup then yields no order and getApiOrder falls back to an
     * empty one.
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

	public OrderActionController()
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

	public void onClickCallReceiver() { if (mCallback != null) mCallback.shouldCallParticipant(getApiOrder().getReceiver()); }
	public void onClickCallSender() { if (mCallback != null) mCallback.shouldCallParticipant(getApiOrder().getSender()); }
	public void onClickNavigateSender() { if (mCallback != null) mCallback.shouldNavigateToParticipant(getApiOrder().getSender()); }
	public void onClickNavigateReceiver() { if (mCallback != null) mCallback.shouldNavigateToParticipant(getApiOrder().getReceiver()); }
	public void setApiOrder(long orderId) { mOrderId = orderId; }
	/**
	 * Looked up anew on each call. An id missing from the store gives an empty ApiOrder, never
	 * null, so the participant passed is that object's default.
	 */
	public ApiOrder getApiOrder() {
		ApiOrder order = DataStore.get().getOrder(mOrderId);
		return order != null ? order : new ApiOrder();
	}
    public void setOrderActionControllerCallback(OrderActionControllerCallbackInterface orderActionControllerCallbackInterface) { mCallback = orderActionControllerCallbackInterface; }
    public native void resetOrderActionControllerCallback();
    public native boolean existsOrderActionControllerCallback();
    public void deleteNativeObject() { }
}

/*
 * Models one order: its shipper, tour, latest status, sender, receiver, optional cover address and
 * goods positions, plus flags, texts and dates. fromJson builds it from one backend order object
 * and takes the shipper, tour and status the caller has already resolved, so it does no lookups of
 * its own. The getters derive progress, station and key values from those fields. Orders are keyed
 * by primaryKey, which keeps a loading order and a station with the same order id apart.
 */
package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order;

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.position.ApiPosition;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.shipper.ApiShipper;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.tour.ApiTour;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiOrder {

	private long mNativeObject = 0;

	/**
	 * fromJson replaces this with the shipper passed in, as it is, even when that is null.
	 */
	private ApiShipper mShipper = new ApiShipper();
	private ApiStatusInformation mStatusInformation = null;
	private ApiTour mTour = null;
	private ApiOrderParticipant mSenderCoverAddress = null;
	private ApiOrderParticipant mSender = new ApiOrderParticipant();
	private ApiOrderParticipant mReceiver = new ApiOrderParticipant();
	private ApiPosition[] mPositions = new ApiPosition[0];
	/**
	 * mIsCurrentUserDriver starts true, so an order made by the constructor alone counts as the
	 * current user's; the other flags start false.
	 */
	private boolean mIsCurrentUserDriver = true, mIsLoadingOrder, mHasReadDriverChangeHint, mIsDangerousGoods;
	private boolean mIsCustomsDutyProducts, mIsServiceLiftDeliveryRequired, mIsDigitalPodEnabled;
	/**
	 * Strings start empty, and fromJson reads them through ApiOrderParticipant.string, so a
	 * missing or JSON-null value stays "" rather than becoming the text "null".
	 */
	private String mReferenceNumber = "", mTextType = "", mText = "", mTemperature = "", mTransportNotice = "";
	private String mCustomerOrderNumber = "", mTourNumber = "", mLogisticsProvider = "";
	/**
	 * Dates are 0 when their key is missing, since optLong falls back to 0.
	 */
	private long mOrderId, mTourDate, mCustomerOrderDate, mPickUpDateFrom, mPickUpDateTo, mDeliveryDateFrom, mDeliveryDateTo;

	/**
	 * The local key of a row: the same orderId may come as a loading order and as a station.
	 */
	public static long primaryKey(long orderId, boolean loadingOrder) {
		// Doubling the id and adding the flag gives each variant its own key: order 21 is 42 as a
		// station and 43 as a loading order. No two pairs share a key as long as the doubling does
		// not overflow.
		return orderId * 2 + (loadingOrder ? 1 : 0);
	} //primaryKey

	/**
	 * Builds an order of the backend's /orders answer with the objects the store resolved for it.
	 * An order without a driver id counts as the current user's (demo data).
	 */
	public static ApiOrder fromJson(JSONObject json, ApiShipper shipper, ApiTour tour, ApiStatusInformation statusInformation,
									boolean hasReadDriverChangeHint, String currentUserId) {
		ApiOrder order = new ApiOrder();
		order.mShipper = shipper;
		order.mTour = tour;
		order.mStatusInformation = statusInformation;
		order.mHasReadDriverChangeHint = hasReadDriverChangeHint;
		// Assigned even when the key is absent, because ApiOrderParticipant.fromJson returns null
		// for a null object. This is why getSenderCoverAddress can be null while getSender and
		// getReceiver cannot.
		order.mSenderCoverAddress = ApiOrderParticipant.fromJson(json.optJSONObject("senderCoverAddress"));
		// Sender and receiver are replaced only when their object is present; otherwise the
		// default empty participants stay.
		if (json.optJSONObject("sender") != null) {
			order.mSender = ApiOrderParticipant.fromJson(json.optJSONObject("sender"));
		}
		if (json.optJSONObject("receiver") != null) {
			order.mReceiver = ApiOrderParticipant.fromJson(json.optJSONObject("receiver"));
		}
		JSONArray positions = json.optJSONArray("positions");
		// A missing positions array gives a zero-length array, so the loop never touches positions
		// while it is null.
		order.mPositions = new ApiPosition[positions == null ? 0 : positions.length()];
		for (int i = 0; i < order.mPositions.length; i++) {
			order.mPositions[i] = ApiPosition.fromJson(positions.optJSONObject(i));
		}
		String driverId = ApiOrderParticipant.string(json, "driverId");
		// equals compares the whole id text, e.g. driverId "7" with currentUserId "8" gives false.
		// A null currentUserId matches only when driverId is empty.
		order.mIsCurrentUserDriver = driverId.isEmpty() || driverId.equals(currentUserId);
		// Each flag is false when its key is missing.
		order.mIsLoadingOrder = json.optBoolean("loadingOrder");
		order.mIsDangerousGoods = json.optBoolean("dangerousGoods");
		order.mIsCustomsDutyProducts = json.optBoolean("customsDutyProducts");
		order.mIsServiceLiftDeliveryRequired = json.optBoolean("serviceLiftDeliveryRequired");
		order.mIsDigitalPodEnabled = json.optBoolean("digitalPodEnabled");
		order.mReferenceNumber = ApiOrderParticipant.string(json, "referenceNumber");
		order.mTextType = ApiOrderParticipant.string(json, "textType");
		order.mText = ApiOrderParticipant.string(json, "text");
		order.mTemperature = ApiOrderParticipant.string(json, "temperature");
		order.mTransportNotice = ApiOrderParticipant.string(json, "transportNotice");
		order.mCustomerOrderNumber = ApiOrderParticipant.string(json, "customerOrderNumber");
		order.mTourNumber = ApiOrderParticipant.string(json, "tourNumber");
		order.mLogisticsProvider = ApiOrderParticipant.string(json, "logisticsProvider");
		// getPrimaryKey recomputes its key from this id and the loading flag on each call rather
		// than storing one.
		order.mOrderId = json.optLong("orderId");
		order.mTourDate = json.optLong("tourDate");
		order.mCustomerOrderDate = json.optLong("customerOrderDate");
		order.mPickUpDateFrom = json.optLong("pickUpDateFrom");
		order.mPickUpDateTo = json.optLong("pickUpDateTo");
		order.mDeliveryDateFrom = json.optLong("deliveryDateFrom");
		order.mDeliveryDateTo = json.optLong("deliveryDateTo");
		return order;
	} //fromJson

	public ApiOrder() {
		mNativeObject = createNativeObject();
		initializeMember();
	} //constructor

	private void setNativeObject(long nativeObject) {
		mNativeObject = nativeObject;
		initializeMember();
	} //setNativeObject

	private long getNativeObject() {
		return mNativeObject;
	} //getNativeObject

	@Override
	protected void finalize() throws Throwable {
		deleteNativeObject();
		mNativeObject = 0;
		super.finalize();
	} //finalize

	private long createNativeObject() { return 0; }
	private void initializeMember() {
	} //initializeMember


    public void deleteNativeObject() { }

		//member object
        public ApiShipper getShipper() { return mShipper; }
        /**
         * Of these object getters, getApiStatusInformation, getApiTour and getSenderCoverAddress may
         * return null.
         */
        public ApiStatusInformation getApiStatusInformation() { return mStatusInformation; }
        /**
         * Null when fromJson was given no tour, which also makes isStationOfTour false.
         */
        public ApiTour getApiTour() { return mTour; }
        public native void setApiTour(ApiTour value);
        public ApiOrderParticipant getSenderCoverAddress() { return mSenderCoverAddress; }
        public native void setApiOrderSenderCoverAddress(ApiOrderParticipant value);
        public ApiOrderParticipant getSender() { return mSender; }
        public ApiOrderParticipant getReceiver() { return mReceiver; }
        /**
         * Returns the stored array itself; for parsed orders it is empty rather than null.
         */
        public ApiPosition[] getPositions() { return mPositions; }
        
		//member bool
            public boolean isInProgress() { return mStatusInformation != null && !mStatusInformation.isFinal(); }
            public native boolean isInProgressFromCurrentUser();
            public native boolean isDoneFromCurrentUser();
            /**
             * isInProgress and isDone split on the status's final flag; with no status both are
             * false.
             */
            public boolean isDone() { return mStatusInformation != null && mStatusInformation.isFinal(); }
            public boolean isCurrentUserDriver() { return mIsCurrentUserDriver; }
            public boolean isLoadingOrder() { return mIsLoadingOrder; }
            public boolean hasReadDriverChangeHint() { return mHasReadDriverChangeHint; }
            public boolean isDangerousGoods() { return mIsDangerousGoods; }
            public boolean isCustomsDutyProducts() { return mIsCustomsDutyProducts; }
            public boolean isServiceLiftDeliveryRequired() { return mIsServiceLiftDeliveryRequired; }
            public boolean isDigitalPodEnabled() { return mIsDigitalPodEnabled; }
            /**
             * A station needs a tour and must not be a loading order, so a loading order on a tour
             * is not a station.
             */
            public boolean isStationOfTour() { return mTour != null && !mIsLoadingOrder; }
        
		//member string
            public String getReferenceNumber() { return mReferenceNumber; }
            public String getTextType() { return mTextType; }
            public String getText() { return mText; }
            public String getTemperature() { return mTemperature; }
            public String getTransportNotice() { return mTransportNotice; }
            public String getCustomerOrderNumber() { return mCustomerOrderNumber; }
            public String getTourNumber() { return mTourNumber; }
            public String getLogisticsProvider() { return mLogisticsProvider; }
        
		//member long
            public long getPrimaryKey() { return primaryKey(mOrderId, mIsLoadingOrder); }
            public long getOrderId() { return mOrderId; }
            /**
             * Dates are epoch seconds.
             */
            public long getTourDate() { return mTourDate; }
            public long getCustomerOrderDate() { return mCustomerOrderDate; }
            public long getPickUpDateFrom() { return mPickUpDateFrom; }
            public long getPickDateTo() { return mPickUpDateTo; }
            public long getDeliveryDateFrom() { return mDeliveryDateFrom; }
            public long getDeliveryTo() { return mDeliveryDateTo; }
            public native long getCurrentUserIsDriverSinceDate();
        
		//member int
            public native int getTourStationNumber();
            public native int getTourStationTotal();
        
};//class

package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order;

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.position.ApiPosition;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.shipper.ApiShipper;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.tour.ApiTour;

public class ApiOrder {

	static {
		// Same load sequence as the other model classes, c++_shared first and
		// DeliveryInformationShared last; loading a library that is already loaded has no effect,
		// so whichever class initializes first loads them all.
		System.loadLibrary("c++_shared");
		System.loadLibrary("Http" );
		System.loadLibrary("LDFrameworksUtilsShared");
		System.loadLibrary("LDUtilsCpp"				);
		System.loadLibrary("LdHttpWrapper"			);
		System.loadLibrary("DeliveryInformationShared");
	} //static

	/**
	 * Holds the native order handle; 0 until createNativeObject returns.
	 */
	private long mNativeObject = 0;

	public ApiOrder() {
		// The handle is stored before initializeMember runs, so that hook always sees the new
		// object.
		mNativeObject = createNativeObject();
		initializeMember();
	} //constructor

	/**
	 * Adopts an existing handle instead of allocating one, then runs the same hook as the
	 * constructor.
	 */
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

	private native long createNativeObject();
	private void initializeMember() {
	} //initializeMember


    public native void deleteNativeObject();

		//member object
        public native ApiShipper getShipper();
        /**
         * These object getters are native; whether any of them may return null is decided by the
         * native library.
         */
        public native ApiStatusInformation getApiStatusInformation();
        public native ApiTour getApiTour();
        public native void setApiTour(ApiTour value);
        public native ApiOrderParticipant getSenderCoverAddress();
        public native void setApiOrderSenderCoverAddress(ApiOrderParticipant value);
        public native ApiOrderParticipant getSender();
        public native ApiOrderParticipant getReceiver();
        public native ApiPosition[] getPositions();
        
		//member bool
            public native boolean isInProgress();
            public native boolean isInProgressFromCurrentUser();
            public native boolean isDoneFromCurrentUser();
            public native boolean isDone();
            public native boolean isCurrentUserDriver();
            public native boolean isLoadingOrder();
            public native boolean hasReadDriverChangeHint();
            public native boolean isDangerousGoods();
            public native boolean isCustomsDutyProducts();
            public native boolean isServiceLiftDeliveryRequired();
            public native boolean isDigitalPodEnabled();
            public native boolean isStationOfTour();
        
		//member string
            public native String getReferenceNumber();
            public native String getTextType();
            public native String getText();
            public native String getTemperature();
            public native String getTransportNotice();
            public native String getCustomerOrderNumber();
            public native String getTourNumber();
            public native String getLogisticsProvider();
        
		//member long
            public native long getPrimaryKey();
            public native long getOrderId();
            /**
             * Dates are plain long values; their unit and epoch come from the native library.
             */
            public native long getTourDate();
            public native long getCustomerOrderDate();
            public native long getPickUpDateFrom();
            public native long getPickDateTo();
            public native long getDeliveryDateFrom();
            public native long getDeliveryTo();
            public native long getCurrentUserIsDriverSinceDate();
        
		//member int
            public native int getTourStationNumber();
            public native int getTourStationTotal();
        
};//class

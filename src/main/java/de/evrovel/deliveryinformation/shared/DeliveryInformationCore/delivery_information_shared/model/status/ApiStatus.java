/*
 * Describes one status definition from the backend's status list. It records the status's id,
 * transport company id and key, whether it needs a signature, whether it is final, whether it may
 * be used on loading orders, whether it is disabled, and how three text fields are configured.
 * fromJson reads one entry and converts each text field setting with TextFieldConfiguration.parse.
 * The getters return what fromJson read, or the field defaults for an object made by the
 * constructor alone.
 */
package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.status;

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.status.TextFieldConfiguration.TextFieldConfiguration;

import org.json.JSONObject;

public class ApiStatus {

	private long mNativeObject = 0;

	private long mId;
	private long mTransportCompanyId;
	private String mStatusKey = "";
	private boolean mIsSignatureRequired;
	private boolean mIsFinal;
	private boolean mIsAvailableInLoadingOrder;
	private boolean mIsDisabled;
	/**
	 * VISIBLE holds only until fromJson, which replaces all three configurations with whatever
	 * parse returns.
	 */
	private TextFieldConfiguration mCommentConfiguration = TextFieldConfiguration.VISIBLE;
	private TextFieldConfiguration mDriverRealNameConfiguration = TextFieldConfiguration.VISIBLE;
	private TextFieldConfiguration mReceiverRealNameConfiguration = TextFieldConfiguration.VISIBLE;

	/**
	 * One entry of GET /statuses.
	 */
	public static ApiStatus fromJson(JSONObject json) {
		ApiStatus status = new ApiStatus();
		// Missing numbers read as 0 and missing flags as false, so an entry without "disabled"
		// reports false from getIsDisabled.
		status.mId = json.optLong("id");
		status.mTransportCompanyId = json.optLong("transportCompanyId");
		status.mStatusKey = json.optString("statusKey");
		status.mIsSignatureRequired = json.optBoolean("signatureRequired");
		status.mIsFinal = json.optBoolean("final");
		// Defaults to false, so a status counts as unavailable on loading orders unless the entry
		// sets this flag.
		status.mIsAvailableInLoadingOrder = json.optBoolean("availableInLoadingOrder");
		status.mIsDisabled = json.optBoolean("disabled");
		// Each setting is read as text, and a missing key passes "" to parse, so parse decides
		// what an absent setting becomes.
		status.mCommentConfiguration = TextFieldConfiguration.parse(json.optString("commentConfiguration"));
		status.mDriverRealNameConfiguration = TextFieldConfiguration.parse(json.optString("driverRealNameConfiguration"));
		status.mReceiverRealNameConfiguration = TextFieldConfiguration.parse(json.optString("receiverRealNameConfiguration"));
		return status;
	} //fromJson

	public ApiStatus() {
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

	private long createNativeObject() {
		return 0;
	} //createNativeObject
	private void initializeMember() {
	} //initializeMember


    public void deleteNativeObject() {
    }

			/// Member functions
		//member object
            public TextFieldConfiguration getCommentTextFieldConfiguration() { return mCommentConfiguration; }
	    	/**
	    	 * Each of the three text fields has its own configuration, with its own getter and
	    	 * setter pair.
	    	 */
	    	public native void setCommentTextFieldConfiguration(TextFieldConfiguration value);
            public TextFieldConfiguration getReceiverRealNameTextFieldConfiguration() { return mReceiverRealNameConfiguration; }
	    	public native void setReceiverRealNameTextFieldConfiguration(TextFieldConfiguration value);
            public TextFieldConfiguration getDriverRealNameTextFieldConfiguration() { return mDriverRealNameConfiguration; }
	    	public native void setDriverRealNameTextFieldConfiguration(TextFieldConfiguration value);
        
		//member long
            public long getId() { return mId; }
	    	public native void setId(long value);
            /**
             * Like the other getters, this returns the field fromJson read, or 0 when the entry
             * had none.
             */
            public long getTransportCompanyId() { return mTransportCompanyId; }
	    	public native void setTransportCompanyId(long value);
        
		//member string
            public String getStatusKey() { return mStatusKey; }
	    	public native void setStatusKey(String value);
            public native String getName();
	    	public native void setName(String value);
        
		//member bool
            public boolean getIsSignatureRequired() { return mIsSignatureRequired; }
	    	public native void setIsSignatureRequired(boolean value);
            /**
             * False unless the entry's "final" key is true.
             */
            public boolean getIsFinal() { return mIsFinal; }
	    	public native void setIsFinal(boolean value);
            public boolean getIsAvailableInLoadingOrder() { return mIsAvailableInLoadingOrder; }
	    	public native void setIsAvailableInLoadingOrder(boolean value);
            public boolean getIsDisabled() { return mIsDisabled; }
	    	public native void setIsDisabled(boolean value);
        
};//class

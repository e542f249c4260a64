/*
 * Holds a shipper's id and name, which fromJson reads from one backend shipper object.
 */
package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.shipper;

import org.json.JSONObject;

public class ApiShipper {

	private long mNativeObject = 0;

	/**
	 * A shipper made by the constructor alone keeps id 0 and an empty name, and ApiOrder starts
	 * with such a default.
	 */
	private long mPrimaryKey = 0;
	private String mShipperName = "";

	/**
	 * Reads a shipper of the backend's /shippers answer ({"id", "name"}).
	 */
	public static ApiShipper fromJson(JSONObject json) {
		ApiShipper shipper = new ApiShipper();
		// A missing id gives 0 and a missing name gives "", so neither field is ever null.
		shipper.mPrimaryKey = json.optLong("id");
		shipper.mShipperName = json.optString("name");
		return shipper;
	} //fromJson

	public ApiShipper() {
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

			/// Member functions
		//member long
            public long getPrimaryKey() { return mPrimaryKey; }
        
		//member string
            public String getShipperName() { return mShipperName; }
        
};//class

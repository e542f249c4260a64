/*
 * Holds one goods position of an order: packaging text and notice, packaging ids, dimensions,
 * piece count and weights. fromJson reads one backend position object, with missing numbers as 0
 * and missing strings as "".
 */
package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.position;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiPosition {

	private long mNativeObject = 0;

	private String mPackaging = "";
	private String mPackagingNotice = "";
	/**
	 * Never null after the constructor or fromJson; no ids means a zero-length array.
	 */
	private String[] mPackagingIds = new String[0];
	private int mWidth, mHeight, mLength, mCount, mWeight, mNetWeight;

	/**
	 * Reads a position of an order as the backend sends it.
	 */
	public static ApiPosition fromJson(JSONObject json) {
		ApiPosition position = new ApiPosition();
		position.mPackaging = json.optString("packaging");
		position.mPackagingNotice = json.optString("packagingNotice");
		JSONArray ids = json.optJSONArray("packagingIds");
		// The array matches the JSON list, e.g. ["A1","A2"] gives two ids, and a missing or
		// non-array value gives none.
		position.mPackagingIds = new String[ids == null ? 0 : ids.length()];
		for (int i = 0; i < position.mPackagingIds.length; i++) {
			// optString turns non-string items into text, e.g. the number 7 becomes "7".
			position.mPackagingIds[i] = ids.optString(i);
		}
		// optInt gives 0 for a missing key and drops fractions, so a width of 12.9 reads as 12.
		position.mWidth = json.optInt("width");
		position.mHeight = json.optInt("height");
		position.mLength = json.optInt("length");
		position.mCount = json.optInt("count");
		position.mWeight = json.optInt("weight");
		position.mNetWeight = json.optInt("netWeight");
		return position;
	} //fromJson

	public ApiPosition() {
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
		//member string
            public String getPackaging() { return mPackaging; }
            public String getPackagingNotice() { return mPackagingNotice; }
            /**
             * Returns the stored array itself, so a change made by the caller shows in this
             * position.
             */
            public String[] getPackagingIds() { return mPackagingIds; }
        
		//member long
            public native long getPrimaryKey();
        
		//member int
            public int getWidth() { return mWidth; }
            /**
             * Width, height and the other sizes and weights are ints in the backend's units.
             */
            public int getHeight() { return mHeight; }
            public int getLength() { return mLength; }
            public int getCount() { return mCount; }
            public int getWeight() { return mWeight; }
            public int getNetWeight() { return mNetWeight; }
        
};//class

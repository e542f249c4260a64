/*
 * Holds one address party of an order, such as a sender, receiver or cover address, as plain
 * strings. fromJson reads every field through the string helper, which ApiOrder also uses, so
 * absent or JSON-null values become empty strings. The contact name and the postcode-city line are
 * built on demand from the stored parts.
 */
package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order;

import org.json.JSONObject;

public class ApiOrderParticipant {

	private long mNativeObject = 0;

	/**
	 * All fields start as "", so a participant made by the constructor alone shows blanks rather
	 * than null.
	 */
	private String mName = "", mContactPersonFirstName = "", mContactPersonLastName = "", mPhone = "", mStreet = "";
	private String mCity = "", mPostcode = "", mCountry = "", mGln = "", mAddressSupplement = "", mCitySupplement = "";

	/**
	 * Reads a sender, receiver or cover address as the backend sends it; null gives null.
	 */
	public static ApiOrderParticipant fromJson(JSONObject json) {
		// Returning null rather than an empty participant lets ApiOrder keep a missing cover
		// address as null.
		if (json == null) {
			return null;
		}
		ApiOrderParticipant participant = new ApiOrderParticipant();
		// A key spelled differently from the backend's field reads as "", with no error.
		participant.mName = string(json, "name");
		participant.mContactPersonFirstName = string(json, "contactPersonFirstName");
		participant.mContactPersonLastName = string(json, "contactPersonLastName");
		participant.mPhone = string(json, "phone");
		participant.mStreet = string(json, "street");
		participant.mCity = string(json, "city");
		participant.mPostcode = string(json, "postcode");
		participant.mCountry = string(json, "country");
		participant.mGln = string(json, "gln");
		participant.mAddressSupplement = string(json, "addressSupplement");
		participant.mCitySupplement = string(json, "citySupplement");
		return participant;
	} //fromJson

	/**
	 * optString gives "null" for a JSON null; the app shows these strings as they are.
	 */
	static String string(JSONObject json, String name) {
		// isNull is true for a missing key as well as for a JSON null, and both give "". Any other
		// value becomes text, e.g. the number 42 gives "42".
		return json.isNull(name) ? "" : json.optString(name);
	} //string

	public ApiOrderParticipant() {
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
            public native long getId();
        
		//member string
            public String getName() { return mName; }
            /**
             * This class has no setters; the values come from fromJson.
             */
            public String getContactPersonName() { return (mContactPersonFirstName + " " + mContactPersonLastName).trim(); }
            public native String getContactPersonFirstName();
            public native String getContactPersonLastName();
            /**
             * Like the contact name, the parts are joined by one space and trimmed. Postcode
             * "12345" with city "Town" gives "12345 Town", and with an empty city it gives just
             * "12345".
             */
            public String getFormattedAddressLine() { return (mPostcode + " " + mCity).trim(); }
            public native String getNavigationAddress();
            public String getPhone() { return mPhone; }
            public String getStreet() { return mStreet; }
            public String getCity() { return mCity; }
            public String getPostcode() { return mPostcode; }
            public String getCountry() { return mCountry; }
            public String getGln() { return mGln; }
            public String getAddressSupplement() { return mAddressSupplement; }
            public String getCitySupplement() { return mCitySupplement; }
        
};//class

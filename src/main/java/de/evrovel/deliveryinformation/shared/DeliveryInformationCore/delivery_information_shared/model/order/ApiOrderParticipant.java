package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order;

public class ApiOrderParticipant {

	static {
		// Loaded in the same order as every other model class, before any native method of this
		// class is called.
		System.loadLibrary("c++_shared");
		System.loadLibrary("Http" );
		System.loadLibrary("LDFrameworksUtilsShared");
		System.loadLibrary("LDUtilsCpp"				);
		System.loadLibrary("LdHttpWrapper"			);
		System.loadLibrary("DeliveryInformationShared");
	} //static

	/**
	 * Native participant handle, 0 when no object is attached.
	 */
	private long mNativeObject = 0;

	public ApiOrderParticipant() {
		mNativeObject = createNativeObject();
		initializeMember();
	} //constructor

	/**
	 * Adopts an existing native handle in place of a freshly created one.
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
		// Releases the native participant before the handle is zeroed and the superclass finalizer
		// runs.
		deleteNativeObject();
		mNativeObject = 0;
		super.finalize();
	} //finalize

	private native long createNativeObject();
	private void initializeMember() {
	} //initializeMember


    public native void deleteNativeObject();

			/// Member functions
		//member long
            public native long getId();
        
		//member string
            public native String getName();
            /**
             * This class has no setters; every value, this name included, is read through a native
             * getter.
             */
            public native String getContactPersonName();
            public native String getContactPersonFirstName();
            public native String getContactPersonLastName();
            public native String getFormattedAddressLine();
            public native String getNavigationAddress();
            public native String getPhone();
            public native String getStreet();
            public native String getCity();
            public native String getPostcode();
            public native String getCountry();
            public native String getGln();
            public native String getAddressSupplement();
            public native String getCitySupplement();
        
};//class

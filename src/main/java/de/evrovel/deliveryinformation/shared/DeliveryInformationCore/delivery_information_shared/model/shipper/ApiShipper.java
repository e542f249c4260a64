package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.shipper;

public class ApiShipper {

	static {
		// Loads the shared native libraries once, before any native method of this class is used.
		System.loadLibrary("c++_shared");
		System.loadLibrary("Http" );
		System.loadLibrary("LDFrameworksUtilsShared");
		System.loadLibrary("LDUtilsCpp"				);
		System.loadLibrary("LdHttpWrapper"			);
		System.loadLibrary("DeliveryInformationShared");
	} //static

	/**
	 * Native shipper handle; 0 means none.
	 */
	private long mNativeObject = 0;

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
		// Frees the native shipper; the handle is cleared right after.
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
            public native long getPrimaryKey();
        
		//member string
            public native String getShipperName();
        
};//class

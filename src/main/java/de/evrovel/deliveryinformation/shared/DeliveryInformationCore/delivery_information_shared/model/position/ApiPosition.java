package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.position;

public class ApiPosition {

	static {
		// Same library sequence as the other wrappers, with DeliveryInformationShared loaded after
		// the libraries listed before it.
		System.loadLibrary("c++_shared");
		System.loadLibrary("Http" );
		System.loadLibrary("LDFrameworksUtilsShared");
		System.loadLibrary("LDUtilsCpp"				);
		System.loadLibrary("LdHttpWrapper"			);
		System.loadLibrary("DeliveryInformationShared");
	} //static

	/**
	 * Native position handle, 0 until the constructor stores the created object.
	 */
	private long mNativeObject = 0;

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
		// Releases the native position when the wrapper is collected.
		deleteNativeObject();
		mNativeObject = 0;
		super.finalize();
	} //finalize

	private native long createNativeObject();
	private void initializeMember() {
	} //initializeMember


    public native void deleteNativeObject();

			/// Member functions
		//member string
            public native String getPackaging();
            public native String getPackagingNotice();
            /**
             * Returns an array of packaging ids, next to the single packaging string above.
             */
            public native String[] getPackagingIds();
        
		//member long
            public native long getPrimaryKey();
        
		//member int
            public native int getWidth();
            /**
             * Width, height and the other sizes and weights are ints whose units come from the
             * native library.
             */
            public native int getHeight();
            public native int getLength();
            public native int getCount();
            public native int getWeight();
            public native int getNetWeight();
        
};//class

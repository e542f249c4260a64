package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.image;

public class ApiAttachment {

	static {
		// Runs once when the class is initialized, so the native methods below are bound before
		// any instance exists; a failed load leaves the class unusable.
		System.loadLibrary("c++_shared");
		System.loadLibrary("Http" );
		System.loadLibrary("LDFrameworksUtilsShared");
		System.loadLibrary("LDUtilsCpp"				);
		System.loadLibrary("LdHttpWrapper"			);
		System.loadLibrary("DeliveryInformationShared");
	} //static

	/**
	 * Handle of the native counterpart; 0 means no object, as before construction and after
	 * finalize.
	 */
	private long mNativeObject = 0;

	public ApiAttachment() {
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
		// Frees the native object when the wrapper is collected; the handle is cleared afterwards.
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
            public native String getSize();
            public native String getTitle();
            public native String getTmpPath();
            public native String getTmpPathSize();
            public native String getPath();
            public native void setTmpPath(String value);
	    	public native void setPath(String value);
        
		//member bool
            public native boolean getIsCmrAttachment();
	    	public native void setIsCmrAttachment(boolean value);
        
		//member long
            public native long getIdent();
	    	public native long getLocalIdent();
	    	public native void setLocalIdent(long value);
        
};//class

package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.status;

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.status.TextFieldConfiguration.TextFieldConfiguration;

public class ApiStatus {

	static {
		// Library loading follows the shared order used by all model wrappers.
		System.loadLibrary("c++_shared");
		System.loadLibrary("Http" );
		System.loadLibrary("LDFrameworksUtilsShared");
		System.loadLibrary("LDUtilsCpp"				);
		System.loadLibrary("LdHttpWrapper"			);
		System.loadLibrary("DeliveryInformationShared");
	} //static

	/**
	 * Native status handle, 0 before creation and after finalize.
	 */
	private long mNativeObject = 0;

	public ApiStatus() {
		mNativeObject = createNativeObject();
		initializeMember();
	} //constructor

	/**
	 * Takes over an existing native handle and runs initializeMember again.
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
		// The native status object is freed here when the wrapper is collected.
		deleteNativeObject();
		mNativeObject = 0;
		super.finalize();
	} //finalize

	private native long createNativeObject();
	private void initializeMember() {
	} //initializeMember


    public native void deleteNativeObject();

			/// Member functions
		//member object
            public native TextFieldConfiguration getCommentTextFieldConfiguration();
	    	/**
	    	 * Each of the three text fields has its own configuration, with its own native getter
	    	 * and setter pair.
	    	 */
	    	public native void setCommentTextFieldConfiguration(TextFieldConfiguration value);
            public native TextFieldConfiguration getReceiverRealNameTextFieldConfiguration();
	    	public native void setReceiverRealNameTextFieldConfiguration(TextFieldConfiguration value);
            public native TextFieldConfiguration getDriverRealNameTextFieldConfiguration();
	    	public native void setDriverRealNameTextFieldConfiguration(TextFieldConfiguration value);
        
		//member long
            public native long getId();
	    	/**
	    	 * Unlike the order wrappers, this class has a native setter for every field, including
	    	 * the id.
	    	 */
	    	public native void setId(long value);
            public native long getTransportCompanyId();
	    	public native void setTransportCompanyId(long value);
        
		//member string
            public native String getStatusKey();
	    	public native void setStatusKey(String value);
            public native String getName();
	    	public native void setName(String value);
        
		//member bool
            public native boolean getIsSignatureRequired();
	    	public native void setIsSignatureRequired(boolean value);
            public native boolean getIsFinal();
	    	public native void setIsFinal(boolean value);
            public native boolean getIsAvailableInLoadingOrder();
	    	public native void setIsAvailableInLoadingOrder(boolean value);
            public native boolean getIsDisabled();
	    	public native void setIsDisabled(boolean value);
        
};//class

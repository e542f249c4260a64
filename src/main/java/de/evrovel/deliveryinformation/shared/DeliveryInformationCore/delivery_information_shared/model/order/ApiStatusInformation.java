package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order;

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.image.ApiAttachment;

public class ApiStatusInformation {

	static {
		// The static load runs before the first instance is created, binding every native method
		// of this class.
		System.loadLibrary("c++_shared");
		System.loadLibrary("Http" );
		System.loadLibrary("LDFrameworksUtilsShared");
		System.loadLibrary("LDUtilsCpp"				);
		System.loadLibrary("LdHttpWrapper"			);
		System.loadLibrary("DeliveryInformationShared");
	} //static

	/**
	 * Handle of the native status entry; 0 before creation and after finalize.
	 */
	private long mNativeObject = 0;

	public ApiStatusInformation() {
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
		// Frees the native object once the wrapper has been collected.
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
            public native ApiAttachment getSignature();
	    	/**
	    	 * Signature and attachments have add methods but no remove or replace counterparts in
	    	 * this class.
	    	 */
	    	public native void addSignature(ApiAttachment signature);
            public native ApiAttachment[] getAttachments();
	    	public native void addApiAttachment(ApiAttachment apiAttachment);
        
		//member string
            public native String getStatusName();
            public native String getOrderStateComment();
        
		//member bool
            public native boolean isCurrentUserAuthor();
            public native boolean isFinal();
        
		//member long
            public native long getPrimaryKey();
            /**
             * Dates here are long values whose unit is set by the native library.
             */
            public native long getCreatedDate();
            public native long getDate();
        
};//class

package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller;

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller_callbacks.LoginControllerCallbackInterface;

/**
 * Wraps a native login object; the Java side keeps nothing but its handle.
 */
public class LoginController
{
    private long mNativeObject = 0;

    static {
        // Any failed load aborts class initialization, and no native call below will link.
        System.loadLibrary("c++_shared");
        System.loadLibrary("Http");
        System.loadLibrary("LDFrameworksUtilsShared");
        System.loadLibrary("LDUtilsCpp");
        System.loadLibrary("LdHttpWrapper");
        System.loadLibrary("DeliveryInformationShared");
    }

    private native long createNativeObject();

    /**
     * Private members can still be looked up by name from JNI code, so renaming them breaks those
     * lookups.
     */
    private void setNativeObject(long nativeObject)
    {
        mNativeObject = nativeObject;
        initializeMember();
    }

    private void initializeMember()
    {

    }

    private long getNativeObject()
    {
        return mNativeObject;
    }

	public LoginController()
	{
		mNativeObject = createNativeObject();
		initializeMember();
	}

	@Override
	protected void finalize() throws Throwable
	{
		// Frees the native object first and clears the handle second, because the delete call
		// reads no parameter.
		deleteNativeObject();
		mNativeObject = 0;
		super.finalize();
	}

	public native void initialize();
	public native String getRedirectUri();
	public native void login(String authorizationCode);
    public native void setLoginControllerCallback(LoginControllerCallbackInterface loginControllerCallbackInterface);
    public native void resetLoginControllerCallback();
    public native boolean existsLoginControllerCallback();
    public native void deleteNativeObject();
}

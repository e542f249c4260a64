package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.microframework.activity;

import android.app.Application;

public class DeliveryInformationSharedXPActivity extends XPActivity {

private static DeliveryInformationSharedXPActivity sInstance = null;
private boolean mIsInitialized = false;

static {
System.loadLibrary( "c++_shared" );
System.loadLibrary( "Http" );
System.loadLibrary( "LDFrameworksUtilsShared" );
System.loadLibrary( "LDUtilsCpp" );
System.loadLibrary( "LdHttpWrapper" );
System.loadLibrary( "DeliveryInformationShared" );
}

/**
 * Lazily created on the first call, so one instance serves the whole process.
 */
public static DeliveryInformationSharedXPActivity getInstance() {
if( sInstance == null ) {
sInstance = new DeliveryInformationSharedXPActivity();
}

return sInstance;
}

private DeliveryInformationSharedXPActivity() {}

@Override
public void doInitialize( Application app ) {
// The flag is set first, so repeated calls do nothing. Folder paths reach native code before
// setUpAssets, which asks native code for the asset path.
if( !mIsInitialized ) {
mIsInitialized = true;
registerActivityListenerN();
initializeFolders( app );
setFrameworkName( "deliveryinformationshared" );
setUpAssets( app );
prepareInitialization();
super.doInitialize( app );
}
}

private native void registerActivityListenerN();
}

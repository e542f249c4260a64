/*
 * Process-wide single instance of the shared framework activity that runs the base setup steps
 * once and hooks the application context into CoreEnvironment. Its own flag turns later
 * doInitialize calls into no-ops, so the base class's XPActivityInitializeException for a repeated
 * call is not reached through this class.
 */
package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.microframework.activity;

import android.app.Application;

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.CoreEnvironment;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.microframework.activity.listener.ActivityListener;

public class DeliveryInformationSharedXPActivity extends XPActivity {

/**
 * Created lazily on the first getInstance call, without locking.
 */
private static DeliveryInformationSharedXPActivity sInstance = null;
private boolean mIsInitialized = false;

public static DeliveryInformationSharedXPActivity getInstance() {
if( sInstance == null ) {
sInstance = new DeliveryInformationSharedXPActivity();
}

return sInstance;
}

private DeliveryInformationSharedXPActivity() {}

@Override
public void doInitialize( Application app ) {
if( !mIsInitialized ) {
mIsInitialized = true;
// The listener must be set before super.doInitialize, because the base class only calls the
// listener that is set at that moment.
registerActivityListenerN();
initializeFolders( app );
setFrameworkName( "deliveryinformationshared" );
setUpAssets( app );
prepareInitialization();
super.doInitialize( app );
}
}

private void registerActivityListenerN() {
// The core's environment needs the application context before any controller runs.
setActivityListener( new ActivityListener() {
@Override
public void prepareInitialization() {
}

@Override
public void doInitialization( Application application ) {
CoreEnvironment.appContext = application.getApplicationContext();
}
} );
}
}

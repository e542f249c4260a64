/*
 * Bootstraps the shared core on Android. It writes the app folders, framework name, app identifier
 * and log level into CoreEnvironment, copies the bundled assets to the asset path, loads the
 * DataStore and then receives activity lifecycle callbacks. The shared subclass calls
 * initializeFolders, setFrameworkName, setUpAssets and prepareInitialization, then doInitialize,
 * which may succeed only once and registers this object with the application. An optional
 * ActivityListener is called from prepareInitialization and doInitialize so subclasses can add
 * their own setup. Per-step flags make prepareInitialization and initializeFolders repeatable
 * without effect, while a repeated doInitialize throws.
 */
package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.microframework.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.CoreEnvironment;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.DataStore;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.microframework.activity.listener.ActivityListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public abstract class XPActivity implements Application.ActivityLifecycleCallbacks {
private static final String LOG_TAG = "XPActivity";

/**
 * Set only at the end of doInitialize, so a call that throws earlier leaves it false and can be
 * repeated.
 */
private boolean mIsInitialized = false;
private boolean mAreFolderInitialized = false;
private boolean mIsPrepareInitialized = false;
private ActivityListener mActivityListener = null;

/**
 * Runs the native preparation and the listener's prepareInitialization at most once; later calls
 * only log.
 */
protected void prepareInitialization() {
Log.i( LOG_TAG,  "prepareInitialization will be called" );
if ( !mIsPrepareInitialized ) {
prepareInitializationN();
if (  mActivityListener != null ) {
mActivityListener.prepareInitialization();
}

mIsPrepareInitialized = true;
}
}

protected void doInitialize( Application app ) {
Log.i( LOG_TAG,  "doInitialize will be called" );
if ( mIsInitialized ) {
Log.e( LOG_TAG,  "doInitialize was already called" );
throw new XPActivityInitializeException( "doInitialize was already called" );
}

// Order of steps: the DataStore load, then the listener callback, then the package name as app
// identifier, then registration for lifecycle callbacks.
doInitializeN();
if ( mActivityListener != null ) {
mActivityListener.doInitialization( app );
}

setAppIdentifierN( app.getPackageName() );

// register activity lifecycle callbacks
app.registerActivityLifecycleCallbacks( this );

mIsInitialized = true;
Log.d( LOG_TAG,  "doInitialize was called" );
}

/**
 * Records the internal files folder as base path, the external app files folder as documents path
 * when it is available, and the cache folder as cache path; a repeated call only logs a warning.
 */
protected void initializeFolders( Context context ) {
Log.i( LOG_TAG, "initializeFolders was called" );

if ( !mAreFolderInitialized ) {
File internFolder = context.getFilesDir();
setBasePathN( internFolder.getAbsolutePath() );
Log.d( LOG_TAG, "The base path:  " + internFolder.getAbsolutePath() );

//Documents
File extDocumentFolder = context.getApplicationContext().getExternalFilesDir( null );
// null while shared storage is not available
if ( extDocumentFolder != null ) {
setDocumentsPathN( extDocumentFolder.getAbsolutePath() );
Log.d( LOG_TAG, "The documents path:  " + extDocumentFolder.getAbsolutePath() );
}

//Cache
internFolder = context.getCacheDir();
setCachePathN( internFolder.getAbsolutePath() );
Log.d( LOG_TAG, "The cache path:  " + internFolder.getAbsolutePath() );

mAreFolderInitialized = true;
Log.i( LOG_TAG, "Folders initialized" );
} else {
Log.w( LOG_TAG, "Folders already initialized" );
}
}

protected void setFrameworkName( String name ) {
setFrameworkNameN( name );
}

/**
 * Clears whatever sits at the asset path, then copies the whole asset tree there from its root, so
 * after each call the folder mirrors the bundled assets. An IOException from the copy is logged
 * and rethrown as XPActivityRuntimeException.
 */
protected void setUpAssets( Context context ) {
Log.i( LOG_TAG, "setUpAssets was called and assets will be copied" );
try {
Log.d( LOG_TAG, "Assets will be copied to destination: " + getAssetPath() );
File destination = new File( getAssetPath() );
if ( destination.exists() ) {
Log.d( LOG_TAG, "Destination: " + getAssetPath() + " already exists and will be deleted." );
// A failed delete is not treated as an error; the copy goes ahead and overwrites files of the same
// name.
if ( FileUtils.deleteFile( destination ) == true ) {
Log.d( LOG_TAG, "Destination in: " + getAssetPath() + " deleted." );
}
}
copyAssets( "", getAssetPath(), context );
} catch ( IOException e ) {
Log.i( LOG_TAG, "Failed to copy assets to: " + getAssetPath() + " :" + e.getMessage() );
throw new XPActivityRuntimeException( "Failed to copy assets: " + e.getMessage() );
}
}

/*
* Copy the assets file to destination
*/
protected void copyAssets( String assetSource, String destination, Context context ) throws IOException {
Log.i( LOG_TAG, "copy assets was called" );
AssetManager assetManager = context.getAssets();
String[] files;

try {
// A failure listing this level becomes an XPActivityRuntimeException, while a failure listing an
// entry inside the loop leaves as the declared IOException.
files = assetManager.list( assetSource );
Log.d( LOG_TAG, " Files to copy: " + Arrays.toString( files ) );
} catch ( IOException e ) {
Log.e( LOG_TAG, "Failed to copy assets: " + e.getMessage() );
throw new XPActivityRuntimeException( "Failed to copy assets: " + e.getMessage() );
}

if ( files != null ) {
File destinationDir = new File( destination );
// mkdirs returns false when the folder already exists, which is not an error here.
if ( destinationDir.mkdirs() ) {
Log.i( LOG_TAG, "Folder created" );
}

// Prefix for entry paths. At the root "" it stays empty, so the entry "fonts" is looked up as
// "fonts"; inside "fonts" the entry "a.ttf" becomes "fonts/a.ttf" and is written to
// destination/fonts/a.ttf.
String actualSource = assetSource + File.separator;

if ( assetSource.isEmpty() ) {
Log.d( LOG_TAG, "Source folder was empty" );
actualSource = "";
}

Log.d( LOG_TAG, "Files from: " + actualSource + " will be copied" );

for ( String fileName : files ) {

//Check if the file is a folder
if ( assetManager.list( actualSource + fileName ).length > 0 ) {
// the current item is a folder
copyAssets( actualSource + fileName, destination + File.separator + fileName, context );
} else {
// the current item is a file
prepareFileToCopy( actualSource, fileName, destination, assetManager );
}
}
}
}

/**
 * Copies one asset file to destination/fileName. An IOException becomes
 * XPActivityRuntimeException, and both streams are closed in finally, where close failures are
 * only logged.
 */
protected void prepareFileToCopy( String source, String fileName, String destination, AssetManager assetManager ) {
InputStream inStream = null;
OutputStream outStream = null;
try {
inStream = assetManager.open( source + fileName );
File outFile = new File( destination, fileName );
// Robolectric lists framework assets at the root with their folder in the name ("geoid_map/README.md").
outFile.getParentFile().mkdirs();
Log.d( LOG_TAG, "The destination path is: " + destination );

outStream = new FileOutputStream( outFile );
copyFile( inStream, outStream );
Log.d( LOG_TAG, fileName + " successfully copied to the destination: " + destination );
} catch ( IOException e ) {
Log.e( LOG_TAG, "Failed to copy asset file: " + fileName, e );
throw new XPActivityRuntimeException( "Failed to copy file to assets, the filename is " + fileName + ": " + e.getMessage() );
} finally {
if ( inStream != null ) {
try {
inStream.close();
} catch ( IOException e ) {
Log.e( LOG_TAG, "Failed to close input stream" );
}
}
if ( outStream != null ) {
try {
outStream.flush();
outStream.close();
} catch ( IOException e ) {
Log.e( LOG_TAG, "Failed to close out stream" );
}
}
}
}

/*
* Copy the files.
*/
protected void copyFile( InputStream inStream, OutputStream outStream ) throws IOException {
// Copies in chunks of up to 1024 bytes until read signals end of stream; the caller owns both
// streams and closes them.
byte[] buffer = new byte[1024];
int read;
while ( ( read = inStream.read( buffer ) ) > 0 ) {
outStream.write( buffer, 0, read );
}
}

/**
 * Lifecycle callbacks forward to the N hooks; the created and save-instance-state events are not
 * forwarded.
 */
@Override
public void onActivityStarted( Activity activity ) {
onStartN();
}

@Override
public void onActivityResumed( Activity activity ) {
onResumeN();
}

@Override
public void onActivityPaused( Activity activity ) {
onPauseN();
}

@Override
public void onActivityStopped( Activity activity ) {
onDestroyN();

}

@Override
public void onActivityCreated( Activity activity, Bundle savedInstanceState ) {

}

@Override
public void onActivitySaveInstanceState( Activity activity, Bundle outState ) {

}

@Override
public void onActivityDestroyed( Activity activity ) {
onDestroyN();

}

/**
 * A listener is notified only if it is set before prepareInitialization and doInitialize, since
 * both read this field when they run.
 */
protected void setActivityListener( ActivityListener listener ) {
mActivityListener = listener;
}

//------------------------------------------------------------------------------------------------------------------------------------
// JNI transitions
//------------------------------------------------------------------------------------------------------------------------------------

private void prepareInitializationN() { }
/**
 * The native initialization step loads the shared DataStore.
 */
private void doInitializeN() { DataStore.get().load(); }
private void setAppIdentifierN( String appIdentifier ) { CoreEnvironment.appIdentifier = appIdentifier; }
private void setBasePathN( String path ) { CoreEnvironment.setBasePath( path ); }
private void setDocumentsPathN( String path ) { CoreEnvironment.documentsPath = path; }
private void setCachePathN( String path ) { CoreEnvironment.cachePath = path; }
private void setFrameworkNameN( String name ) { CoreEnvironment.frameworkName = name; }


private void onStartN() { }
private void onResumeN() { }
private void onPauseN() { }
private void onDestroyN() { }

/**
 * setUpAssets uses this path both as the folder to clear and as the copy target, so
 * CoreEnvironment.assetPath must be set before that call.
 */
public String getAssetPath() { return CoreEnvironment.assetPath; }
public native void resetMainThread();

/**
 * Stores the numeric code, for example LogLevelWarning as 3.
 */
public void setLogLevel( LogLevelN level ) { CoreEnvironment.logLevel = level.getValue(); }

}

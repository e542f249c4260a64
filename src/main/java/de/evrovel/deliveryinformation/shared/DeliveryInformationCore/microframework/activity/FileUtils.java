/*
 * Recursively deletes a file or a folder with everything below it, children first, and returns
 * only whether the given path itself was removed.
 */
package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.microframework.activity;

import android.util.Log;

import java.io.File;

public class FileUtils {
private final static String LOG_TAG = "FileUtils";

public static boolean deleteFile( File fileOrDirectory ) {
Log.i( LOG_TAG, "deleteFile was called, the path to the file is: " + fileOrDirectory.getAbsolutePath() );
if( fileOrDirectory.isFile() ) {
Log.d( LOG_TAG, "The given file is a file, the path to the file is: " + fileOrDirectory.getAbsolutePath() );
return fileOrDirectory.delete();
} else {
Log.i( LOG_TAG, "The given file is a folder , the path to the folder is: " + fileOrDirectory.getAbsolutePath() );
File[] filesOfDirectory = fileOrDirectory.listFiles();
// listFiles returns null for missing or unreadable paths
if( filesOfDirectory != null ) {
for( File child : filesOfDirectory ) {
deleteFile( child );
}
}

// Results for children are ignored, so a child that is left behind makes this folder delete return
// false; a missing path also ends here with false.
return fileOrDirectory.delete();
}
}
}

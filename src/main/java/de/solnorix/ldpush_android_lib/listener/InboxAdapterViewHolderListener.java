/*
 * Receives a decoded inbox image together with the guid it belongs to.
 */
package de.solnorix.ldpush_android_lib.listener;

import android.graphics.Bitmap;

public interface InboxAdapterViewHolderListener {
    void didDownloadImage (Bitmap bitmap, String urlGuid);
}

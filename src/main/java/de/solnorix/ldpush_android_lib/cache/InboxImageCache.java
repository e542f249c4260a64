/*
 * Process-wide in-memory store of raw image bytes keyed by identifier, reached through a lazily
 * created single instance.
 */
package de.solnorix.ldpush_android_lib.cache;

import java.util.HashMap;
import java.util.Map;

public class InboxImageCache {

    private Map<String, byte[]> mImageCache;

    private static InboxImageCache sInboxImageCache;

    public static InboxImageCache getInstance() {
        if(sInboxImageCache == null) {
            sInboxImageCache = new InboxImageCache();
            // The map is created here because the private constructor leaves it unset.
            sInboxImageCache.mImageCache = new HashMap<String, byte[]>();
        }

        return sInboxImageCache;
    }

    private InboxImageCache() {}

    public byte[] getImageForIdentifier(String identifier) {
        return mImageCache.get(identifier);
    }

    public void addImageForIdentifier(String identifier, byte[] imageData) {
        mImageCache.put(identifier, imageData);
    }

    public void removeImageFromCache(String identifier) {
        // Stores an empty array instead of removing the key, so a later lookup returns a
        // zero-length array rather than null.
        mImageCache.put(identifier, new byte[0]);
    }

}

/*
 * Supplies inbox categories and their images to a category screen, with native methods doing the
 * loading. Category and image download results come back through the callback methods and are
 * forwarded to mInboxCategoryFragmentInterface. Images live in the shared InboxImageCache, where a
 * missing entry means not yet fetched and an empty array means fetched without an image.
 */
package de.solnorix.ldpush_android_lib.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import de.solnorix.ldpush_android_lib.R;
import de.solnorix.ldpush_android_lib.cache.InboxImageCache;
import de.solnorix.ldpush_android_lib.domain.InboxCategory;
import de.solnorix.ldpush_android_lib.fragments.InboxCategoryFragmentInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InboxCategoryProvider extends BaseProvider implements InboxCategoryProviderCallback {

    public InboxCategoryFragmentInterface mInboxCategoryFragmentInterface;
    private Context mContext;

    public InboxCategoryProvider(InboxCategoryFragmentInterface inboxCategoryFragmentInterface, Context context) {
        super();
        this.mInboxCategoryFragmentInterface = inboxCategoryFragmentInterface;
        this.mContext = context;
        // The native side is set up in the constructor, before any other method of the instance
        // can be called.
        this.initFacade();
    }

    /**
     * Always returns a new mutable list, which is empty when the native side returns null.
     */
    public List<InboxCategory> getCategories() {
        List<InboxCategory> categories = new ArrayList<>();

        InboxCategory[] inboxCategories = this.getInboxEntries();
        if (inboxCategories != null) {
            categories = new ArrayList<>(Arrays.asList(inboxCategories));
        }
        return categories;
    }

    // InboxCategoryProviderCallback
    @Override
    public void didDownloadCategoriesWithError() {
        mInboxCategoryFragmentInterface.didDownloadCategoriesWithError();
    }

    @Override
    public void didDownloadCategories() {
        mInboxCategoryFragmentInterface.didDownloadCategories();
    }


    /**
     * A cache miss starts fetchImage and returns the default icon at once; the real image arrives
     * later through didDownloadImage, which prompts the screen to refresh.
     */
    public Bitmap getImageForIdentifier(String urlGuid) {

        byte[] byteData = InboxImageCache.getInstance().getImageForIdentifier(urlGuid);
        if (byteData == null) {
            fetchImage(urlGuid);
            // image is not in cache load default image
            return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_category);
        } else if (byteData.length == 0) {
            // the download failed or brought no image
            return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_category);
        } else {
            return BitmapFactory.decodeByteArray(byteData, 0, byteData.length);
        }
    }

    /**
     * A first result is always stored, with null turned into an empty array that marks the image
     * as tried. Later results only replace the entry when they carry data, so an empty answer
     * never replaces an image already cached.
     */
    @Override
    public void didDownloadImage(byte[] data, String urlGuid) {

        if (InboxImageCache.getInstance().getImageForIdentifier(urlGuid) == null) {
            byte[] byteData = data;
            if (byteData == null) {
                byteData = new byte[0];
            }
            InboxImageCache.getInstance().addImageForIdentifier(urlGuid, byteData);
        } else {
            if (data != null && data.length > 0) {
                InboxImageCache.getInstance().addImageForIdentifier(urlGuid, data);
            }
        }

        mInboxCategoryFragmentInterface.didRefreshImage();
    }


    @Override
    public void didDownloadImageWithError(String urlGuid) {
        // Removing the entry makes the next getImageForIdentifier call see a miss and fetch the
        // image again.
        InboxImageCache.getInstance().removeImageFromCache(urlGuid);
        mInboxCategoryFragmentInterface.didRefreshImage();
    }

    /**
     * Implemented in native code; the constructor calls it.
     */
    public native void initFacade();

    public native InboxCategory[] getInboxEntries();

    public native void downloadData();

    public native void uploadData();

    public native void toggleCategory(InboxCategory inboxCategory, boolean currentState);

    public native void fetchImage(String imageURL);
}

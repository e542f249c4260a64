/*
 * Bridges inbox messages between native code and the inbox screens. Native methods fetch entries,
 * PDFs and images. Their results arrive through the InboxProviderCallback methods, which forward
 * them to mInboxCallbackListener or to the most recently registered
 * InboxAdapterViewHolderListener. Images are kept as raw bytes in the shared InboxImageCache.
 */
package de.solnorix.ldpush_android_lib.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import de.solnorix.ldpush_android_lib.cache.InboxImageCache;
import de.solnorix.ldpush_android_lib.common.LDPushConstants;
import de.solnorix.ldpush_android_lib.domain.InboxEntry;
import de.solnorix.ldpush_android_lib.listener.InboxAdapterViewHolderListener;

public class InboxProvider implements InboxProviderCallback{

    public InboxMessageListener mInboxCallbackListener;
    /**
     * Holds only the holder passed in the latest getImageForIdentifier call, so an image download
     * is reported to that holder, along with the guid that tells it which image arrived.
     */
    public InboxAdapterViewHolderListener mInboxAdapterViewHolderListener;
    private Context mContext;

    public InboxProvider(InboxMessageListener inboxCallbackListener, Context context) {
        super();
        mInboxCallbackListener = inboxCallbackListener;
        mContext = context;
    }

    public native void initFacade();

    public native void setCurrentlySelectedInboxEntryWithEntry();

    public native InboxEntry getCurrentlySelectedInboxEntryWithEntry();

    public native void setCurrentlySelectedInboxEntryWithEntry(InboxEntry inboxEntry);

    public native void doFetchPDF();

    public native void doFetchDataFromServer();

    public native InboxEntry[] getInboxEntries();

    public native boolean deleteEntryWithId(String entryId);

    public native void downloadImageForIdentifier(String identifier);

    public native byte[] getPdfFileFromCacheForCurrentEntry();

    public native void saveInboxEntry(InboxEntry inboxEntry);

    public native String createInboxDetailHtmlString(InboxEntry inboxEntryData, String pdfFilePath);

    /**
     * A cached image is delivered synchronously on the caller's thread; otherwise a download
     * starts and the image comes later through dataProviderDidDownloadImage.
     */
    public void getImageForIdentifier (String guid, InboxAdapterViewHolderListener adapterHolder) {
        mInboxAdapterViewHolderListener = adapterHolder;

        byte[] byteData = InboxImageCache.getInstance().getImageForIdentifier(guid);
        if (byteData != null) {
            Bitmap bmp = BitmapFactory.decodeByteArray(byteData, 0, byteData.length);
            mInboxAdapterViewHolderListener.didDownloadImage(bmp, guid);
        } else {
            downloadImageForIdentifier(guid);
        }
    }

    // InboxProviderCallback

    public void dataProviderDidDownloadData(final int result) {
        Log.d("", "BEG: InboxProvider::dataProviderDidDownloadData");

        if (mInboxCallbackListener != null) {

            // Posts to the main looper so the listener runs on the UI thread whatever thread
            // reports the result.
            Handler mainHandler = new Handler(mContext.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    // Entries are read when the posted task runs, not when the result was
                    // reported.
                    InboxEntry[] entries = getInboxEntries();
                    mInboxCallbackListener.hasDownloadedDataWithResult(entries, result);
                }
            };
            mainHandler.post(myRunnable);

        } else {
            LDPushConstants.LOG.info("no inboxCallbackListener is set");
        }

        Log.d("", "END: InboxProvider::dataProviderDidDownloadData");
    }


    public void dataProviderDidDownloadPdf(final int result) {
        if(mInboxCallbackListener != null) {

            Handler mainHandler = new Handler(mContext.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    mInboxCallbackListener.hasDownloadPdfWithResult(result);
                }
            };
            mainHandler.post(myRunnable);

        } else {
            LDPushConstants.LOG.info("no inboxCallbackListener is set");
        }
    }

    /**
     * Unlike the two methods above, this calls the listener directly on the reporting thread and
     * does not check it for null.
     */
    public void dataProviderDidDownloadCategories(int result) {
        InboxEntry[] entries = getInboxEntries();
        mInboxCallbackListener.hasDownloadedDataWithResult(entries, result);
    }

    /**
     * Stores the raw bytes in the cache so later getImageForIdentifier calls for this guid are
     * answered without a download.
     */
    public void dataProviderDidDownloadImage(byte[] data, String urlGuid) {
        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
        InboxImageCache.getInstance().addImageForIdentifier(urlGuid, data);
        mInboxAdapterViewHolderListener.didDownloadImage(bmp, urlGuid);
    }

}

/*
 * Results that the native inbox code reports back to InboxProvider.
 */
package de.solnorix.ldpush_android_lib.provider;

public interface InboxProviderCallback {
    void dataProviderDidDownloadData(int result);
    void dataProviderDidDownloadPdf(int result);
    void dataProviderDidDownloadCategories(int result);
    void dataProviderDidDownloadImage(byte[] imageData, String guid);
}

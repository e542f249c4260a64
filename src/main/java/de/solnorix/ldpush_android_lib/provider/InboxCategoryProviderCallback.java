/*
 * Results that the native side reports back to InboxCategoryProvider.
 */
package de.solnorix.ldpush_android_lib.provider;

public interface InboxCategoryProviderCallback {
    void didDownloadCategoriesWithError();
    void didDownloadCategories();
    void didDownloadImage(byte[] data, String urlGuid);
    void didDownloadImageWithError(String urlGuid);
}

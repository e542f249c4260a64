/*
 * Callbacks from a category provider to its screen: download done, download failed, image
 * refreshed.
 */
package de.solnorix.ldpush_android_lib.fragments;

public interface InboxCategoryFragmentInterface {
    void didDownloadCategories();
    void didDownloadCategoriesWithError();
    void didRefreshImage();
}

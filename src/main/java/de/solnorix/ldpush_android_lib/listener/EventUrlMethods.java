/*
 * Actions a web page can trigger: closing the view, deeplinks, redirects and opening the app
 * store.
 */
package de.solnorix.ldpush_android_lib.listener;

public interface EventUrlMethods {

    void handleClose();

    void handleDeeplink(String deeplink, String fallback);

    void handleRedirect(String url, String mode);

    void handleAppStore();
}

/*
 * Receives the HTML content once loading has succeeded.
 */
package de.solnorix.ldpush_android_lib.listener;

public interface EventWebViewListener {
    void didFinishLoadingWithSuccess(String htmlContent);
}

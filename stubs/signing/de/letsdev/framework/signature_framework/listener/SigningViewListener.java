/*
 * Stand-in for the signing pad library's listener (not served by any registry). Written for this
 * app from the calls it makes; only the two callbacks the app implements.
 */
package de.letsdev.framework.signature_framework.listener;

public interface SigningViewListener {

    /**
     * Called when a stroke begins.
     */
    void onStartDrawing();

    /**
     * Called when the view was cleared.
     */
    void onClearView();
}

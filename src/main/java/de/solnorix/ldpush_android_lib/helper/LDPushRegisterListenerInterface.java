/*
 * Callbacks that report registration success, registration failure and the device token.
 */
package de.solnorix.ldpush_android_lib.helper;

public interface LDPushRegisterListenerInterface {
    void didRegisterWithSuccess ();
    void didRegisterWithError ();
    void didGetDeviceToken (String deviceToken);
}

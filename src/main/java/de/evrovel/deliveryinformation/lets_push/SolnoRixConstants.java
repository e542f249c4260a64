package de.evrovel.deliveryinformation.lets_push;

/**
 * Values read by PushRegistration.initPushFramework when building the push configuration.
 */
final class SolnoRixConstants {
    // register url from solnorix.com
    static final String PUSH_URL = "https://solnorix.com/";
    // REST API key
    static final String PUSH_API_KEY = "YOUR_PUSH_API_KEY";
    /*
     * push license
     * NOTE: push license is tied to the package name.
     */
    static final String PUSH_LICENSE = "YOUR_PUSH_LICENSE";

    private SolnoRixConstants() {
    }
}

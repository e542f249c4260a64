/*
 * Exposes the inherited interstitial message setup under its own init method, passing the push
 * service straight through.
 */
package de.solnorix.ldpush_android_lib.fragments;

import de.solnorix.ldpush_android_lib.service.LDPushService;

public class LDPInterstitialHandler extends LDPMediaNotificationHandler {

    public void initInterstitialHandler(LDPushService ldPushService) {

        initInterstitialMessagesHandler(ldPushService);
    }
}

/*
 * Exposes the inherited app-rating message setup under its own init method, passing the push
 * service through.
 */
package de.solnorix.ldpush_android_lib.fragments;

import de.solnorix.ldpush_android_lib.service.LDPushService;

public class LDPAppRatingHandler extends LDPMediaNotificationHandler {

    public void initAppRatingHandler(LDPushService ldPushService) {

        initAppRatingMessagesHandler(ldPushService);
    }

}

/*
 * Exposes the inherited in-app message setup under its own init method, passing the push service
 * through.
 */
package de.solnorix.ldpush_android_lib.fragments;

import de.solnorix.ldpush_android_lib.service.LDPushService;

public class LDPInAppHandler extends LDPMediaNotificationHandler {

    public void initInAppHandler(LDPushService ldPushService) {

        initInAppMessagesHandler(ldPushService);
    }
}

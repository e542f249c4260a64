/*
 * Reports viewed and received notifications by identifier through native methods.
 */
package de.solnorix.ldpush_android_lib.provider;

public class PushResponseProvider extends BaseProvider {

    public native void didViewNotification( String notificationIdentifier);

    public native void didReceiveNotification( String notificationIdentifier);


}

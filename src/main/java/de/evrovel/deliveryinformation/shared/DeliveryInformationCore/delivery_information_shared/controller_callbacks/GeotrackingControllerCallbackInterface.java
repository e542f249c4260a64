/*
 * Declares three void calls that start or pause geotracking and change its interval, each interval
 * passed as a long whose unit the interface does not fix.
 */
package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller_callbacks;

import java.util.Map;
import java.util.WeakHashMap;

public interface GeotrackingControllerCallbackInterface {
    static Map<GeotrackingControllerCallbackInterface, Long> ADDRESS_HOLDER = new WeakHashMap<GeotrackingControllerCallbackInterface, Long>();
    public abstract void shouldStartGeotracking(long interval);
    public abstract void shouldPauseGeotracking();
    public abstract void setTrackingInterval(long interval);
}

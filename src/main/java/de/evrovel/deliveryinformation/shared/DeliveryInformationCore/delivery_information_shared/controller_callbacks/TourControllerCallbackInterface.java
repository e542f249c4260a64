/*
 * Declares two void calls: one asks to show a tour's details by its long id, the other reports
 * that tours were fetched.
 */
package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller_callbacks;

import java.util.Map;
import java.util.WeakHashMap;

public interface TourControllerCallbackInterface {
    static Map<TourControllerCallbackInterface, Long> ADDRESS_HOLDER = new WeakHashMap<TourControllerCallbackInterface, Long>();
    public abstract void shouldShowTourDetailController(long tourId);
    public abstract void didFetchTours();
}

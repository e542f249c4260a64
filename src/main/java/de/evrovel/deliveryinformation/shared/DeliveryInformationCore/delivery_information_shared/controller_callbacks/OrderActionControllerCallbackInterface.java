/*
 * Declares two void calls that each hand the implementer one ApiOrderParticipant, to be called or
 * navigated to; the static map is a process-wide WeakHashMap keyed by implementer, holding a Long
 * per entry.
 */
package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller_callbacks;

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiOrderParticipant;

import java.util.Map;
import java.util.WeakHashMap;

public interface OrderActionControllerCallbackInterface {
    static Map<OrderActionControllerCallbackInterface, Long> ADDRESS_HOLDER = new WeakHashMap<OrderActionControllerCallbackInterface, Long>();
    public abstract void shouldCallParticipant(ApiOrderParticipant participant);
    public abstract void shouldNavigateToParticipant(ApiOrderParticipant participant);
}

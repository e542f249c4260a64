/*
 * Holds registered controllers in a set backed by a WeakHashMap, so a controller drops out once
 * nothing else references it and it is collected. live copies the registered instances of a type,
 * subclasses included, into a new list under the class lock. Callers can iterate that list while
 * others register.
 */
package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Weakly held live controllers, so that core events reach the ones still in use.
 */
public final class ControllerRegistry {
    private static final Set<Object> sLive = Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());

    private ControllerRegistry() {
    }

    public static synchronized void register(Object controller) {
        sLive.add(controller);
    }

    public static synchronized <T> List<T> live(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Object controller : sLive) {
            if (type.isInstance(controller)) {
                result.add(type.cast(controller));
            }
        }
        return result;
    }
}

/*
 * Declares void calls for a shipper picker: select, deselect and set-selected each carry one
 * shipper id as a long, while closing the view and refreshing the shipper list take no arguments.
 */
package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller_callbacks;

import java.util.Map;
import java.util.WeakHashMap;

public interface ShipperControllerCallbackInterface {
    static Map<ShipperControllerCallbackInterface, Long> ADDRESS_HOLDER = new WeakHashMap<ShipperControllerCallbackInterface, Long>();
    public abstract void closeShipperView();
    public abstract void deselectShipperWithId(long shipperId);
    public abstract void didSetSelectedShippers(long shipperId);
    public abstract void selectShipperWithId(long shipperId);
    public abstract void shouldRefreshApiShippers();
}

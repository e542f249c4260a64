/*
 * Declares the void calls a filter screen's implementer receives: whole ApiFilter objects on
 * reset, apply and close, ApiShipper objects or raw shipper ids to add or remove, a status name,
 * and a view filter type passed as a long rather than the enum.
 */
package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller_callbacks;

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.filter.ApiFilter;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.shipper.ApiShipper;

import java.util.Map;
import java.util.WeakHashMap;

public interface FilterControllerCallbackInterface {
    /**
     * Interface fields are implicitly public static final, so this one map is shared by every
     * implementer, and its weak keys let an entry vanish once that implementer is otherwise
     * unreachable.
     */
    static Map<FilterControllerCallbackInterface, Long> ADDRESS_HOLDER = new WeakHashMap<FilterControllerCallbackInterface, Long>();
    public abstract void removeShipperFromFilterView(long shipperId);
    public abstract void didSetStatusWithName(String statusName);
    public abstract void didResetFilter(ApiFilter filter);
    public abstract void shouldShowShipperController();
    public abstract void hideStatusSelection();
    public abstract void addShipperToShipperView(ApiShipper shipper);
    public abstract void applyFilter(ApiFilter filter);
    public abstract void showStatusSelection();
    public abstract void closeFilter(ApiFilter filter);
    public abstract void didSelectViewFilterType(long filterType);
}

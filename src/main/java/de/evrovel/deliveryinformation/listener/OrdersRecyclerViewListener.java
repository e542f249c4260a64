/*
 * Callbacks for selections in an orders list; each receives the ApiOrder concerned, whether for
 * the order or tour cell itself or for its details, contact, navigation or delivery state actions.
 */
package de.evrovel.deliveryinformation.listener;

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiOrder;

public interface OrdersRecyclerViewListener {

    void didSelectOrderCell(ApiOrder order);

    void didSelectDetails(ApiOrder order);

    void didSelectContact(ApiOrder order);

    void didSelectNavigation(ApiOrder order);

    void didSelectDeliveryState(ApiOrder order);

    void didSelectDeliveryStateError(ApiOrder order);

    void didSelectTourCell(ApiOrder order);
}

/*
 * Reports a driver change for an order whenever the current user is not its driver.
 */
package de.evrovel.deliveryinformation.helper

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiOrder

object DriverChangeHelper {

    fun hasDriverChanged(apiOrder: ApiOrder) =
        !apiOrder.isCurrentUserDriver()
}

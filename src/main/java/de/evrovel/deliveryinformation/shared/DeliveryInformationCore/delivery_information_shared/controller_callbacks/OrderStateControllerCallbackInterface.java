/*
 * Declares a two-way contract: void calls push attachments, status information, upload results and
 * a signature request to the implementer, while getLatitude, getLongitude, getVelocity and
 * getBearing pull the current position and motion from it, so the caller relies on the implementer
 * to answer.
 */
package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller_callbacks;

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.image.ApiAttachment;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiStatusInformation;

import java.util.Map;
import java.util.WeakHashMap;

public interface OrderStateControllerCallbackInterface {
    static Map<OrderStateControllerCallbackInterface, Long> ADDRESS_HOLDER = new WeakHashMap<OrderStateControllerCallbackInterface, Long>();
    public abstract void closeOrderStateController();
    /**
     * Bearing comes back as a long while the other three readings are doubles, so no fractional
     * part is carried.
     */
    public abstract long getBearing();
    public abstract void didAddAttachment(ApiAttachment attachment);
    public abstract void didRemoveOrderAttachment(ApiAttachment attachment);
    public abstract void shouldShowCurrentOrderState(ApiStatusInformation statusInformation);
    public abstract double getLatitude();
    public abstract void didUploadOrderState();
    public abstract double getLongitude();
    public abstract void didUploadOrderStateAttachment(long attachmentId);
    public abstract double getVelocity();
    public abstract void showSignatureView(boolean signatureOptional);
}

package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data;

/**
 * A failed backend call; status is the HTTP status, or 0 when the server could not be reached.
 */
public class BackendException extends Exception {
    public final int status;

    public BackendException(int status, String message) {
        super(message);
        this.status = status;
    }
}

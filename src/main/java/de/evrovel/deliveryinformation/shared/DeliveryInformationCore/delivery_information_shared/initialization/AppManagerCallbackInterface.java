/*
 * Declares the three argument-free calls DeliveryInformationAppManager makes on its registered
 * callback: after logout, when the backend requires an update, and after synced orders changed.
 */
package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.initialization;

import java.util.Map;
import java.util.WeakHashMap;

public interface AppManagerCallbackInterface {
    static Map<AppManagerCallbackInterface, Long> ADDRESS_HOLDER = new WeakHashMap<AppManagerCallbackInterface, Long>();
    public abstract void logout();
    public abstract void showAppUpdateDialog();
    public abstract void showRefreshedOrderData();
}

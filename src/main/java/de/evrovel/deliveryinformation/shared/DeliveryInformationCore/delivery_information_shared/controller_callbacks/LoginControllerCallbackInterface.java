package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller_callbacks;

import java.util.Map;
import java.util.WeakHashMap;

public interface LoginControllerCallbackInterface {
    static Map<LoginControllerCallbackInterface, Long> ADDRESS_HOLDER = new WeakHashMap<LoginControllerCallbackInterface, Long>();
    /**
     * Success carries the user's selected language code (null when none is set), while failure
     * carries nothing, so no reason reaches the implementer.
     */
    public abstract void didLoginWithSuccess(String languageCode);
    public abstract void didLoginWithFailure();
    public abstract void showLogin(String loginUrl);
    public abstract void startMainWorkflow(String userId);
}

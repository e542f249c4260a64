/*
 * Callbacks reporting a submitted search query and a toggled app mode switch.
 */
package de.evrovel.deliveryinformation.listener;

public interface ActivityFragmentListener {
    void didSubmitSearchQuery(String query);

    void didChangedAppModeSwitchButton(Boolean isChecked);
}

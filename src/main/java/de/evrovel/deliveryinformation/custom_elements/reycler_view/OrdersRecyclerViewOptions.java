/*
 * Holds one flag selecting the tour detail layout, on by default.
 */
package de.evrovel.deliveryinformation.custom_elements.reycler_view;

public class OrdersRecyclerViewOptions {

    public boolean isTourDetailViewActivated = true;
}

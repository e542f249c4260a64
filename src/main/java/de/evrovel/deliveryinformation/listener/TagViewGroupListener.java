/*
 * Adds nothing to the two tag view click callbacks it inherits.
 */
package de.evrovel.deliveryinformation.listener;

public interface TagViewGroupListener extends BaseTagViewGroupListener {

}

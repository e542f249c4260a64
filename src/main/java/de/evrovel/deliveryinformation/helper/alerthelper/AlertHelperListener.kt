/*
 * Receives the user's choice from an AlertHelper confirmation dialog.
 */
package de.evrovel.deliveryinformation.helper.alerthelper

interface AlertHelperListener {
    fun didTapPositiveButton()
    fun didTapNegativeButton()
}

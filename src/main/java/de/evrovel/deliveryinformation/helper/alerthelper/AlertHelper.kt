/*
 * Shows non-cancelable confirmation dialogs for switching the app mode while GPS tracking runs.
 * The two public methods differ only in their message and share createAlert, which forwards the OK
 * and abort taps to an AlertHelperListener.
 */
package de.evrovel.deliveryinformation.helper.alerthelper

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.util.Log
import de.evrovel.deliveryinformation.R

object AlertHelper {

    fun showAlertSwitchingToDemoModeGpsTrackingData(listener: AlertHelperListener, activity: Activity) {
        val description = activity.resources.getString(R.string.app_mode_switching_to_demo_alert_descriptioin)
        createAlert(listener, activity, description)
    }

    fun showAlertSwitchingToProductionModeGpsTrackingData(listener: AlertHelperListener, activity: Activity) {
        val description = activity.resources.getString(R.string.app_mode_switching_to_production_alert_descriptioin)
        createAlert(listener, activity, description)
    }

    private fun createAlert(listener: AlertHelperListener, activity: Activity, description: String) {
        AlertDialog
                .Builder(activity, R.style.CustomDialog)
                .setMessage(description)
                .setTitle(R.string.informations)
                .setPositiveButton(R.string.ok,  object: DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        Log.i(javaClass.name, "Production mode to Demo mode")
                        listener.didTapPositiveButton()
                    }
                })
                .setNegativeButton(R.string.btn_abort) { dialog, which ->
                    listener.didTapNegativeButton()
                }.create().apply {

                    // Because the dialog is not cancelable, back presses and outside taps cannot
                    // close it. The user can only leave it through the two buttons, which lets
                    // SwitchButtonViewHelper keep the switch in step with the chosen mode.
                    setCancelable(false)
                    show()
                }
    }
}

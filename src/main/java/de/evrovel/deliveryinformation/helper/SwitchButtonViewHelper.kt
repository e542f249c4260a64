/*
 * Binds the toolbar's demo/production switch to the app environment. The switch starts from the
 * current demo state. Toggling it either switches mode directly or, while GPS tracking runs, first
 * asks for confirmation through AlertHelper. Each confirmed switch recolors the toolbar and
 * notifies the callback. A string tag on the switch marks programmatic reverts after a declined
 * dialog so that the listener ignores them. The toolbar methods also set menu item visibility and,
 * on the main tab screen in the training environment, the title.
 */
package de.evrovel.deliveryinformation.helper

import android.content.res.ColorStateList
import android.util.Log
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import de.evrovel.deliveryinformation.MainActivity
import de.evrovel.deliveryinformation.R
import de.evrovel.deliveryinformation.fragment.main_tab_layout.MainTabLayoutFragment
import de.evrovel.deliveryinformation.helper.alerthelper.AlertHelper
import de.evrovel.deliveryinformation.helper.alerthelper.AlertHelperListener
import de.evrovel.deliveryinformation.helper.appenvironment.AppEnvironmentFacadeImpl
import de.evrovel.deliveryinformation.location.LocationService

class SwitchButtonViewHelper(
        switchButton: SwitchCompat,
        private val activity: MainActivity,
        private val toolbar: Toolbar,
        private val callback: SwitchButtonViewHelperCallback) {

    private val appEnvironmentFacade = AppEnvironmentFacadeImpl

    init {
        handleDemoMode(switchButton)
    }

    private fun handleDemoMode(switchButton: SwitchCompat) {
        // This is set before the listener is attached, so the initial state does not trigger a
        // mode switch.
        switchButton.isChecked = appEnvironmentFacade.isDemoModeActive()
        switchButton.setOnCheckedChangeListener { buttonView, isChecked ->
            when {
                // Reverting isChecked after a declined dialog fires this listener again. The tag
                // makes that one callback a no-op and is then cleared, so the next user toggle is
                // handled normally.
                switchButton.tag == CANCEL_APP_MODE_SWITCH_TAG -> switchButton.tag = null
                // A switch needs confirmation only while GPS tracking is active. The switch has
                // already moved by then, so declining must move it back.
                LocationService.isGpsTrackingActive -> {
                    if (isChecked) {
                        AlertHelper.showAlertSwitchingToDemoModeGpsTrackingData(object : AlertHelperListener {
                            override fun didTapPositiveButton() {
                                Log.i(javaClass.name, "Production mode to Demo mode")
                                handleAppModeSwitch(true)
                            }

                            override fun didTapNegativeButton() {
                                Log.i(javaClass.name, "Production mode to Demo mode cancelled")
                                switchButton.tag = CANCEL_APP_MODE_SWITCH_TAG
                                switchButton.isChecked = false
                            }
                        }, activity)
                    } else AlertHelper.showAlertSwitchingToProductionModeGpsTrackingData(object : AlertHelperListener {
                        override fun didTapPositiveButton() {
                            Log.i(javaClass.name, "Demo mode to Production mode")
                            handleAppModeSwitch(false)
                        }

                        override fun didTapNegativeButton() {
                            Log.i(javaClass.name, "Production mode to Production mode cancelled")
                            switchButton.tag = CANCEL_APP_MODE_SWITCH_TAG
                            switchButton.isChecked = true
                        }
                    }, activity)
                }
                else -> handleAppModeSwitch(isChecked)
            }
        }
    }

    /**
     * @param shouldActivateDemoMode true, if the demo mode should be activated.
     * Otherwise, the production mode will get activated.
     */
    private fun handleAppModeSwitch(shouldActivateDemoMode: Boolean) {
        if (shouldActivateDemoMode) appEnvironmentFacade.activateDemoMode()
        else appEnvironmentFacade.activateProductionMode()

        setToolbarColor()
        callback.didChangeSwitchButton()
    }

    /**
     * With the switch hidden and the filter visible, only the filter_toolbar item shows. With both
     * visible, the switch and the filter item show. The two filter items are never visible
     * together.
     */
    fun setAppModeSwitchButtonVisibility(isSwitchButtonVisible: Boolean, isFilterVisible: Boolean) {
        setToolbarColor()
        toolbar.menu.findItem(R.id.activity_main_toolbar_item_switch_button).isVisible = isSwitchButtonVisible
        toolbar.menu.findItem(R.id.activity_main_toolbar_item_filter).isVisible = isFilterVisible && isSwitchButtonVisible
        toolbar.menu.findItem(R.id.activity_main_toolbar_item_filter_toolbar).isVisible = isFilterVisible && !isSwitchButtonVisible
    }

    fun setToolbarColor() {
        var toolbarColor = R.color.colorPrimary
        var fragments = activity.supportFragmentManager.fragments
        // last() throws if the fragment manager holds no fragments, so this needs at least one
        // attached fragment.
        if (fragments.last() is MainTabLayoutFragment) {
            if (activity.isTrainingEnvActive()) toolbar.title = activity.resources.getString(R.string.go_to_training_mode)
        }

        // In demo mode the title set above is replaced. In the training environment, the title
        // names productive mode while in demo mode and training mode otherwise.
        if (appEnvironmentFacade.isDemoModeActive()) {
            toolbarColor = R.color.colorPrimaryDemo
            fragments = activity.supportFragmentManager.fragments

            if (fragments.last() is MainTabLayoutFragment){
                if (activity.isTrainingEnvActive()) toolbar.title = activity.resources.getString(R.string.go_to_productive_mode)
            }
        }
        toolbar.setBackgroundColor(activity.getColor(toolbarColor))
    }

    fun setCustomColors(switchButton: SwitchCompat) {
        // A ColorStateList uses the first state set that matches. The negated attribute matches
        // unchecked, giving white when off and the accent colour when on.
        switchButton.trackTintList =
                ColorStateList(
                        arrayOf(
                                intArrayOf(-android.R.attr.state_checked),
                                intArrayOf(android.R.attr.state_checked)
                        ),
                        intArrayOf(
                                activity.getColor(R.color.colorWhite), // unchecked
                                activity.getColor(R.color.colorAccent), // checked
                        ))
    }

    interface SwitchButtonViewHelperCallback {
        fun didChangeSwitchButton()
    }

    companion object {
        private const val CANCEL_APP_MODE_SWITCH_TAG = "cancelSwitchingAppMode"
    }
}

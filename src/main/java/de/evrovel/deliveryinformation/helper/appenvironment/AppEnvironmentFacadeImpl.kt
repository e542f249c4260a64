/*
 * Forwards every demo/production mode switch and query, plus the database path lookup, to one
 * DeliveryInformationAppManager instance. It keeps no state of its own, so callers see whatever
 * mode and path that manager reports.
 */
package de.evrovel.deliveryinformation.helper.appenvironment

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.initialization.DeliveryInformationAppManager

/**
 * Delegates the app environment settings to the shared DeliveryInformationAppManager.
 */
object AppEnvironmentFacadeImpl : AppEnvironmentFacade{

    /**
     * Obtained once, when this object is first accessed, and reused by every override below.
     */
    private val deliveryInformationAppManager = DeliveryInformationAppManager.getInstance()

    override fun activateDemoMode() {
        deliveryInformationAppManager.activateDemoMode()
    }

    override fun isDemoModeActive(): Boolean {
        return deliveryInformationAppManager.isDemoModeActive()
    }

    override fun activateProductionMode() {
        deliveryInformationAppManager.activateProductionMode()
    }

    override fun isProductionModeActive(): Boolean {
        return deliveryInformationAppManager.isProductionModeActive()
    }

    override fun resetDemoMode() {
        deliveryInformationAppManager.resetDemoMode()
    }

    override fun getDatabasePath(): String {
        return deliveryInformationAppManager.getDatabasePath()
    }

}

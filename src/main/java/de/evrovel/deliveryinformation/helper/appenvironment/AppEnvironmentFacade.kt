package de.evrovel.deliveryinformation.helper.appenvironment

/**
 * This class manages the app environment of the library.
 */
interface AppEnvironmentFacade {

    /**
     * Implemented by AppEnvironmentFacadeImpl, which forwards every call unchanged to the shared
     * app manager.
     */
    fun activateDemoMode()
    fun isDemoModeActive() : Boolean
    fun activateProductionMode()
    fun isProductionModeActive() : Boolean

    fun resetDemoMode()

    /**
     * Returns the path of the local database.
     */
    fun getDatabasePath() : String
}

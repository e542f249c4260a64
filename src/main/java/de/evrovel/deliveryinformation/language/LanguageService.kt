/*
 * Keeps the user's chosen app language code in private SharedPreferences and applies it to the
 * Android resource configuration and the JVM default Locale. On first run, updateLanguageIfNeeded
 * seeds the stored code from the system language if AppSupportedLanguages lists it, and from "en"
 * otherwise. Later runs and setNewLanguage store the code and then apply it through setLanguage,
 * which passes the new configuration to the UpdateLanguageListener so the caller can refresh its
 * activity. Other helpers build a Context or Resources for the stored locale, either by changing
 * the existing configuration in place or by working on a copy.
 */
package de.evrovel.deliveryinformation.language

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import de.evrovel.deliveryinformation.listener.UpdateLanguageListener
import java.util.Locale

object LanguageService {

    const val defaultLanguageCode = "en"
    private const val sharedPref = "SharedPref"
    private const val currentLanguageCodeKey = "currentLanguageCodeKey"

    fun updateLanguageIfNeeded(context: Context, updateLanguageListener: UpdateLanguageListener) {
        // A missing key means no language has been stored yet. In the supported-system-language
        // branch only the code is stored and setLanguage is not called, so the listener is not
        // notified there.
        if (getSharedPreferences(context).getString(currentLanguageCodeKey, null) == null) {

            if (isSystemLanguageSupportedLanguage(context)) {
                val systemLanguage = getSystemLanguage(context)
                storeAppLanguage(context, systemLanguage)
            } else {
                storeAppLanguage(context, defaultLanguageCode)
                setLanguage(context, updateLanguageListener)
            }
        } else {
            setLanguage(context, updateLanguageListener)
        }
    }

    fun setNewLanguage(context: Context, languageCode: String, updateLanguageListener: UpdateLanguageListener) {
        storeAppLanguage(context, languageCode)
        setLanguage(context, updateLanguageListener)
    }

    fun storeAppLanguage(context: Context, languageCode: String) {
        val sharedPreferences: SharedPreferences = getSharedPreferences(context)
        val editor = sharedPreferences.edit()
        editor.putString(currentLanguageCodeKey, languageCode).apply()
    }

    fun getCurrentSetAppLanguageCode(context: Context): String? {
        // Falls back to the current system language when nothing is stored, so a code is returned
        // even before updateLanguageIfNeeded has run.
        return getSharedPreferences(context).getString(
            currentLanguageCodeKey, getSystemLanguage(context)
        )
    }

    private fun isSystemLanguageSupportedLanguage(context: Context): Boolean {
        return AppSupportedLanguages.values().any {
            it.languageCode == getSystemLanguage(context)
        }
    }

    private fun getSharedPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(sharedPref, Context.MODE_PRIVATE)
    }

    fun getCurrentAppLocale(context: Context) : Locale {
        return  Locale(getCurrentSetAppLanguageCode(context)!!)
    }

    private fun setLanguage(context: Context, updateLanguageListener: UpdateLanguageListener) {
        val resources = context.resources
        val configuration = resources.configuration
        val currentAppLocale = getCurrentAppLocale(context)

        // Returning early when the configuration already has this locale avoids calling the
        // listener, and so refreshing the activity, when nothing would change.
        if (currentAppLocale == configuration.locale) {
            return
        }
        Locale.setDefault(currentAppLocale)
        configuration.setLocale(currentAppLocale)

        // The layout direction follows the locale, so a right-to-left language would mirror
        // layouts; none of the listed codes is right-to-left.
        configuration.setLayoutDirection(currentAppLocale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
        updateLanguageListener.updateActivity(configuration)
    }

    fun getSystemLanguage(context: Context): String {
        val resources = context.resources
        val configuration = resources.configuration
        // From Android N on, the configuration holds a locale list whose first entry is the
        // primary system locale; older versions expose only the single, deprecated locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.locales[0].language
        } else {
            @Suppress("DEPRECATION") return configuration.locale.language
        }
    }

    /**
     * Mutates the context's configuration object and the default Locale in place, and returns a
     * context created with that configuration.
     */
    fun setConfigLanguageToCurrentSelectedLanguageWithoutRestartActivity(context: Context): Context {
        val configuration = context.resources.configuration
        val locale = Locale(getCurrentSetAppLanguageCode(context)!!)
        Locale.setDefault(locale)
        configuration.setLocale(locale)
        configuration.setLayoutDirection(locale)
        return context.createConfigurationContext(configuration)
    }


    fun getLocalizedResourcesForCurrentLocale(context: Context): Resources {
        val targetLocale = getCurrentAppLocale(context) // Get the desired locale
        return getLocalizedResources(context, targetLocale)
    }

    fun getLocalizedResources(context: Context, targetLocale: Locale): Resources {
        // Copy the current configuration so the original stays untouched
        val configuration = Configuration(context.resources.configuration)

        // Set the configuration to the desired locale
        configuration.setLocale(targetLocale)

        // Create a new configuration context for the target locale
        val localizedContext = context.createConfigurationContext(configuration)

        // Get the resources from the localized context
        return localizedContext.resources
    }

}

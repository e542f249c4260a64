/*
 * Receives the configuration that LanguageService applied after changing the app locale.
 */
package de.evrovel.deliveryinformation.listener

import android.content.res.Configuration

interface UpdateLanguageListener {
    fun updateActivity(newConfig: Configuration)
}

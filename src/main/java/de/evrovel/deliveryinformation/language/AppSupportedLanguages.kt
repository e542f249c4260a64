/*
 * Lists the language codes the app offers, and maps a code either to its display name in the
 * current app language or to its position in this list.
 */
package de.evrovel.deliveryinformation.language

import android.content.Context
import java.util.Locale

enum class AppSupportedLanguages(val languageCode : String) {

    English("en"),
    Czech("cs"),
    Danish("da"),
    German("de"),
    Spanish("es"),
    Finnish("fi"),
    French("fr"),
    Hungarian("hu"),
    Italian("it"),
    Dutch("nl"),
    Norwegian("no"),
    Polish("pl"),
    Portuguese("pt"),
    Romanian("ro"),
    Russian("ru"),
    Swedish("sv"),
    Slovenian("sl"),
    Turkish("tr");

    companion object {

        fun getNameByLanguageCode(context: Context, languageCode : String) : String {
            val locale = Locale(languageCode)
            return locale.getDisplayLanguage(LanguageService.getCurrentAppLocale(context))
        }

        fun getIndexByLanguageCode(languageCode: String): Int
        {
            // Returns the ordinal of the matching entry, so "de" gives 3; a code not in the list
            // makes the !! throw a NullPointerException.
            return values().firstOrNull {
                it.languageCode == languageCode
            }?.ordinal!!
        }
    }

}

/*
 * Holds an inflated row view and looks up its languageName TextView once; accessing
 * languageNameTextView throws if the row has no such view.
 */
package de.evrovel.deliveryinformation.language.adapterandViewholder

import android.view.View
import android.widget.TextView
import de.evrovel.deliveryinformation.R

class CustomAdapterViewHolder(val view: View) {
    private var languageNameTextViewOrNull: TextView? = view.findViewById(R.id.languageName)

    val languageNameTextView: TextView
        get() = languageNameTextViewOrNull!!
}

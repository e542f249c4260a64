/*
 * Builds a modal, non-cancelable dialog from the dialog_progress layout that shows a given string
 * resource. It creates one AlertDialog at construction, and show and dismiss both act on it.
 */
package de.evrovel.deliveryinformation.custom_elements.dialog

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import de.evrovel.deliveryinformation.R

class ProgressDialog(context: Context, @StringRes progressText: Int) {
    private val alertDialog: AlertDialog

    init {
        val builder = AlertDialog.Builder(context)
        val dialogView =
            LayoutInflater.from(context).inflate(R.layout.dialog_progress, null)

        // The nullable lookup means a layout without this TextView just shows no text instead of
        // failing.
        dialogView.findViewById<TextView?>(R.id.dialog_progress_text)?.run {
            setText(progressText)
        }

        with(builder) {
            setCancelable(false)
            setView(dialogView)
        }

        alertDialog = builder.create()
    }

    fun show() = alertDialog.show()

    fun dismiss() = alertDialog.dismiss()
}

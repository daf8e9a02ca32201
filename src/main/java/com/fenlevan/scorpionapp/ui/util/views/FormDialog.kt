package com.fenlevan.scorpionapp.ui.util.views

import android.content.DialogInterface
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.util.extensions.toPx

/**
 * Alert dialog with one text field per addField call, shown on the current activity. The button
 * passes the fields' texts, in the order they were added, to [onSubmit]; the dialog stays open
 * until close() is called.
 */
class FormDialog(
    private val titleRes: Int,
    private val iconRes: Int,
    private val buttonTextRes: Int,
    private val onSubmit: (FormDialog, List<String>) -> Unit
) {
    /**
     * Each field is kept as its hint resource and input type. The views are only made in show().
     */
    private val fields = mutableListOf<Pair<Int, Int>>()
    private var dialog: AlertDialog? = null

    /**
     * Adds a field with a hint and an input type; a type without a class (e.g. a variation
     * alone) is taken as a text type.
     */
    fun addField(hintRes: Int, inputType: Int) {
        fields.add(hintRes to inputType)
    }

    fun show() {
        val context = Injector.instance.context
        // 20 dp on the sides and half that at the top.
        val padding = 20.toPx()
        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding / 2, padding, 0)
        }
        val editTexts = fields.map { (hintRes, inputType) ->
            EditText(context).apply {
                setHint(hintRes)
                // TYPE_TEXT_VARIATION_PASSWORD alone has no class bits, so it becomes a text
                // password field. TYPE_CLASS_NUMBER is kept as given.
                this.inputType = if (inputType and InputType.TYPE_MASK_CLASS == 0) InputType.TYPE_CLASS_TEXT or inputType else inputType
                isSingleLine = true
                container.addView(this)
            }
        }

        val dialog = AlertDialog.Builder(context, R.style.AlertDialog)
            .setTitle(titleRes)
            .setIcon(iconRes)
            .setView(container)
            .setPositiveButton(buttonTextRes, null)
            .setNegativeButton(android.R.string.cancel, null)
            .create()
        dialog.show()
        // Set after show so a tap does not dismiss the dialog; the caller decides with close().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            onSubmit(this, editTexts.map { it.text.toString() })
        }
        // Kept so close() can dismiss the dialog.
        this.dialog = dialog
    }

    fun close() {
        dialog?.dismiss()
        // Cleared so that a second close() does nothing.
        dialog = null
    }
}

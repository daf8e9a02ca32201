/*
 * Shows a three-field form dialog on construction and, on save, changes the PIN held in
 * SettingsManager with no network call. The checks run in order: all fields filled, old PIN equal
 * to settings.pin, then new PIN equal to its confirmation. The first check that fails shows a
 * toast and returns with the dialog still open.
 */
package com.fenlevan.scorpionapp.ui.account.setpin

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.storage.SettingsManager
import com.fenlevan.scorpionapp.ui.util.views.DropdownToast
import com.fenlevan.scorpionapp.ui.util.views.FormDialog

class SetPINDialog {
    val settings: SettingsManager = Injector.getInstance().settings

    val formDialog = FormDialog(
        R.string.set_pin_title,
        R.drawable.icn_lock,
        R.string.set_pin_save_hint,

        { _, values ->
            savePressed(values[0], values[1], values[2])
        }
    ).apply {
        addField(R.string.set_pin_old_pin_hint, 16)
        addField(R.string.set_pin_new_pin_hint, 16)
        addField(R.string.set_pin_confirm_new_pin_hint, 16)
    }

    init {
        formDialog.show()
    }


    fun savePressed(oldPIN: String?, newPIN: String?, newPINConfirm: String?) {
        if (oldPIN.isNullOrEmpty() || newPIN.isNullOrEmpty() || newPINConfirm.isNullOrEmpty()) {
            DropdownToast.show(DropdownToast.ERROR, R.string.medical_info_fill_all_error)
            return
        }

        if (oldPIN != settings.pin) {
            DropdownToast.show(DropdownToast.ERROR, R.string.set_pin_wrong_pin_error)
            return
        }

        if (newPIN != newPINConfirm) {
            DropdownToast.show(DropdownToast.ERROR, R.string.set_pin_different_pin_error)
            return
        }

        // Only reached after all three checks pass, so partial or mismatched input never changes
        // settings.pin.
        settings.pin = newPIN
        formDialog.close()
    }
}

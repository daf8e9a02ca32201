/*
 * Builds a three-field form dialog and shows it as soon as the object is constructed; saving
 * validates the input and then calls UserRepository.updatePassword. A validation failure or server
 * error only shows an error toast and leaves the dialog open for another try. On success the new
 * password is stored under the signed-in user's email before the dialog closes.
 */
package com.fenlevan.scorpionapp.ui.account.setpassword

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.UserRepository
import com.fenlevan.scorpionapp.ui.storage.SettingsManager
import com.fenlevan.scorpionapp.ui.util.views.DropdownToast
import com.fenlevan.scorpionapp.ui.util.views.FormDialog

class SetPasswordDialog {
    val settings: SettingsManager = Injector.getInstance().settings

    /**
     * The save callback reads values by position, so indexes 0, 1 and 2 follow the order of the
     * addField calls below; reordering those calls would swap the old, new and confirm values.
     */
    val formDialog = FormDialog(
        R.string.set_password_title,
        R.drawable.icn_lock,
        R.string.set_password_save_hint,

        { _, values ->
            savePressed(values[0], values[1], values[2])
        }
    ).apply {
        addField(R.string.set_password_old_password_hint, 16)
        addField(R.string.set_password_new_password_hint, 16)
        addField(R.string.set_password_confirm_new_password_hint, 16)
    }

    init {
        formDialog.show()
    }


    fun savePressed(oldPassword: String?, newPassword: String?, newPasswordConfirm: String?) {
        if (oldPassword.isNullOrEmpty() || newPassword.isNullOrEmpty() || newPasswordConfirm.isNullOrEmpty()) {
            DropdownToast.show(DropdownToast.ERROR, R.string.medical_info_fill_all_error)
            return
        }

        if (newPassword != newPasswordConfirm) {
            DropdownToast.show(DropdownToast.ERROR, R.string.set_password_different_password_error)
            return
        }

        UserRepository.updatePassword(
            oldPassword = oldPassword,
            newPassword = newPassword,
            success = {
                val credentials = Injector.getInstance().credentials
                credentials.addCredential(settings.user!!.email, newPassword)
                formDialog.close()
            },
            error = {
                if (it.statusCode == 403) {
                    // A 403 status is treated as a rejected old password; any other status gets
                    // the generic error.
                    DropdownToast.show(DropdownToast.ERROR, R.string.set_password_wrong_password_error)
                } else {
                    DropdownToast.show(DropdownToast.ERROR, R.string.login_error_generic)
                }
            }
        )
    }
}

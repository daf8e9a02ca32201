/*
 * Opens a login form dialog as soon as it is built, then drives a two-step sign-in from its submit
 * callback. Non-empty input is first checked with SingleSignOnRepository for sites tied to the
 * email, and only a non-empty site list leads to AuthRepository.login. A shared LoadingView is
 * shown before each request and hidden in every callback. On success the saved PIN is restored,
 * privacy acceptance is recorded, the listener is told, and the dialog closes.
 */
package com.fenlevan.scorpionapp.ui.menu.table.credentials

import android.text.InputType
import android.widget.Toast
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.models.Site
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.AuthRepository
import com.fenlevan.scorpionapp.ui.domain.SingleSignOnRepository
import com.fenlevan.scorpionapp.ui.util.views.FormDialog
import com.fenlevan.scorpionapp.ui.util.views.LoadingView
import com.fenlevan.scorpionapp.ui.util.views.WrongBrandDialog

class CredentialsLoginView(val onLoginSuccessListener: (() -> Unit)) {

    private val context = Injector.instance.context
    private val formDialog = FormDialog(R.string.credentials_add_account, R.drawable.side_menu_login_view_icon, R.string.login_login ) { _, fields ->
        val email = fields[0]
        val password = fields[1]
        // Only empty strings are rejected here, so whitespace-only input goes on to the site
        // check.
        if (email.isNotEmpty() && password.isNotEmpty()) {
            isValidUser(email) { valid ->
                if (valid) {
                    login(email, password)
                } else {
                    Toast.makeText(context, R.string.login_error_no_sites_found, Toast.LENGTH_LONG).show()
                }
            }
        } else {
            Toast.makeText(context, R.string.credentials_invalid_error, Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * The submit lambda uses loading only when the form is submitted, which is after construction,
     * so it can be declared after formDialog.
     */
    private val loading = LoadingView(context)

    init {
        formDialog.addField(R.string.prompt_email, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        formDialog.addField(R.string.prompt_password, InputType.TYPE_TEXT_VARIATION_PASSWORD)
        // Showing the dialog last means both fields exist before it appears.
        formDialog.show()
    }

    private fun isValidUser(email: String, onResult: (Boolean) -> Unit) {
        loading.show()
        // The second callback receives a single Site and shows WrongBrandDialog, using an empty
        // brand when it is null. Neither that path nor the error path calls onResult, so login is
        // never attempted on them.
        SingleSignOnRepository.getSites(email, { sites: List<Site> ->
            loading.hide()
            onResult(sites.isNotEmpty())
        }, { site: Site ->
            loading.hide()
            WrongBrandDialog.show(site.brand ?: "")
        }) { _: APIError ->
            loading.hide()
            Toast.makeText(context, R.string.login_error_generic, Toast.LENGTH_SHORT).show()
        }
    }

    private fun login(email: String, password: String) {
        loading.show()
        // The PIN is read before logging in and written back on success, so it keeps its pre-login
        // value whatever login changes.
        val savedPin = Injector.instance.settings.pin
        AuthRepository.login(email, password){ status, error ->
            loading.hide()
            when(status) {
                AuthRepository.LoginStatus.success ->  {
                        Injector.instance.settings.pin = savedPin
                        Injector.instance.settings.userAcceptedPrivacy = true
                        // The listener runs before the dialog closes.
                        onLoginSuccessListener()
                        formDialog.close()
                }
                AuthRepository.LoginStatus.incompleteCredentials -> Toast.makeText(context, R.string.credentials_invalid_error, Toast.LENGTH_SHORT).show()
                // The server's message is preferred, with the generic text as the fallback. Any
                // status not matched here shows nothing and leaves the dialog open.
                AuthRepository.LoginStatus.invalidPassword -> Toast.makeText(context, error ?: context.getString(R.string.login_error_generic), Toast.LENGTH_SHORT).show()
                else -> {}
            }
        }
    }
}

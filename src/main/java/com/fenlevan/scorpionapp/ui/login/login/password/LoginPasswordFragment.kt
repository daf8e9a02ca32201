/*
 * Collects the password for the chosen site and reports it through callbacks set by the host:
 * setOnLogin receives the password once the field validates, and setOnBackPressed runs on the back
 * button. The login button and the keyboard's submit action both go through the same private
 * login, so both paths get the same validation. showError puts a message on the password field and
 * focuses it.
 */
package com.fenlevan.scorpionapp.ui.login.login.password

import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo

import androidx.fragment.app.Fragment

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Site
import com.fenlevan.scorpionapp.ui.login.ForgottenPasswordActivity

import kotlinx.android.synthetic.main.login_password.*
import org.jetbrains.anko.startActivity

class LoginPasswordFragment : Fragment() {

    private var onLogin: ((password: String) -> Unit)? = null

    private var onBackPressed: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.login_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        login.setOnClickListener {
           login()
        }

        // Autofill hints are only available from API 26 (O) onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            password.setAutofillHints(View.AUTOFILL_HINT_PASSWORD)
        }

        password.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || event == null || event.keyCode == KeyEvent.KEYCODE_ENTER) {
                login()
                return@setOnEditorActionListener true
            }

            return@setOnEditorActionListener false
        }

        forgotPassword.setOnClickListener {
            // activity is null once the fragment is detached, and then the tap does nothing.
            activity?.startActivity<ForgottenPasswordActivity>()
        }

        back.setOnClickListener {
            onBackPressed?.invoke()
        }
    }

    private fun login() {
        // Nothing is sent unless the field validates, and nothing happens if no listener has been
        // set.
        if (this@LoginPasswordFragment.password.validate()) {
            onLogin?.invoke(this@LoginPasswordFragment.password.value())
        }
    }

    fun setOnLogin(listener: (password: String) -> Unit) {
        this.onLogin = listener
    }

    fun setOnBackPressed(listener: () -> Unit) {
        this.onBackPressed = listener
    }

    fun setSite(site: Site) {
        // TODO Do we want to do anything with the site?
    }

    fun showError(error: String) {
        this.password.error = error
        this.password.requestFocus()
    }

    fun setPassword(password: String) {
        this.password.setText(SpannableStringBuilder(password))
    }

}

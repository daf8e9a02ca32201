/*
 * Shows the email field and, once the field's own validate passes on a tap of the check-accounts
 * button, hands the entered email to the listener set through setOnCheckAccountListener. The host
 * calls setEmail to prefill the field, and until a listener is set, taps have no effect.
 */
package com.fenlevan.scorpionapp.ui.login.login.email

import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.fenlevan.scorpionapp.R

import kotlinx.android.synthetic.main.login_email.*

class LoginEmailFragment : Fragment() {

    private var onCheckAccount: ((String) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.login_email, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Autofill hints are only available from API 26 (O) onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            email.setAutofillHints(View.AUTOFILL_HINT_EMAIL_ADDRESS)
        }

        checkAccounts.setOnClickListener {
            if (email.validate()) {
                onCheckAccount?.invoke(email.value())
            }
        }
    }

    fun setOnCheckAccountListener(listener: (email: String) -> Unit) {
        this.onCheckAccount = listener
    }

    fun setEmail(email: String) {
        this.email.setText(SpannableStringBuilder(email))
    }

}

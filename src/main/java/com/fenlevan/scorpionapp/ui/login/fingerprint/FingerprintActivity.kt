/*
 * Shows a fingerprint prompt, reports the outcome to the calling activity through one of three
 * result codes, and then closes. Success and failure come from the FingerprintAuth callbacks, and
 * cancel comes from the button.
 */
package com.fenlevan.scorpionapp.ui.login.fingerprint

import android.os.Bundle
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.util.authentication.FingerprintAuth
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import kotlinx.android.synthetic.main.login_fingerprint.*

class FingerprintActivity: BaseActivity() {
    companion object {
        /**
         * Custom codes passed to setResult, so the caller compares against these values rather
         * than the standard RESULT_OK or RESULT_CANCELED.
         */
        const val RESULT_SUCCESS: Int = 101
        const val RESULT_CANCEL: Int = 102
        const val RESULT_ERROR: Int = 103
    }


    override fun toolbar(): CustomToolbar? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_fingerprint)

        if (!FingerprintAuth.isAvailable(this)) {
            finish()
        }

        var auth = FingerprintAuth(this)

        auth.authenticate( { setResult(RESULT_SUCCESS); finish() }, { setResult(RESULT_ERROR); finish() })

        cancel.setOnClickListener { setResult(RESULT_CANCEL); finish() }
    }

    // Back does nothing, so leaving the screen takes an authentication callback or the cancel
    // button.
    override fun onBackPressed() {
        // Disallow the back button
    }
}

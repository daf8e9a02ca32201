package com.fenlevan.scorpionapp.ui.vehicle.dialogs

import android.app.Activity
import android.os.Bundle
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import kotlinx.android.synthetic.main.vehicle_privacy_mode.*

/**
 * Asks before privacy mode is turned on; only the accept button answers RESULT_OK, while cancel
 * or back answer RESULT_CANCELED.
 */
class PrivacyModeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vehicle_privacy_mode)

        accept.setOnClickListener {
            close(Activity.RESULT_OK)
        }

        cancel.setOnClickListener {
            close(Activity.RESULT_CANCELED)
        }
    }

    private fun close(result: Int) {
        // The result is set before finish() so that it reaches the caller.
        setResult(result)
        finish()
        // Called after finish() so the fade replaces the default exit animation.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    // This screen has no toolbar.
    override fun toolbar() : CustomToolbar? = null
}

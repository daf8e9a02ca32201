/*
 * Locks the app behind a PIN screen that the back button cannot leave. Building PINPresenter in
 * onCreate may start the device credential screen or the fingerprint activity right away,
 * depending on settings. The results of those screens come back through onActivityResult, told
 * apart by the two request codes. A matching PIN or a successful check finishes this activity. A
 * forgotten PIN clears the task and starts LaunchActivity.
 */
package com.fenlevan.scorpionapp.ui.login.pin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.fenlevan.scorpionapp.BuildConfig
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.launch.LaunchActivity
import com.fenlevan.scorpionapp.ui.login.fingerprint.FingerprintActivity
import com.fenlevan.scorpionapp.ui.util.authentication.FingerprintAuth
import com.fenlevan.scorpionapp.ui.util.extensions.openDeviceCredential
import com.fenlevan.scorpionapp.ui.util.views.DropdownToast
import com.fenlevan.scorpionapp.ui.util.views.LoadingView
import com.fenlevan.scorpionapp.ui.util.views.ValidatedEditText
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import org.jetbrains.anko.internals.AnkoInternals

class PINActivity : BaseActivity(), PINContract.View {

    private lateinit var loading: LoadingView
    /**
     * Passed to openDeviceCredential and checked again in onActivityResult to pick out the pattern
     * result.
     */
    private val REQUEST_CODE_PATTERN = 1
    private val REQUEST_CODE_FINGERPRINT = 2
    private lateinit var presenter: PINContract.Presenter

    override fun toolbar(): CustomToolbar? {
        return null
    }

    /** Override to disable back actions */
    override fun onBackPressed() = Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_pin)
        loading = LoadingView(this)
        // The presenter's init block may call openFingerprint, which uses loading, so loading must
        // already be set at this point, or lateinit throws.
        presenter = PINPresenter(this)

        findViewById<Button>(R.id.okButton).setOnClickListener {
            // If validation fails, the presenter is never called, so only a value that passed
            // validation is compared with the stored PIN.
            if (findViewById<ValidatedEditText>(R.id.pin).validate()) {
                presenter.submit(findViewById<ValidatedEditText>(R.id.pin).value())
            }
        }

        findViewById<TextView>(R.id.forgotPin).setOnClickListener { presenter.forgotPin() }

        // Set background image, if present.
        val backgroundImageId = resources.getIdentifier(BuildConfig.LOGIN_BACKGROUND_IMAGE, "drawable", packageName)
        // getIdentifier returns 0 when no drawable has that name, and in that case the layout's
        // own background stays.
        if (backgroundImageId != 0) {
            findViewById<ImageView>(R.id.backgroundImage).setImageDrawable(getDrawable(backgroundImageId))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_PATTERN) {
            if (resultCode == Activity.RESULT_OK) {
                openHome()
            } else {
                // Any result other than RESULT_OK, including a cancel, shows the pattern error and
                // leaves the PIN screen open.
                DropdownToast.show(DropdownToast.ERROR, getString(R.string.error_pattern))
            }
        } else if (requestCode == REQUEST_CODE_FINGERPRINT) {
            // Hides the spinner started in openFingerprint after half a second, whatever the
            // fingerprint result code is.
            Handler().postDelayed({ loading.hide() }, 500)
            // Only RESULT_SUCCESS unlocks and only RESULT_ERROR shows an error; any other code just
            // leaves the PIN screen in place.
            if (resultCode == FingerprintActivity.RESULT_SUCCESS) {
                openHome()
            }
            if (resultCode == FingerprintActivity.RESULT_ERROR) {
                DropdownToast.showLong(DropdownToast.ERROR, getString(R.string.fingerprint_error))
            }
        }
    }

    override fun showDifferentPinsError() {
        DropdownToast.show(DropdownToast.ERROR, getString(R.string.pin_error_wrong_pin))
    }

    override fun openHome() {
        // Finishing this activity shows whatever activity lies beneath it in the back stack.
        finish()
    }

    override fun openLogin() {
        // Finishes this activity and the activities below it in the task before starting
        // LaunchActivity with no extras.
        ActivityCompat.finishAffinity(this)
        AnkoInternals.internalStartActivity(this, LaunchActivity::class.java, emptyArray())
    }

    override fun openPattern() {
        // The "_name" placeholder in the title is replaced with App.appName, and the final lambda
        // shows the pattern-not-found error.
        openDeviceCredential(
            this,
            REQUEST_CODE_PATTERN,
            getString(R.string.pin_credentials_check_title).replace("_name", App.appName),
            getString(R.string.pin_credentials_check_message),
            {
                DropdownToast.showLong(DropdownToast.ERROR, getString(R.string.pin_error_pattern_not_found))
            }
        )
    }

    override fun openFingerprint() {
        // The spinner stays up until onActivityResult hides it for the fingerprint request.
        loading.show()
        AnkoInternals.internalStartActivityForResult(
            this,
            FingerprintActivity::class.java,
            REQUEST_CODE_FINGERPRINT,
            emptyArray()
        )
    }

    override fun isFingerprintAvailable(): Boolean {
        return FingerprintAuth.isAvailable(this)
    }
}

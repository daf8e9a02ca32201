/*
 * Lets the user set a PIN and then enter the menu screen. The activity is the passive view for
 * CreatePINPresenter: it forwards the two entered values and changes to the biometric switch. The
 * presenter calls back to show an error, relabel or disable the switch, or open the menu. The
 * switch's starting state is set from the presenter's constructor, so the layout must be inflated
 * before the presenter is built.
 */
package com.fenlevan.scorpionapp.ui.login.createpin

import android.app.KeyguardManager
import android.os.Build
import android.os.Bundle
import com.fenlevan.scorpionapp.BuildConfig
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import com.fenlevan.scorpionapp.ui.util.authentication.FingerprintAuth
import com.fenlevan.scorpionapp.ui.util.views.DropdownToast
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import kotlinx.android.synthetic.main.login_create_pin.*
import org.jetbrains.anko.startActivity

class CreatePINActivity: BaseActivity(), CreatePINContract.View {
    private lateinit var presenter: CreatePINContract.Presenter


    override fun toolbar(): CustomToolbar? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_create_pin)

        // Built after setContentView because the constructor at once calls disableBio or a
        // showEnable method, and these touch the switch.
        presenter = CreatePINPresenter(this)

        okButton.setOnClickListener {
            // Each field must pass its own validation before the presenter compares the two
            // values.
            if (pin.validate() && confirmPin.validate()) {
                presenter.submit(pin.value(), confirmPin.value())
            }
        }

        patternSwitch.setOnCheckedChangeListener { _, isChecked: Boolean ->
            presenter.patternSet(isChecked)
        }

        // Optional background image, looked up by resource name
        val resId = resources.getIdentifier(BuildConfig.LOGIN_BACKGROUND_IMAGE, "drawable", this.packageName)

        // getIdentifier returns 0 when no drawable has that name, so the layout's default image
        // stays.
        if (resId != 0) {
            backgroundImage.setImageDrawable(
                    getDrawable(resId)
            )
        }
    }

    /**
     * The empty override keeps the user on this screen until openHome finishes it.
     */
    override fun onBackPressed() {
        // Dissalow back presses
    }

    override fun showDifferentPinsError() {
        DropdownToast.show(DropdownToast.ERROR, getString(R.string.error_pin_dont_match))
    }

    override fun openHome() {
        startActivity<MenuActivity>()
        finish()
    }

    override fun disableBio() {
        patternSwitch.isChecked = false
        patternSwitch.isEnabled = false
    }

    override fun isPatternAvailable(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val mKeyguardManager = getSystemService(KEYGUARD_SERVICE) as KeyguardManager
            // Any secure screen lock, such as a pattern, PIN or password, makes this true; below
            // API 23 the check is skipped and false is returned.
            return mKeyguardManager.isDeviceSecure
        }

        return false
    }

    override fun isFingerprintAvailable(): Boolean {
        return FingerprintAuth.isAvailable(this)
    }

    override fun showEnableFingerprint() {
        patternSwitch.text = getString(R.string.create_pin_fingerprint)
        patternSwitch.isChecked = true
    }

    override fun showEnablePattern() {
        patternSwitch.text = getString(R.string.create_pin_pattern)
        patternSwitch.isChecked = true
    }
}

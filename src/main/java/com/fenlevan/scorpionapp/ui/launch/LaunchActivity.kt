/*
 * Splash screen that shows the site logo while LaunchPresenter checks config and saved
 * credentials, then routes to the installer, login, PIN creation, PIN entry, home or a privacy
 * policy prompt. The presenter is created in onCreate, starts its work at once and calls back
 * through the LaunchContract.View methods. The login, PIN, home and PIN-creation methods start
 * their activity with a fade and finish this one. The privacy policy is opened for a result with
 * request code 0, and onActivityResult passes its outcome back to the presenter. The retry button
 * is shown by showUnableToLaunch and hidden again when retry is pressed.
 */
package com.fenlevan.scorpionapp.ui.launch

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import com.fenlevan.scorpionapp.BuildConfig
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.account.privacy.PrivacyPolicyActivity
import com.fenlevan.scorpionapp.ui.login.createpin.CreatePINActivity
import com.fenlevan.scorpionapp.ui.login.login.LoginActivity
import com.fenlevan.scorpionapp.ui.login.pin.PINActivity
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import com.fenlevan.scorpionapp.ui.util.Analytics
import com.fenlevan.scorpionapp.ui.util.extensions.load
import com.fenlevan.scorpionapp.ui.util.extensions.setVisible
import com.fenlevan.scorpionapp.ui.util.views.DropdownToast
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.melratec.installer.InstallerApp
import com.melratec.installer.InstallerAppSessionManager
import kotlinx.android.synthetic.main.launch.*
import org.jetbrains.anko.startActivityForResult

class LaunchActivity : BaseActivity(), LaunchContract.View {

    private lateinit var presenter: LaunchPresenter

    override fun toolbar(): CustomToolbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.launch)

        Analytics.getInstance().initialize(this)

        presenter = LaunchPresenter(this)

        retryConnecting.setOnClickListener {
            presenter.retryPressed()
        }

        // The logo is loaded only when a site is already stored; otherwise logo is left as the
        // layout defines it.
        if (Injector.getInstance().settings.site != null) {
            logo.load(Injector.getInstance().settings.logoUrl)
        }

        poweredBy.setVisible(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code 0 is the one openPrivacyPolicy uses; any result other than RESULT_OK,
        // including a plain back press, counts as not agreed.
        if (requestCode == 0) {
            presenter.privacyPolicyClosed(resultCode == Activity.RESULT_OK)
        }
    }

    override fun showNewVersionDialog() {
        val builder = AlertDialog.Builder(this)
        // The brand is recased for the message before it replaces the _name placeholder; for
        // example, a brand of "ACME" becomes "acme" and then "Acme".
        val name = BuildConfig.BRAND.toLowerCase()
        builder.setMessage(getString(R.string.must_update).replace("_name", name.substring(0, 1).toUpperCase() + name.substring(1)))
                .setTitle(getString(R.string.must_update_title))
                .setNeutralButton(android.R.string.ok, { _, _ ->
                    try {
                        // Tries the Play Store app first; if no activity handles the market
                        // scheme, it falls back to the web page for the same package.
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${packageName}")))
                    } catch (anfe: android.content.ActivityNotFoundException) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${packageName}")))
                    }
                })
        builder.create().show()
    }

    override fun hideRetryButton() {
        retryConnecting.setVisible(false)
    }

    override fun showUnableToLaunch() {
        retryConnecting.setVisible(true)
        Toast.makeText(this, getString(R.string.unable_to_launch), Toast.LENGTH_LONG).show()
    }

    override fun openLogin() {
        openScreen(LoginActivity::class.java)
    }

    override fun openCreatePIN() {
        openScreen(CreatePINActivity::class.java)
    }

    override fun openHome() {
        openScreen(MenuActivity::class.java)
    }

    override fun openInstaller() {
        // The cast requires the settings object to implement InstallerAppSessionManager, or a
        // ClassCastException is thrown here.
        InstallerApp.present(this, Injector.getInstance().settings as InstallerAppSessionManager, App.versionString)
    }

    override fun openPIN() {
        openScreen(PINActivity::class.java)
    }

    override fun openPrivacyPolicy() {
        // Request code 0 links the result to onActivityResult; promptAgreementKey is passed as
        // true to the policy screen.
        startActivityForResult<PrivacyPolicyActivity>(0, PrivacyPolicyActivity.promptAgreementKey to true)
    }

    override fun showPrivacyError() {
        DropdownToast.show(DropdownToast.ERROR, getString(R.string.login_error_privacy))
    }

    /**
     * Shared by the screen-opening methods. It starts the target, replaces the default transition
     * with fades, which must happen right after startActivity, and finishes so that back does not
     * return to the splash.
     */
    private fun openScreen(screen: Class<*>) {
        startActivity(Intent(this, screen))
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        finish()
    }

}

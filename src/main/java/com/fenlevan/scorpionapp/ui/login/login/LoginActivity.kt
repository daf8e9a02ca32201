/*
 * Runs a login screen in three steps (email entry, a single sign-on site list and password entry),
 * each a fragment in the same layout. Every step switch shows one fragment and hides the other
 * two. The fragments' listeners pass user input to the presenter. The presenter answers through
 * the View methods here to change step, report errors, toggle the loading overlay or start another
 * activity. initFragments must run before any step switch or back press, because the three
 * fragment fields are lateinit and are only assigned there.
 */
package com.fenlevan.scorpionapp.ui.login.login

import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView
import com.fenlevan.scorpionapp.BuildConfig
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Site
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.launch.LaunchActivity
import com.fenlevan.scorpionapp.ui.login.createpin.CreatePINActivity
import com.fenlevan.scorpionapp.ui.login.login.email.LoginEmailFragment
import com.fenlevan.scorpionapp.ui.login.login.password.LoginPasswordFragment
import com.fenlevan.scorpionapp.ui.login.login.singlesignon.LoginSingleSignOnFragment
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import com.fenlevan.scorpionapp.ui.util.extensions.closeKeyboard
import com.fenlevan.scorpionapp.ui.util.extensions.hide
import com.fenlevan.scorpionapp.ui.util.extensions.show
import com.fenlevan.scorpionapp.ui.util.views.DropdownToast
import com.fenlevan.scorpionapp.ui.util.views.LoadingView
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.melratec.installer.InstallerApp
import com.melratec.installer.InstallerAppSessionManager
import org.jetbrains.anko.startActivity

/**
 * Implements the view side of LoginContract for a LoginPresenter built with this activity.
 */
class LoginActivity : BaseActivity(), LoginContract.View {

    /**
     * Returns null, so this screen has no custom toolbar.
     */
    override fun toolbar(): CustomToolbar? = null

    private lateinit var presenter: LoginContract.Presenter
    private lateinit var loading: LoadingView

    private lateinit var emailFragment: LoginEmailFragment
    private lateinit var singleSignOnFragment: LoginSingleSignOnFragment
    private lateinit var passwordFragment: LoginPasswordFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login)

        presenter = LoginPresenter(this)
        loading = LoadingView(this)

        // Keeps the soft keyboard hidden when the screen opens, even though the first step asks
        // for an email.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        // getIdentifier returns 0 when the build's configured drawable name matches no drawable,
        // and then the layout's default background stays.
        val identifier = resources.getIdentifier(BuildConfig.LOGIN_BACKGROUND_IMAGE, "drawable", packageName)
        if(identifier != 0){
            findViewById<ImageView>(R.id.backgroundImage).setImageDrawable(getDrawable(identifier))
        }
    }

    /**
     * Back leaves the activity only from the email step; from the site list or password step it
     * returns to email entry.
     */
    override fun onBackPressed() {
        if(emailFragment.isVisible){
            super.onBackPressed()
        } else {
            showEmail()
        }
    }

    override fun initFragments() {
        emailFragment = supportFragmentManager.findFragmentById(R.id.emailFragment) as LoginEmailFragment
        singleSignOnFragment = supportFragmentManager.findFragmentById(R.id.singleSignOnFragment) as LoginSingleSignOnFragment
        passwordFragment = supportFragmentManager.findFragmentById(R.id.passwordFragment) as LoginPasswordFragment

        // Puts the screen on the email step before any listener is attached.
        showEmail()

        emailFragment.setOnCheckAccountListener { presenter.checkEmail(it) }
        singleSignOnFragment.setOnSitePressedListener { presenter.selectedSite(it) }
        passwordFragment.setOnLogin { presenter.login(it) }
        passwordFragment.setOnBackPressed { showEmail() }
    }

    override fun openCreatePin() {
        startActivity<CreatePINActivity>()
    }

    override fun openHome() {
        startActivity<MenuActivity>()
    }

    override fun openLaunch() {
        startActivity<LaunchActivity>()
    }

    override fun openInstaller() {
        InstallerApp.present(this, Injector.instance.settings as InstallerAppSessionManager, App.versionString)
    }

    override fun showPasswordError(error: String) {
        // The inline error is shown only if the password fragment is attached.
        if (passwordFragment.isAdded) { passwordFragment.showError(error) }
        // The toast always shows, using a fixed string resource rather than the error passed in.
        DropdownToast.show(DropdownToast.ERROR, getString(R.string.login_error_password))
    }

    override fun showProgress(show: Boolean) {
        if(show) { loading.show() } else { loading.hide() }
    }

    override fun hideKeyboard() {
        // Closes the keyboard only when some view has focus.
        if(currentFocus != null) { closeKeyboard() }
    }

    override fun setEmailText(text: String) {
        emailFragment.setEmail(text)
    }

    override fun setPasswordText(text: String) {
        passwordFragment.setPassword(text)
    }

    override fun showUnableToLogin() {
        DropdownToast.show(DropdownToast.ERROR, getString(R.string.unable_to_login))
    }

    override fun showEmail() {
        emailFragment.show(this)
        singleSignOnFragment.hide(this)
        passwordFragment.hide(this)
    }

    override fun showSites(sites: List<Site>) {
        singleSignOnFragment.show(this)
        emailFragment.hide(this)
        passwordFragment.hide(this)
        // The step has already switched at this point, so when the site fragment has no view the
        // user sees an empty step and a generic error instead of the list.
        if (singleSignOnFragment.view == null) { showGenericError(); return }
        singleSignOnFragment.showSites(sites)
        // Closing the keyboard here needs no separate hideKeyboard call from the presenter.
        if (currentFocus != null) { closeKeyboard() }
    }

    override fun showPassword(site: Site) {
        passwordFragment.show(this)
        emailFragment.hide(this)
        singleSignOnFragment.hide(this)
        // Sets the site after the step switch, so the password fragment is already visible.
        passwordFragment.setSite(site)
    }

    override fun showNoSitesFoundError() {
        // Site lookup failures use the long toast, but password and generic errors use the short
        // one.
        DropdownToast.showLong(DropdownToast.ERROR, getString(R.string.login_error_no_sites_found))
    }

    override fun showErrorRetrievingSites() {
        DropdownToast.showLong(DropdownToast.ERROR, getString(R.string.login_error_retrieving_sites))
    }

    override fun showGenericError() {
        DropdownToast.show(DropdownToast.ERROR, getString(R.string.login_error_generic))
    }

}

package com.fenlevan.scorpionapp

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.fenlevan.scorpionapp.data.models.Site
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.account.account.AccountFragment
import com.fenlevan.scorpionapp.ui.login.createpin.CreatePINContract
import com.fenlevan.scorpionapp.ui.login.createpin.CreatePINPresenter
import com.fenlevan.scorpionapp.ui.login.login.LoginContract
import com.fenlevan.scorpionapp.ui.login.login.LoginPresenter
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Runs the main looper while the app's background calls finish, until [done] or 15 s. */
fun waitUntil(what: String, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 15_000
    while (!done()) {
        if (System.currentTimeMillis() > deadline) throw AssertionError("Timed out waiting for $what")
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Signs in as the login screen does, through its presenter: e-mail, the site (the first when there
 * are several), password; returns once the app asks for its launch screen. Any error shown fails.
 */
fun signIn(email: String, password: String) {
    // The app's statics outlive one test under Robolectric: start from a signed-out state as a
    // fresh install would.
    Injector.instance.settings.resetUserData()
    var sites: List<Site>? = null
    var passwordShown = false
    var launched = false
    val view = object : LoginContract.View {
        override fun initFragments() {}
        override fun openCreatePin() {}
        override fun openHome() {}
        override fun openLaunch() { launched = true }
        override fun openInstaller() {}
        override fun showProgress(show: Boolean) {}
        override fun hideKeyboard() {}
        override fun setEmailText(text: String) {}
        override fun setPasswordText(text: String) {}
        override fun showUnableToLogin() = throw AssertionError("unable to log in")
        override fun showNoSitesFoundError() = throw AssertionError("no sites")
        override fun showErrorRetrievingSites() = throw AssertionError("error retrieving sites")
        override fun showGenericError() = throw AssertionError("generic error")
        override fun showEmail() {}
        override fun showSites(found: List<Site>) { sites = found }
        override fun showPassword(site: Site) { passwordShown = true }
        override fun showPasswordError(error: String) = throw AssertionError(error)
    }
    val presenter = LoginPresenter(view)
    presenter.checkEmail(email)
    waitUntil("the sites of $email") { passwordShown || sites != null }
    if (!passwordShown) presenter.selectedSite(0)
    presenter.login(password)
    waitUntil("the sign-in of $email") { launched }
}

/**
 * After sign-in: the privacy policy agreed and a PIN created (as the launch screen's next steps
 * do), then the home menu the app opens.
 */
fun signInToMenu(email: String, password: String, pin: String = "1234"): MenuActivity {
    signIn(email, password)
    Injector.instance.settings.userAcceptedPrivacy = true
    CreatePINPresenter(object : CreatePINContract.View {
        override fun showDifferentPinsError() = throw AssertionError("PINs differ")
        override fun openHome() {}
        override fun disableBio() {}
        override fun isPatternAvailable() = false
        override fun isFingerprintAvailable() = false
        override fun showEnableFingerprint() {}
        override fun showEnablePattern() {}
    }).submit(pin, pin)
    val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
    shadowOf(Looper.getMainLooper()).idle()
    return menu
}

/** Taps the side menu's item with this title. */
fun MenuActivity.tapMenu(titleRes: Int) {
    getItemView(titleRes)!!.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Starts the activity the given one asked for last, as Android would. */
fun <T : Activity> Activity.follow(type: Class<T>): T {
    var next = shadowOf(this).nextStartedActivity
    // Passes over screens started on the way (e.g. the map's location permission prompt).
    while (next != null && next.component?.className != type.name) next = shadowOf(this).nextStartedActivity
    check(next?.component?.className == type.name) { "expected ${type.name}, started ${next?.component}" }
    return Robolectric.buildActivity(type, next).setup().get()
}

/** The visible texts under a view, in order. */
fun visibleTexts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    else -> emptyList()
}

fun Activity.texts() = visibleTexts(window.decorView)

/** Fills a form dialog's fields in order and presses its button. */
fun AlertDialog.submit(vararg values: String) {
    fun fields(view: View): List<EditText> = when (view) {
        is EditText -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { fields(view.getChildAt(it)) }
        else -> emptyList()
    }
    fields(window!!.decorView).zip(values).forEach { (field, value) -> field.setText(value) }
    getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** The dialog the app showed last. */
fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

/** Opens the menu's Settings item; returns the account screen's view. */
fun MenuActivity.openAccount(): View {
    tapMenu(R.string.menu_settings)
    return supportFragmentManager.fragments.filterIsInstance<AccountFragment>().single().requireView()
}

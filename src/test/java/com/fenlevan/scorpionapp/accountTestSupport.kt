package com.fenlevan.scorpionapp

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.account.account.AccountFragment
import com.fenlevan.scorpionapp.ui.login.createpin.CreatePINContract
import com.fenlevan.scorpionapp.ui.login.createpin.CreatePINPresenter
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * After sign-in: the privacy policy agreed and a PIN created (as the launch screen's next steps
 * do), then the home menu the app opens.
 */
fun signInToMenu(email: String, password: String, pin: String = "1234"): MenuActivity {
    Signin.signIn(email, password)
    Injector.instance.settings.userAcceptedPrivacy = true
    // Submits the same PIN twice; a mismatch fails the test.
    CreatePINPresenter(object : CreatePINContract.View {
        override fun showDifferentPinsError() = throw AssertionError("PINs differ")
        override fun openHome() {}
        override fun disableBio() {}
        // Reports neither pattern nor fingerprint as available.
        override fun isPatternAvailable() = false
        override fun isFingerprintAvailable() = false
        override fun showEnableFingerprint() {}
        override fun showEnablePattern() {}
    }).submit(pin, pin)
    val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
    // Runs the work the menu posted while it was created.
    shadowOf(Looper.getMainLooper()).idle()
    return menu
}

/** Taps the side menu's item with this title. */
fun MenuActivity.tapMenu(titleRes: Int) {
    getItemView(titleRes)!!.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Fills a form dialog's fields in order and presses its button. */
fun AlertDialog.submit(vararg values: String) {
    // Depth first, in child order, which is the order the values fill them in.
    fun fields(view: View): List<EditText> = when (view) {
        is EditText -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { fields(view.getChildAt(it)) }
        else -> emptyList()
    }
    // zip stops at the shorter list: surplus fields stay empty, surplus values are dropped.
    fields(window!!.decorView).zip(values).forEach { (field, value) -> field.setText(value) }
    getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** The dialog the app showed last. */
fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

/** Opens the menu's Settings item; returns the account screen's view. */
fun MenuActivity.openAccount(): View {
    tapMenu(R.string.menu_settings)
    // single() throws unless exactly one AccountFragment is attached.
    return supportFragmentManager.fragments.filterIsInstance<AccountFragment>().single().requireView()
}

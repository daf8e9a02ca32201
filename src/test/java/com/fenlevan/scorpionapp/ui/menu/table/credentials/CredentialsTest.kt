/*
 * Exercises the stored-accounts list in the menu drawer. Tapping the header's account name opens
 * CredentialsView, whose add button shows a form dialog. Adding a second account signs it in and
 * lists both accounts, and tapping a row switches the signed-in user. A long press puts a
 * CredentialsLogoutView over the content, and its logout button removes that account. After each
 * step, the stored e-mails are read from the credential store through Injector.
 */
package com.fenlevan.scorpionapp.ui.menu.table.credentials

import com.fenlevan.scorpionapp.Signin.waitFor
import com.fenlevan.scorpionapp.SigninStandInTest
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.openMenu
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CredentialsTest : SigninStandInTest() {

    /**
     * Reads the name shown in the drawer header, which follows the signed-in account.
     */
    private val MenuActivity.accountName get() =
        findViewById<NavigationView>(R.id.navigationView).getHeaderView(0).findViewById<TextView>(R.id.account_name).text.toString()
    private val MenuActivity.rows get() = findViewById<CredentialsView>(R.id.credentialsView).findViewById<LinearLayout>(R.id.container)
    /**
     * single fails the test unless exactly one row carries the e-mail, so a missing or duplicated
     * row is caught too.
     */
    private fun MenuActivity.row(email: String) =
        rows.let { c -> (0 until c.childCount).map { c.getChildAt(it) as TextView }.single { it.text.toString() == email } }
    private val emails get() = Injector.instance.credentials.getCredentials().map { it.email }

    @Test
    fun addASecondAccountSwitchBackToTheFirstAndRemoveTheSecond() {
        val menu = openMenu().get()
        menu.findViewById<NavigationView>(R.id.navigationView).getHeaderView(0).findViewById<View>(R.id.menu_account_name).performClick()
        menu.findViewById<CredentialsView>(R.id.credentialsView).findViewById<View>(R.id.addAccount).performClick()

        val form = ShadowDialog.getLatestDialog() as AlertDialog
        // The form's fields are found by walking its view tree; the first is taken as the e-mail
        // and the second as the password, in the order they are laid out.
        val fields = all(form.window!!.decorView)
        fields[0].setText("boss@acme.example")
        fields[1].setText("boss-pass")
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The sign-in runs asynchronously; a second stored pair and the dialog closing together
        // mark its end.
        waitFor("the second account") { emails.size == 2 && !form.isShowing }
        // Adding an account also makes it the signed-in user.
        assertEquals("boss@acme.example", Injector.instance.settings.user!!.email)
        // Rows keep the order in which the accounts were added.
        assertEquals(listOf("alice@acme.example", "boss@acme.example"), (0 until menu.rows.childCount).map { (menu.rows.getChildAt(it) as TextView).text.toString() })

        menu.row("alice@acme.example").performClick()
        waitFor("the switch back") { Injector.instance.settings.user!!.email == "alice@acme.example" }
        assertEquals("Alice Fleet", menu.accountName)

        menu.row("boss@acme.example").performLongClick()
        // The confirmation view is the last child added to the activity's content view, so it is
        // taken from there.
        val confirm = menu.findViewById<android.view.ViewGroup>(android.R.id.content).let { it.getChildAt(it.childCount - 1) as CredentialsLogoutView }
        confirm.findViewById<View>(R.id.logout).performClick()
        // Runs the removal work posted to the main looper before the store and rows are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("alice@acme.example"), emails)
        assertEquals(1, menu.rows.childCount)
    }

    /**
     * Depth-first, so fields come back in layout order; a view that is neither an EditText nor a
     * group adds nothing.
     */
    private fun all(v: View): List<EditText> = when (v) {
        is EditText -> listOf(v)
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { all(v.getChildAt(it)) }
        else -> emptyList()
    }
}

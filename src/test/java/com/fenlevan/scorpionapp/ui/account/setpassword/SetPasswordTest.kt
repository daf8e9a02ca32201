/*
 * Drives the account screen's set-password dialog through Robolectric. The test signs in, opens
 * the account screen, taps the set-password control and submits the same dialog twice. The first
 * submission has a wrong old password, so the refusal text must show and the dialog must stay
 * open. The second has the right password, so the dialog must close and the new password must
 * appear in two places: the server's stored users and the app's saved credentials.
 */
package com.fenlevan.scorpionapp.ui.account.setpassword

import com.fenlevan.scorpionapp.Signin.texts
import com.fenlevan.scorpionapp.Signin.waitFor
import com.fenlevan.scorpionapp.SigninStandInTest
import android.view.View
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.latestDialog
import com.fenlevan.scorpionapp.openAccount
import com.fenlevan.scorpionapp.signInToMenu
import com.fenlevan.scorpionapp.submit
import com.fenlevan.scorpionapp.ui.Injector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the app's icon font loads from the merged assets
class SetPasswordTest : SigninStandInTest() {

    @Test
    fun aWrongOldPasswordIsRefusedAndTheRightOneChangesTheStoredCredential() {
        val menu = signInToMenu("alice@acme.example", "alice-pass")
        val account = menu.openAccount()
        account.findViewById<View>(R.id.setPassword).performClick()
        val dialog = latestDialog()

        dialog.submit("not-it", "new-pass", "new-pass")
        // The refusal arrives asynchronously, so the wait polls the menu's visible texts instead
        // of asserting straight after submit.
        waitFor("the refusal") { texts(menu).contains(menu.getString(R.string.set_password_wrong_password_error)) }
        assertTrue(dialog.isShowing)

        dialog.submit("alice-pass", "new-pass", "new-pass")
        waitFor("the dialog closed") { !dialog.isShowing }
        // Reads the first user in the server's state, which the test takes to be alice's record.
        val alice = server.state().getJSONArray("users").getJSONObject(0)
        assertEquals("new-pass", alice.getString("password"))
        // single fails if the saved credentials hold no entry, or more than one, for alice's
        // email.
        assertEquals("new-pass", Injector.instance.credentials.getCredentials().single { it.email == "alice@acme.example" }.password)
    }
}

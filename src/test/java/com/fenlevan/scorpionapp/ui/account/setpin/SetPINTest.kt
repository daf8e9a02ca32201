/*
 * Checks the account screen's set-PIN dialog with three submissions in order: a wrong old PIN,
 * then a confirmation that differs from the new PIN, then a correct change. After each refusal the
 * PIN in Injector's settings must still be 1234. Only the last submission stores 5678 and closes
 * the dialog.
 */
package com.fenlevan.scorpionapp.ui.account.setpin

import com.fenlevan.scorpionapp.Signin.texts
import com.fenlevan.scorpionapp.SigninStandInTest
import android.view.View
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.latestDialog
import com.fenlevan.scorpionapp.openAccount
import com.fenlevan.scorpionapp.signInToMenu
import com.fenlevan.scorpionapp.submit
import com.fenlevan.scorpionapp.ui.Injector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the app's icon font loads from the merged assets
class SetPINTest : SigninStandInTest() {

    @Test
    fun aWrongOldPINOrAnUnconfirmedNewOneIsRefusedAndTheRightOneStoresTheNewPIN() {
        val menu = signInToMenu("alice@acme.example", "alice-pass", pin = "1234")
        val account = menu.openAccount()
        account.findViewById<View>(R.id.setPin).performClick()
        val dialog = latestDialog()

        dialog.submit("9999", "5678", "5678")
        // Asserted with no wait after submit, so the refusal text must be on screen by the time
        // submit returns.
        assertTrue(texts(menu).contains(menu.getString(R.string.set_pin_wrong_pin_error)))
        assertTrue(dialog.isShowing)
        // A refused attempt must leave the PIN that sign-in stored untouched.
        assertEquals("1234", Injector.instance.settings.pin)

        // The old PIN is right this time, so only the differing confirmation (5678 against 8765)
        // can cause the refusal.
        dialog.submit("1234", "5678", "8765")
        assertTrue(texts(menu).contains(menu.getString(R.string.set_pin_different_pin_error)))
        assertEquals("1234", Injector.instance.settings.pin)

        dialog.submit("1234", "5678", "5678")
        assertFalse(dialog.isShowing)
        assertEquals("5678", Injector.instance.settings.pin)
    }
}

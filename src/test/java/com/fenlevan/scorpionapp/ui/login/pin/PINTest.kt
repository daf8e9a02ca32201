/*
 * Tests the PIN screen shown on a return visit. Each case first runs Signin.firstVisit with a
 * known PIN, then opens the unlock screen and works on it. The right PIN finishes the screen, and
 * a wrong one leaves it open with a dropdown error. The forgot-PIN link clears the token and
 * stored credentials, and the launch screen it leads to then goes on to login.
 */
package com.fenlevan.scorpionapp.ui.login.pin

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.Signin
import com.fenlevan.scorpionapp.SigninStandInTest
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.launch.LaunchActivity
import com.fenlevan.scorpionapp.ui.login.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 6, job 6: a return visit opens the PIN screen over the menu. */
@RunWith(RobolectricTestRunner::class)
class PINTest : SigninStandInTest() {

    /**
     * Types the digits into the PIN field and presses OK, the same path a user takes.
     */
    private fun enter(screen: PINActivity, pin: String) {
        Signin.type(screen, R.id.pin, pin)
        Signin.tap(screen, R.id.okButton)
    }

    @Test
    fun theRightPinLetsTheUserIntoTheMenu() {
        Signin.firstVisit("alice@acme.example", "alice-pass", pin = "2580")
        val screen = Signin.unlockScreen()

        enter(screen, "2580")
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aWrongPinIsRefused() {
        Signin.firstVisit("alice@acme.example", "alice-pass", pin = "2580")
        val screen = Signin.unlockScreen()

        // The right digits in reverse order must be refused just the same.
        enter(screen, "0852")
        Signin.waitFor("the dropdown") { screen.getString(R.string.pin_error_wrong_pin) in Signin.texts(screen) }
        assertFalse(screen.isFinishing)
    }

    @Test
    fun forgotPinSignsOutAndRestartsAtSignIn() {
        Signin.firstVisit("alice@acme.example", "alice-pass", pin = "2580")
        val screen = Signin.unlockScreen()

        Signin.tap(screen, R.id.forgotPin)
        assertTrue(screen.isFinishing)
        assertNull(settings.getToken())
        assertTrue(Injector.instance.credentials.getCredentials().isEmpty())
        // Signin.follow starts the launch screen the PIN screen asked for; with the token cleared,
        // that screen must go on to the login screen.
        val restart = Signin.follow(screen, LaunchActivity::class.java)
        assertEquals(LoginActivity::class.java.name, Signin.nextStarted(restart).component!!.className)
    }
}

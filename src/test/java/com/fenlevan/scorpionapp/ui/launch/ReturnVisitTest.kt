/*
 * Checks a second launch after a stored sign-in. Signin.firstVisit signs in and stores the
 * session, and Signin.relaunch builds the launch screen again. The tests expect a new token from a
 * silent sign-in, then the PIN screen opened over the menu, for both account kinds. A password
 * changed on the server instead clears the stored credentials and opens sign-in.
 */
package com.fenlevan.scorpionapp.ui.launch

import com.fenlevan.scorpionapp.Signin
import com.fenlevan.scorpionapp.SigninStandInTest
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.login.login.LoginActivity
import com.fenlevan.scorpionapp.ui.login.pin.PINActivity
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 6, job 8: a later start signs in again silently with the stored credentials and routes by what is stored. */
@RunWith(RobolectricTestRunner::class)
class ReturnVisitTest : SigninStandInTest() {

    /** The two screens the launch screen started, in the order it started them. */
    private fun opened(launch: LaunchActivity) = listOf(Signin.nextStarted(launch), Signin.nextStarted(launch)).map { it.component!!.className }.reversed()

    @Test
    fun aStoredSessionSignsInAgainAndOpensThePinOverTheMenu() {
        Signin.firstVisit("alice@acme.example", "alice-pass")
        // The first token is kept so a new sign-in can be told by a changed token.
        val token = settings.getToken()

        val launch = Signin.relaunch()
        // opened reverses the two popped intents, so this reads in start order: the menu first,
        // then the PIN screen over it.
        assertEquals(listOf(MenuActivity::class.java.name, PINActivity::class.java.name), opened(launch))
        assertNotEquals(token, settings.getToken())
        assertTrue(launch.isFinishing)
    }

    @Test
    fun aDriversSessionSignsInAgainOnTheDriverApi() {
        // A driver's account takes the driver API's sign-in, yet ends on the same two screens.
        Signin.firstVisit("dan@acme.example", "dan-pass")
        val token = settings.getToken()

        val launch = Signin.relaunch()
        assertEquals(listOf(MenuActivity::class.java.name, PINActivity::class.java.name), opened(launch))
        assertNotEquals(token, settings.getToken())
    }

    @Test
    fun aPasswordChangedElsewhereDropsTheStoredSignInAndOpensSignIn() {
        Signin.firstVisit("alice@acme.example", "alice-pass")
        // The first user in the server's users array is edited in place, and finally puts the
        // password back.
        val alice = server.state().getJSONArray("users").getJSONObject(0)
        alice.put("password", "changed-pass")
        try {
            val launch = Signin.relaunch()
            assertEquals(LoginActivity::class.java.name, Signin.nextStarted(launch).component!!.className)
            // After the refused sign-in no stored credentials remain.
            assertTrue(Injector.instance.credentials.getCredentials().isEmpty())
        } finally {
            alice.put("password", "alice-pass")
        }
    }
}

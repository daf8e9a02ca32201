/*
 * Checks the password step of sign-in against the server held in `server`. Results are read from
 * the shared settings and from the credential store reached through Injector. Signin.signIn runs
 * the e-mail and password steps in turn. A success means the launch screen is the next activity, a
 * token is stored, exactly one credential pair is kept, and the account's id and distance units
 * are saved. The failure cases drive the same helpers step by step. They must stop the spinner,
 * put an error on the password field and store nothing.
 */
package com.fenlevan.scorpionapp.ui.login.login

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.Signin
import com.fenlevan.scorpionapp.SigninStandInTest
import com.fenlevan.scorpionapp.data.models.User
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.launch.LaunchActivity
import com.fenlevan.scorpionapp.ui.util.views.ValidatedEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Issue 6, job 2: the password step signs a fleet user or a driver in and goes on to the launch screen. */
@RunWith(RobolectricTestRunner::class)
class PasswordSignInTest : SigninStandInTest() {

    /**
     * A getter, so each read goes back to the store and sees what the latest sign-in saved.
     */
    private val credentials get() = Injector.instance.credentials.getCredentials()

    @Test
    fun aUserSignInStoresTokenCredentialsAndUserThenOpensTheLaunchScreen() {
        val login = Signin.signIn("alice@acme.example", "alice-pass")

        assertEquals(LaunchActivity::class.java.name, Signin.nextStarted(login).component!!.className)
        assertNotNull(settings.getToken())
        // Exactly one e-mail and password pair is kept after a first sign-in.
        assertEquals(listOf("alice@acme.example" to "alice-pass"), credentials.map { it.email to it.password })
        // The id and units come from the server's answer for this account; the driver account gets
        // the other unit and leaves the user empty.
        assertEquals(11, settings.user!!.id)
        assertEquals(User.DistanceUnits.MILES, settings.units)
    }

    @Test
    fun aDriverSignsInOnTheDriverHostAndIsStoredAsTheDriver() {
        val login = Signin.signIn("dan@acme.example", "dan-pass")

        assertEquals(LaunchActivity::class.java.name, Signin.nextStarted(login).component!!.className)
        // A driver account turns on driver mode, moves the base URL to the driver host and fills
        // settings.driver instead of settings.user.
        assertTrue(settings.isDriverMode)
        assertEquals("driver.fleet.tracking.example", settings.getBaseUrl())
        assertNotNull(settings.getToken())
        assertEquals(21, settings.driver!!.id)
        assertNull(settings.user)
        assertEquals(User.DistanceUnits.KMS, settings.units)
    }

    @Test
    fun aWrongPasswordShowsTheServersErrorAndStopsTheSpinner() {
        val login = Signin.openLogin()
        Signin.enterEmail(login, "alice@acme.example")
        Signin.type(login, R.id.password, "wrong-pass")
        Signin.tap(login, R.id.login)
        // The sign-in request is answered asynchronously, so the test polls until the spinner
        // stops before reading any error.
        Signin.waitFor("the answer") { !Signin.spinning(login) }

        // The field shows the server's own message, while the dropdown uses the app's string
        // resource.
        assertEquals("Incorrect e-mail or password", login.findViewById<ValidatedEditText>(R.id.password).error)
        Signin.waitFor("the dropdown") { login.getString(R.string.login_error_password) in Signin.texts(login) }
        assertNull(settings.getToken())
        assertTrue(credentials.isEmpty())
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun aSignInTheServerCannotAnswerShowsTheErrorAndStopsTheSpinner() {
        // Both a user and a driver address are tried, since they sign in on different hosts.
        for (email in listOf("alice@acme.example", "dan@acme.example")) {
            val login = Signin.openLogin()
            Signin.enterEmail(login, email)
            // The server is stopped after the e-mail step, so the site lookup has already
            // succeeded but the password request gets no answer.
            server.stop()
            try {
                Signin.type(login, R.id.password, "any-pass")
                Signin.tap(login, R.id.login)
                Signin.waitFor("the answer for $email") { !Signin.spinning(login) }
            } finally {
                // Restarted in finally so a failed wait cannot leave later loops or tests without
                // a server; the field is given the new instance.
                server = Signin.startStandIn()
            }
            // Only a non-empty error is required, as the text for an unreachable server is not
            // fixed by the test.
            assertFalse(login.findViewById<ValidatedEditText>(R.id.password).error.isNullOrEmpty())
            assertNull(settings.getToken())
        }
    }
}

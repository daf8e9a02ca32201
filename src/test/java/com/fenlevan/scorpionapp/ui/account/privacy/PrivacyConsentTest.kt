/*
 * Follows the launch screen after a fresh sign-in through its privacy prompt, for both answers.
 * The prompt is built from the intent the launch screen started and answered with a tap. Its
 * result code is then passed back through receiveResult, and the launch screen's next started
 * activity shows where it routes. Agreeing must be stored and lead to creating a PIN. Disagreeing
 * must clear the token, the site and the saved credentials and lead back to sign-in.
 */
package com.fenlevan.scorpionapp.ui.account.privacy

import android.app.Activity
import android.view.View
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.Signin
import com.fenlevan.scorpionapp.SigninStandInTest
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.login.createpin.CreatePINActivity
import com.fenlevan.scorpionapp.ui.login.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Issue 6, job 4: after sign-in the launch screen asks for privacy consent before anything else. */
@RunWith(RobolectricTestRunner::class)
class PrivacyConsentTest : SigninStandInTest() {

    @Test
    fun agreeingIsStoredAndGoesOnToCreateAPin() {
        val launch = Signin.signInAndLaunch("alice@acme.example", "alice-pass")
        val prompt = Signin.nextStarted(launch)
        assertEquals(PrivacyPolicyActivity::class.java.name, prompt.component!!.className)
        val policy = Robolectric.buildActivity(PrivacyPolicyActivity::class.java, prompt).setup().get()
        // When opened as this prompt, the page shows its buttons, unlike the same activity opened
        // from the account screen.
        assertTrue(policy.findViewById<View>(R.id.buttons).isShown)

        Signin.tap(policy, R.id.agree)
        assertEquals(Activity.RESULT_OK, shadowOf(policy).resultCode)
        shadowOf(launch).receiveResult(prompt, shadowOf(policy).resultCode, null)

        assertTrue(settings.userAcceptedPrivacy)
        assertEquals(CreatePINActivity::class.java.name, Signin.nextStarted(launch).component!!.className)
    }

    @Test
    fun disagreeingSignsOutAndReturnsToSignIn() {
        val launch = Signin.signInAndLaunch("alice@acme.example", "alice-pass")
        val prompt = Signin.nextStarted(launch)
        val policy = Robolectric.buildActivity(PrivacyPolicyActivity::class.java, prompt).setup().get()

        Signin.tap(policy, R.id.notAgree)
        // Only finishing is asserted here; whatever result code was set is passed on as it is.
        assertTrue(policy.isFinishing)
        shadowOf(launch).receiveResult(prompt, shadowOf(policy).resultCode, null)

        assertEquals(LoginActivity::class.java.name, Signin.nextStarted(launch).component!!.className)
        assertNull(settings.getToken())
        assertNull(settings.site)
        assertTrue(Injector.instance.credentials.getCredentials().isEmpty())
    }
}

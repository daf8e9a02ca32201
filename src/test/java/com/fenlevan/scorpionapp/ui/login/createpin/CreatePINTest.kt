/*
 * Covers creating a PIN at the end of the first visit. Signin.createPinScreen signs in and returns
 * the PIN screen, and Signin.createPin enters the PIN and its confirmation. Matching entries store
 * the PIN in settings and open the menu, while differing ones show an error and store nothing. The
 * biometrics switch is disabled without an enrolled fingerprint; with one it is offered, switched
 * on, and drives settings.bioLogin.
 */
package com.fenlevan.scorpionapp.ui.login.createpin

import android.hardware.fingerprint.FingerprintManager
import android.widget.Switch
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.Signin
import com.fenlevan.scorpionapp.SigninStandInTest
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager

/** Issue 6, job 5: the first visit ends by creating a PIN, with biometrics offered when the device has them. */
@RunWith(RobolectricTestRunner::class)
class CreatePINTest : SigninStandInTest() {

    @Test
    fun matchingPinsAreStoredAndOpenTheMenu() {
        val screen = Signin.createPinScreen("alice@acme.example", "alice-pass")
        // With one PIN given, createPin uses it for both entries.
        Signin.createPin(screen, "2580")

        assertEquals("2580", settings.pin)
        assertEquals(MenuActivity::class.java.name, Signin.nextStarted(screen).component!!.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun differentPinsAreRefused() {
        val screen = Signin.createPinScreen("alice@acme.example", "alice-pass")
        // The second argument is the confirmation, differing in its last digit.
        Signin.createPin(screen, "2580", "2581")

        // The mismatch is shown as a dropdown message, so it is found among the screen's texts.
        Signin.waitFor("the dropdown") { screen.getString(R.string.error_pin_dont_match) in Signin.texts(screen) }
        assertNull(settings.pin)
        assertNull(shadowOf(screen).nextStartedActivity)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun theBiometricsSwitchOffersAnEnrolledFingerprintAndIsOffWithoutOne() {
        val screen = Signin.createPinScreen("alice@acme.example", "alice-pass")
        val switch = screen.findViewById<Switch>(R.id.patternSwitch)
        // With no fingerprint hardware the switch is disabled and off, and bioLogin stays false.
        assertFalse(switch.isEnabled || switch.isChecked || settings.bioLogin)

        // The FingerprintManager shadow is given hardware and one enrolled fingerprint.
        val fingerprints = Shadow.extract<ShadowFingerprintManager>(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager::class.java))
        fingerprints.setIsHardwareDetected(true)
        fingerprints.setDefaultFingerprints(1)
        // A new screen is built because the switch's state is decided when the screen is set up.
        val again = Robolectric.buildActivity(CreatePINActivity::class.java).setup().get()
        val offered = again.findViewById<Switch>(R.id.patternSwitch)
        assertEquals(again.getString(R.string.create_pin_fingerprint), offered.text)
        // With a fingerprint enrolled the switch starts on and bioLogin is stored as true.
        assertTrue(offered.isChecked && settings.bioLogin)

        // Clicking the switch turns it off and clears bioLogin at once.
        offered.performClick()
        assertFalse(settings.bioLogin)
    }
}

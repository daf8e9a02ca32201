/*
 * Tests the biometric step of the PIN screen under Robolectric. Each test signs in once through
 * Signin.firstVisit, opens the unlock screen and takes the intent that screen started. It then
 * plays that intent's result back by hand. With a fingerprint enrolled on the shadow
 * FingerprintManager, the intent is run as FingerprintActivity, and its scan result is passed back
 * through receiveResult. Without one, the PIN screen asks for the device credential, and its
 * result codes are fed back directly. A success code must finish the PIN screen, and a cancel must
 * leave it open.
 */
package com.fenlevan.scorpionapp.ui.login.fingerprint

import android.app.Activity
import android.app.KeyguardManager
import android.hardware.fingerprint.FingerprintManager
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.Signin
import com.fenlevan.scorpionapp.SigninStandInTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager

/** Issue 6, job 7: with biometrics on, the PIN screen asks for a fingerprint, or the device's own lock without one. */
@RunWith(RobolectricTestRunner::class)
class FingerprintTest : SigninStandInTest() {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every read looks up the shadow of the current application's FingerprintManager
     * rather than keeping one from an earlier test.
     */
    private val fingerprints get() = Shadow.extract<ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java))

    /**
     * Reports hardware as present with one enrolled print; the device-lock test skips this and so
     * takes the other route.
     */
    private fun enrolFingerprint() {
        fingerprints.setIsHardwareDetected(true)
        fingerprints.setDefaultFingerprints(1)
    }

    @Test
    fun aRecognisedFingerprintLetsTheUserIn() {
        enrolFingerprint()
        Signin.firstVisit("alice@acme.example", "alice-pass")
        val pin = Signin.unlockScreen()
        val ask = Signin.nextStarted(pin)
        val scan = Robolectric.buildActivity(FingerprintActivity::class.java, ask).setup().get()

        // The shadow fires the success callback of the running scan; the activity answers by
        // setting its result code and finishing.
        fingerprints.authenticationSucceeds()
        assertTrue(scan.isFinishing)
        assertEquals(FingerprintActivity.RESULT_SUCCESS, shadowOf(scan).resultCode)
        // Robolectric does not deliver a finished child's result to its caller, so the scan
        // screen's code is handed to the PIN screen by hand, with no data intent.
        shadowOf(pin).receiveResult(ask, shadowOf(scan).resultCode, null)
        assertTrue(pin.isFinishing)
    }

    @Test
    fun anUnknownFingerLetsTheUserRetryAndCancelKeepsThePinScreen() {
        enrolFingerprint()
        Signin.firstVisit("alice@acme.example", "alice-pass")
        val pin = Signin.unlockScreen()
        val ask = Signin.nextStarted(pin)
        val scan = Robolectric.buildActivity(FingerprintActivity::class.java, ask).setup().get()

        // A failed match must leave the scan screen open so the user can try again; here only the
        // cancel button ends it.
        fingerprints.authenticationFails()
        assertFalse(scan.isFinishing)
        Signin.tap(scan, R.id.cancel)
        assertEquals(FingerprintActivity.RESULT_CANCEL, shadowOf(scan).resultCode)
        shadowOf(pin).receiveResult(ask, shadowOf(scan).resultCode, null)
        assertFalse(pin.isFinishing)
    }

    @Test
    fun withoutAFingerprintTheDeviceLockUnlocksAndAFailedCheckIsShown() {
        // The device is marked secure both in general and for user 0, so KeyguardManager reports a
        // lock whichever overload is queried.
        shadowOf(app.getSystemService(KeyguardManager::class.java)).apply { setIsDeviceSecure(true); setIsDeviceSecure(0, true) }
        Signin.firstVisit("alice@acme.example", "alice-pass")
        val pin = Signin.unlockScreen()
        val ask = Signin.nextStarted(pin)
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, ask.action)

        // A cancelled device-lock check must keep the PIN screen open and show the pattern error
        // in a dropdown; the same request then finishes it with RESULT_OK.
        shadowOf(pin).receiveResult(ask, Activity.RESULT_CANCELED, null)
        Signin.waitFor("the dropdown") { pin.getString(R.string.error_pattern) in Signin.texts(pin) }
        assertFalse(pin.isFinishing)
        shadowOf(pin).receiveResult(ask, Activity.RESULT_OK, null)
        assertTrue(pin.isFinishing)
    }
}

package com.fenlevan.scorpionapp.ui.util.authentication

import android.app.Activity
import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.CancellationSignal

/**
 * Fingerprint check with the platform's FingerprintManager, for screens that draw their own
 * prompt. Needs the USE_FINGERPRINT permission.
 */
@Suppress("DEPRECATION")
class FingerprintAuth(private val activity: Activity) {

    /**
     * Listens for a finger: [onSuccess] runs for a recognised one, [onError] when the sensor gives
     * up (e.g. after too many attempts) or is not available. A finger that is not recognised only
     * lets the user try again.
     */
    fun authenticate(onSuccess: () -> Unit, onError: () -> Unit) {
        // Below API 23 there is no FingerprintManager, so onError runs at once.
        val manager = fingerprintManager(activity) ?: return onError()
        // No crypto object is passed, so success only proves that an enrolled finger matched; it
        // unlocks no key.
        manager.authenticate(null, CancellationSignal(), 0, object : FingerprintManager.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
                onSuccess()
            }

            // Reported once per call; after an error, listening needs a new authenticate call.
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
                onError()
            }
        }, null)
    }

    companion object {
        /**
         * True when the device has a fingerprint sensor and at least one enrolled finger.
         */
        fun isAvailable(context: Context): Boolean {
            val manager = fingerprintManager(context) ?: return false
            // Both queries need the USE_FINGERPRINT permission.
            return manager.isHardwareDetected && manager.hasEnrolledFingerprints()
        }

        private fun fingerprintManager(context: Context): FingerprintManager? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) context.getSystemService(FingerprintManager::class.java) else null
    }
}

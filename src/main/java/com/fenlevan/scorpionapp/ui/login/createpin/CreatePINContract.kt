/*
 * Pairs the PIN-creation view, which reports device capabilities and shows outcomes, with the
 * presenter, which takes submitted PINs and biometric switch changes.
 */
package com.fenlevan.scorpionapp.ui.login.createpin

interface CreatePINContract {

    interface View {
        fun showDifferentPinsError()
        fun openHome()
        fun disableBio()
        fun isPatternAvailable(): Boolean
        fun isFingerprintAvailable(): Boolean
        fun showEnableFingerprint()
        fun showEnablePattern()
    }

    interface Presenter {
        fun submit(pin: String, confirmPin: String)
        fun patternSet(option: Boolean)
    }

}

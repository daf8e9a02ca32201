/*
 * Holds the PIN unlock logic. When bioLogin is on, construction immediately asks the view for
 * fingerprint, or for the device pattern if no fingerprint is available. submit compares the entry
 * with the stored PIN, and forgotPin resets user data before opening login.
 */
package com.fenlevan.scorpionapp.ui.login.pin

import com.fenlevan.scorpionapp.ui.Injector

class PINPresenter(view: PINContract.View) : PINContract.Presenter {

    internal var view: PINContract.View = view

    init {
        if (Injector.instance.settings.bioLogin) {
            // Check fingerprint availability to decide the authentication.
            if (view.isFingerprintAvailable()) view.openFingerprint()
            else view.openPattern()
        }
    }

    override fun submit(pin: String) {
        if (pin == Injector.instance.settings.pin) view.openHome()
        else view.showDifferentPinsError()
    }

    override fun forgotPin() {
        Injector.instance.settings.resetUserData()
        view.openLogin()
    }
}

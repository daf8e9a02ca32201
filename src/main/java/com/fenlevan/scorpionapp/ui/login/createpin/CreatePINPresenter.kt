/*
 * Chooses the biometric login option and stores the chosen PIN through the shared SettingsManager.
 * At construction it asks the view which unlock method exists, with fingerprint checked before
 * device lock, and turns bioLogin on when either is present. Later switch changes overwrite that
 * flag.
 */
package com.fenlevan.scorpionapp.ui.login.createpin

import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.storage.SettingsManager

class CreatePINPresenter: CreatePINContract.Presenter {

    internal var view: CreatePINContract.View
    val settingsManager: SettingsManager = Injector.getInstance().settings

    constructor(view: CreatePINContract.View) {
        this.view = view

        if (this.view.isFingerprintAvailable()) {
            this.view.showEnableFingerprint()
            settingsManager.bioLogin = true
        } else if (this.view.isPatternAvailable()) {
            this.view.showEnablePattern()
            settingsManager.bioLogin = true
        } else {
            this.view.disableBio()
            settingsManager.bioLogin = false
        }
    }

    override fun submit(pin: String, confirmPin: String) {
        // Plain string equality; on a mismatch nothing is saved and the screen stays open.
        if (pin == confirmPin) {
            settingsManager.pin = pin
            this.view.openHome()
        } else {
            this.view.showDifferentPinsError()
        }
    }

    override fun patternSet(option: Boolean) {
        settingsManager.bioLogin = option
    }
}

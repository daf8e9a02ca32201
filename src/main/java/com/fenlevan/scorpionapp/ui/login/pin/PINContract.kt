package com.fenlevan.scorpionapp.ui.login.pin

/**
 * Splits PIN unlocking between a presenter, which holds the checks, and a view, which does the
 * screen work.
 */
interface PINContract {
    interface Presenter {
        /**
         * Check whether the PIN matches the stored PIN of the user.
         * If correct, it opens the home view.
         * If wrong, it notifies the view.
         */
        fun submit(pin: String)

        /**
         * Reset user data. Notify view to open the login activity.
         */
        fun forgotPin()
    }

    /**
     * The presenter may call these from its constructor, so they must work once the view is set
     * up.
     */
    interface View {
        /** Open home view. This will be launched if the PIN matches the one of the user. */
        fun openHome()

        /** Open login view. */
        fun openLogin()

        /** Open device pattern activity for user to log in. */
        fun openPattern()

        /** Open fingerprint activity for user to log in. */
        fun openFingerprint()

        /** Show error message for having a different PIN from the one of the user. */
        fun showDifferentPinsError()

        /** Check whether fingerprint is available. */
        fun isFingerprintAvailable(): Boolean
    }
}

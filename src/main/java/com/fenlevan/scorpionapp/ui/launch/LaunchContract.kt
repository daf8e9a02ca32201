/*
 * Splits the launch flow: the presenter decides what to show and calls these view methods, while
 * the view reports retry taps and the privacy policy result back.
 */
package com.fenlevan.scorpionapp.ui.launch

interface LaunchContract {

    interface View {
        fun showNewVersionDialog()
        fun hideRetryButton()
        fun showUnableToLaunch()

        fun openInstaller()
        fun openLogin()
        fun openCreatePIN()
        fun openPIN()
        fun openHome()
        fun openPrivacyPolicy()

        fun showPrivacyError()
    }

    interface Presenter {
        fun retryPressed()
        fun privacyPolicyClosed(agreed: Boolean)
    }
}

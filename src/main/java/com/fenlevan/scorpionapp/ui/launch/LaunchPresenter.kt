/*
 * Drives the launch sequence. On construction it fetches config, then fetches timezones unless in
 * driver mode, then logs in again with the first stored credential, and finally picks a screen
 * from the stored token, account, PIN and privacy flag. Installer mode skips all of this and opens
 * the installer after two seconds, and with no stored site it goes straight to the screen choice.
 * A config or timezone failure shows the unable-to-launch state, and retryPressed starts again
 * from fetchConfig. waitAndOpenNextScreen keeps the splash up for at least two seconds after
 * construction.
 */
package com.fenlevan.scorpionapp.ui.launch

import com.fenlevan.scorpionapp.data.interfaces.AccountHolder
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.AuthRepository
import com.fenlevan.scorpionapp.ui.domain.ConfigRepository
import com.fenlevan.scorpionapp.ui.storage.CredentialsManager
import com.fenlevan.scorpionapp.ui.storage.SettingsManager

class LaunchPresenter(private val view: LaunchContract.View) : LaunchContract.Presenter {

    var settings: SettingsManager = Injector.getInstance().settings

    /**
     * Captured at construction so that waitAndOpenNextScreen can pad the splash out to two
     * seconds.
     */
    private val splashStartTime: Long = System.currentTimeMillis()

    init {
        fetchConfig()
    }

    override fun retryPressed() {
        view.hideRetryButton()
        fetchConfig()
    }

    override fun privacyPolicyClosed(agreed: Boolean) {
        if (agreed) {
            // Stored before routing, so openNextScreen skips the policy prompt and moves on to PIN
            // creation or home.
            settings.userAcceptedPrivacy = true
            openNextScreen()
        } else {
            view.showPrivacyError()
            // Declining clears the stored user data, and login opens two seconds after the error
            // is shown.
            settings.resetUserData()
            android.os.Handler().postDelayed({
                view.openLogin()
            }, 2000)
        }
    }

    private fun fetchConfig() {
        if (settings.installerMode) {
            android.os.Handler().postDelayed({
                view.openInstaller()
            }, 2000)
        } else if (settings.site != null) {
            ConfigRepository.getConfig({
                fetchTimezones()
            }, {
                view.showUnableToLaunch()
            })
        } else {
            openNextScreen()
        }
    }

    private fun fetchTimezones() {
        if (settings.isDriverMode) {
            loadUser()
        } else {
            ConfigRepository.getTimezones({
                loadUser()
            }, {
                view.showUnableToLaunch()
            })
        }
    }

    private fun loadUser() {
        // Only the first stored credential is used; with none, no login call is made and the
        // screen choice relies on what is already stored.
        val credentials = Injector.getInstance().credentials.getCredentials().firstOrNull()
        if (credentials != null) {

            if (settings.isDriverMode) {
                AuthRepository.driverLogin(
                        credentials.email,
                        credentials.password,
                        { status, _ ->
                            if (status !== AuthRepository.LoginStatus.success) {
                                Injector.getInstance().credentials.removeCredentials()
                            }
                            waitAndOpenNextScreen()
                        }
                )

            } else {
                AuthRepository.login(
                        credentials.email,
                        credentials.password,
                        { status, _ ->
                            if (status !== AuthRepository.LoginStatus.success) {
                                Injector.getInstance().credentials.removeCredentials()
                            }
                            waitAndOpenNextScreen()
                        }
                )
            }

        } else {
            waitAndOpenNextScreen()
        }
    }

    private fun waitAndOpenNextScreen() {
        val runnable = Runnable { openNextScreen() }
        // Elapsed splash time. For example, after 700 ms the next step is posted for 1300 ms
        // later, while after 2500 ms it runs at once.
        val time = System.currentTimeMillis() - splashStartTime
        if (time < 2000) {
            android.os.Handler().postDelayed(runnable, 2000 - time)
        } else {
            runnable.run()
        }
    }

    private fun openNextScreen() {
        val state = State.getState(settings, Injector.getInstance().credentials)
        when (state) {
            LaunchPresenter.State.TOKEN_VALID -> {
                if (!settings.userAcceptedPrivacy) {
                    view.openPrivacyPolicy()
                } else {
                    // Both activities are started, PIN entry last, so PIN entry sits on top of
                    // home.
                    view.openHome()
                    view.openPIN()
                }
            }
            LaunchPresenter.State.TOKEN_VALID_NO_PIN -> {
                if (!settings.userAcceptedPrivacy) {
                    view.openPrivacyPolicy()
                } else {
                    view.openCreatePIN()
                }
            }
            LaunchPresenter.State.TOKEN_INVALID -> view.openLogin()
        }
    }

    /**
     * Launch outcome, computed only from locally stored settings and credentials.
     */
    enum class State {
        TOKEN_INVALID,
        TOKEN_VALID_NO_PIN,
        TOKEN_VALID;


        companion object {

            fun getState(settings: SettingsManager, credentials: CredentialsManager): LaunchPresenter.State {
                // Driver mode checks the stored driver account; otherwise the stored user account
                // is checked.
                val holder: AccountHolder? = if (settings.isDriverMode) settings.driver else settings.user
                // Needs a token, at least one stored credential and the account; if any of these
                // is missing the result is TOKEN_INVALID. For example, with a token, credentials
                // and an account but a null pin, the result is TOKEN_VALID_NO_PIN.
                return if (settings.getToken() != null && credentials.getCredentials().size > 0 && holder != null) {
                    if (settings.pin == null) {
                        LaunchPresenter.State.TOKEN_VALID_NO_PIN
                    } else {
                        LaunchPresenter.State.TOKEN_VALID
                    }

                } else {
                    LaunchPresenter.State.TOKEN_INVALID
                }
            }
        }
    }
}

/*
 * Drives a two-step login: it looks up the sites for an email through SingleSignOnRepository,
 * stores the chosen site's details in SettingsManager, then sends the password through
 * AuthRepository. checkEmail must run first, because it stores the sites list and email that
 * selectedSite and login read. selectedSite writes the site's mode, name, IDs, logo and API host,
 * and login then branches on settings.isDriverMode. Every repository callback turns the progress
 * indicator off before mapping its outcome to a view call.
 */
package com.fenlevan.scorpionapp.ui.login.login

import com.fenlevan.scorpionapp.BuildConfig
import com.fenlevan.scorpionapp.data.models.Site
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.AuthRepository
import com.fenlevan.scorpionapp.ui.domain.SingleSignOnRepository
import com.fenlevan.scorpionapp.ui.storage.CredentialsManager
import com.fenlevan.scorpionapp.ui.storage.SettingsManager
import com.fenlevan.scorpionapp.ui.util.views.WrongBrandDialog

class LoginPresenter(internal var view: LoginContract.View) : LoginContract.Presenter {

    private val credentials: CredentialsManager

    private var settings: SettingsManager

    /**
     * Set only when the lookup returns at least one site, and passed to the repository as it is.
     */
    private var email: String? = null

    /**
     * Replaced on every successful lookup, even by an empty list; selectedSite indexes into it.
     */
    private var sites: List<Site>? = null

    init {
        val component = Injector.getInstance()

        this.credentials = component.credentials
        this.settings = component.settings

        this.view.initFragments()

        // Prefills the email from the first stored credential; with none stored, the field is left
        // alone.
        val previousLogins = credentials.getCredentials()

        if (previousLogins.isNotEmpty()) {
            this.view.setEmailText(previousLogins.first().email)
        }
    }

    override fun checkEmail(email: String) {
        view.showProgress(true)

        SingleSignOnRepository.getSites(email, success = { sites ->
            view.showProgress(false)
            this@LoginPresenter.sites = sites

            if (sites.isEmpty()) {
                view.showNoSitesFoundError()
            } else {
                this@LoginPresenter.email = email

                // If the output is more than one apicompany then show a list of those companies for the user to pick,
                // otherwise just take them to their company.
                if (sites.count() > 1) {
                    view.showSites(sites)
                } else {
                    // With exactly one site, index 0 is chosen at once and the site list is
                    // skipped.
                    selectedSite(0)
                }
            }
        }, wrongBrand = { site ->
            view.showProgress(false)
            WrongBrandDialog.show(site.brand ?: "")
        }, failure = { error ->
            view.showProgress(false)
            when (error.statusCode) {
                // A 404 is shown as the same no-sites error as an empty result; any other status
                // counts as a retrieval error.
                404 -> view.showNoSitesFoundError()
                else -> view.showErrorRetrievingSites()
            }
        })
    }

    override fun selectedSite(index: Int) {
        // Does nothing until checkEmail has stored a list, and index must fall within that list or
        // this lookup throws.
        val sites = sites ?: return

        val chosenSite = sites[index]

        // Only a userType of exactly driver turns on driver mode, which login reads to pick the
        // endpoint.
        settings.isDriverMode = chosenSite.userType == "driver"
        settings.installerMode = chosenSite.isInstaller
        settings.site = chosenSite.name
        settings.ratsId = chosenSite.ratsId
        settings.logoUrl = chosenSite.logoUrl
        if (chosenSite.apiUrl != null && BuildConfig.MODE != "STAGING") {
            settings.setAPIUrl(chosenSite.apiUrl!!.replace("https://", ""))
        } else if (BuildConfig.MODE == "STAGING") {
            // In STAGING mode this fixed host is used whatever apiUrl the site gives.
            settings.setAPIUrl("api2.fleet.scorpiontrack.com")
        }

        view.showPassword(chosenSite)
    }

    override fun login(password: String) {
        view.showProgress(true)
        view.hideKeyboard()
        // Both branches handle the result the same way; only the AuthRepository call differs.
        if (settings.isDriverMode) {
            AuthRepository.driverLogin(email, password) { loginStatus, message ->
                view.showProgress(false)

                when (loginStatus) {
                    AuthRepository.LoginStatus.success -> {
                        view.openLaunch()
                    }
                    AuthRepository.LoginStatus.incompleteCredentials -> {
                        // Unexpected error, show generic error and back to email
                        view.showEmail()
                        view.showGenericError()
                    }
                    AuthRepository.LoginStatus.invalidPassword -> {
                        // Falls back to a fixed message when the repository gives none.
                        view.showPasswordError(message ?: "There was an unknown error")
                    }
                }
            }
        } else {
            AuthRepository.login(email, password) { loginStatus, message ->
                view.showProgress(false)

                when (loginStatus) {
                    AuthRepository.LoginStatus.success -> {
                        view.openLaunch()
                    }
                    AuthRepository.LoginStatus.incompleteCredentials -> {
                        // Unexpected error, show generic error and back to email
                        view.showEmail()
                        view.showGenericError()
                    }
                    AuthRepository.LoginStatus.invalidPassword -> {
                        view.showPasswordError(message ?: "There was an unknown error")
                    }
                }
            }
        }
    }
}

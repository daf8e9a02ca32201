/*
 * Pairs the login screen's view and presenter. The presenter takes three inputs, one per step: an
 * email, a site index and a password. The view turns its answers into step changes, messages and
 * navigation.
 */
package com.fenlevan.scorpionapp.ui.login.login

import com.fenlevan.scorpionapp.data.models.Site

interface LoginContract {

    interface View {

        /**
         * Attaches the step fragments; the activity calls it before any other View method that
         * touches them.
         */
        fun initFragments()

        fun openCreatePin()
        fun openHome()
        fun openLaunch()
        fun openInstaller()

        fun showProgress(show: Boolean)
        fun hideKeyboard()

        fun setEmailText(text: String)
        fun setPasswordText(text: String)

        fun showUnableToLogin()
        fun showNoSitesFoundError()
        fun showErrorRetrievingSites()
        fun showGenericError()

        fun showEmail()
        fun showSites(sites: List<Site>)
        fun showPassword(site: Site)
        fun showPasswordError(error: String)

    }

    interface Presenter {

        fun checkEmail(email: String)
        /**
         * Takes a position as an Int rather than a Site object.
         */
        fun selectedSite(index: Int)
        fun login(password: String)

    }

}

/*
 * Checks that "forgot password", tapped after an email is entered at sign-in, opens
 * ForgottenPasswordActivity with the portal's page loaded in its WebView.
 */
package com.fenlevan.scorpionapp.ui.login

import android.webkit.WebView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.Signin
import com.fenlevan.scorpionapp.SigninStandInTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Issue 6, job 3: "forgot password" on the password step opens the portal's page in a WebView. */
@RunWith(RobolectricTestRunner::class)
class ForgottenPasswordTest : SigninStandInTest() {

    @Test
    fun forgotPasswordOpensThePortalPageInAWebView() {
        val login = Signin.openLogin()
        Signin.enterEmail(login, "alice@acme.example")
        Signin.tap(login, R.id.forgotPassword)

        val page = Signin.follow(login, ForgottenPasswordActivity::class.java)
        val web = page.findViewById<WebView>(R.id.webview)
        // lastLoadedUrl from the WebView's shadow holds the page the activity asked to load.
        assertEquals("https://portal.tracker.example/home/forgotpassword", shadowOf(web).lastLoadedUrl)
    }
}

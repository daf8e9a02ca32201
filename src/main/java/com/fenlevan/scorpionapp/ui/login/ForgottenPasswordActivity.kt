/*
 * Shows a remote forgotten-password web page in a WebView with JavaScript enabled; the activity
 * has no toolbar and no other logic.
 */
package com.fenlevan.scorpionapp.ui.login

import android.os.Bundle
import android.webkit.WebViewClient
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import kotlinx.android.synthetic.main.login_forgotten_password.*

class ForgottenPasswordActivity: BaseActivity() {
    override fun toolbar(): CustomToolbar? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_forgotten_password)

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webview.webViewClient = WebViewClient()
        webview.settings.javaScriptEnabled = true
        webview.loadUrl("https://portal.tracker.example/home/forgotpassword")
    }
}

/*
 * Shows the bundled privacy policy page in a WebView. When the launching intent asks for it, the
 * screen also shows agree and disagree buttons. Agreeing returns RESULT_OK to the caller, while
 * disagreeing or going back returns RESULT_CANCELED.
 */
package com.fenlevan.scorpionapp.ui.account.privacy

import android.app.Activity
import android.os.Bundle
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.util.extensions.setVisible
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton
import kotlinx.android.synthetic.main.account_privacy.*

class PrivacyPolicyActivity: BaseActivity()
{
    // Boolean intent extra. When it is absent, the buttons stay hidden and the screen only
    // displays the policy.
    companion object { const val promptAgreementKey = "promptAgreement" }

    override fun toolbar() = CustomToolbar(this, getString(R.string.account_privacy), BackToolbarButton(this))

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_privacy)

        buttons.setVisible(intent.getBooleanExtra(promptAgreementKey, false))
        webview.loadUrl("file:///android_asset/privacy_policy.html")
        agree.setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }

        // Goes through `onBackPressed`, so disagreeing and pressing back take the same path.
        notAgree.setOnClickListener {
            onBackPressed()
        }
    }

    override fun onBackPressed()
    {
        super.onBackPressed()
        setResult(Activity.RESULT_CANCELED)
        finish()
    }
}

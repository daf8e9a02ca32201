/*
 * Hosts a WebView whose page is chosen by InfoPresenter from the "type" intent extra. The
 * presenter calls back into loadUrl while it is being constructed.
 */
package com.fenlevan.scorpionapp.ui.account.info

import android.os.Bundle
import android.webkit.WebView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton

class InfoActivity : BaseActivity(), InfoContract.View {

    lateinit var presenter: InfoPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_info)
        val webview = findViewById<WebView>(R.id.webview)
        // JavaScript is enabled before the presenter is created, because the presenter loads its
        // page immediately in init.
        webview.settings.javaScriptEnabled = true
        // The "type" extra must be present, or the !! throws here.
        presenter = InfoPresenter(this, intent.getStringExtra("type")!!)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun toolbar(): CustomToolbar = CustomToolbar(this, leftButton = BackToolbarButton(this))

    override fun loadUrl(url: String) {
        findViewById<WebView>(R.id.webview).loadUrl(url)
    }

}

/*
 * Maps an info type key to a bundled asset page and loads it into the view once, at construction.
 * A type that matches no key loads nothing.
 */
package com.fenlevan.scorpionapp.ui.account.info

class InfoPresenter(internal var view: InfoContract.View, type: String) : InfoContract.Presenter {

    init {
        when (type) {
            InfoContract.TYPE_TERMS -> view.loadUrl("file:///android_asset/tos.html")
            InfoContract.TYPE_CRASH_FAQ -> view.loadUrl("file:///android_asset/realsafe_faq.html")
            InfoContract.TYPE_CRASH_TOS -> view.loadUrl("file:///android_asset/realsafe_tos.html")
        }
    }

}

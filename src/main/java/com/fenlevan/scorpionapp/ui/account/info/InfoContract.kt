/*
 * Declares the view callback used by InfoPresenter and the type keys that select which bundled
 * page InfoActivity shows.
 */
package com.fenlevan.scorpionapp.ui.account.info

interface InfoContract {

    interface Presenter {
    }

    interface View {

        fun loadUrl(url: String)

    }

    companion object {
        const val TYPE_TERMS = "terms"
        const val TYPE_CRASH_FAQ = "crash_faq"
        const val TYPE_CRASH_TOS = "crash_tos"
    }

}

// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics), which no
// registry reachable here serves. Written only from the app's calls (ui/util/Analytics.kt and the
// App class's `firebaseAnalytics`), not from the library's source. Nothing is sent anywhere.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {

    object Event {
        const val LOGIN = "login"
    }

    object Param {
        const val METHOD = "method"
    }

    fun logEvent(name: String, params: Bundle?) {}

    companion object {
        private var instance: FirebaseAnalytics? = null
        private var owner: Context? = null

        /** One instance per application context (a new application, e.g. in the next test, starts afresh). */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): FirebaseAnalytics {
            val app = context.applicationContext ?: context
            val current = instance
            // Firebase keeps one per process; here each application gets one.
            if (current != null && owner === app) return current
            return FirebaseAnalytics().also { instance = it; owner = app }
        }
    }
}

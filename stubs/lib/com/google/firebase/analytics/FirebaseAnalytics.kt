// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics), which no
// registry reachable here serves. Written only from the app's calls (ui/util/Analytics.kt and the
// App class's `firebaseAnalytics`), not from the library's source. Nothing is sent anywhere: the
// logged events are kept in memory so tests can read them.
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

    /** One logEvent call: the event name and a copy of its parameters. */
    class LoggedEvent(val name: String, val params: Bundle?)

    private val events = mutableListOf<LoggedEvent>()

    /** The events logged so far, oldest first. */
    val loggedEvents: List<LoggedEvent>
        get() = synchronized(events) { events.toList() }

    fun logEvent(name: String, params: Bundle?) {
        synchronized(events) { events += LoggedEvent(name, params?.let { Bundle(it) }) }
    }

    companion object {
        private var instance: FirebaseAnalytics? = null
        private var owner: Context? = null

        /** One instance per application context (a new application, e.g. in the next test, starts afresh). */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): FirebaseAnalytics {
            val app = context.applicationContext ?: context
            val current = instance
            if (current != null && owner === app) return current
            return FirebaseAnalytics().also { instance = it; owner = app }
        }
    }
}

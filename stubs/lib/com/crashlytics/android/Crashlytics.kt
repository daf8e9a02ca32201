// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), which no registry reachable here
// serves. Written only from the app's calls (ui/util/Analytics.kt: `Crashlytics()` as a Fabric kit,
// `Crashlytics.logException`, `Crashlytics.setString`), not from the library's source. Nothing is
// reported anywhere: exceptions and keys are kept in memory so tests can read them.
package com.crashlytics.android

class Crashlytics {

    companion object {
        private val exceptions = mutableListOf<Throwable>()
        private val stringKeys = LinkedHashMap<String, String>()

        /** The exceptions passed to logException so far, oldest first. */
        @JvmStatic
        val loggedExceptions: List<Throwable>
            get() = synchronized(exceptions) { exceptions.toList() }

        /** The keys set with setString. */
        @JvmStatic
        val keys: Map<String, String>
            get() = synchronized(stringKeys) { LinkedHashMap(stringKeys) }

        @JvmStatic
        fun logException(throwable: Throwable) {
            synchronized(exceptions) { exceptions += throwable }
        }

        @JvmStatic
        fun setString(key: String, value: String) {
            synchronized(stringKeys) { stringKeys[key] = value }
        }
    }
}

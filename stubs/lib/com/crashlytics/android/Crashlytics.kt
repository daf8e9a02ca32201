// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), which no registry reachable here
// serves. Written only from the app's calls (ui/util/Analytics.kt: `Crashlytics()` as a Fabric kit,
// `Crashlytics.logException`, `Crashlytics.setString`), not from the library's source. Nothing is
// reported anywhere.
package com.crashlytics.android

class Crashlytics {

    companion object {
        @JvmStatic
        fun logException(throwable: Throwable) {}

        @JvmStatic
        fun setString(key: String, value: String) {}
    }
}

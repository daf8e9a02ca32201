// Stand-in for Crashlytics Answers (com.crashlytics.android.answers.Answers and ContentViewEvent),
// which no registry reachable here serves. Written only from the app's calls (ui/util/Analytics.kt:
// `Answers()` as a Fabric kit, `Answers.getInstance().logContentView(ContentViewEvent().putContentName(name))`),
// not from the library's source. Nothing is sent.
package com.crashlytics.android.answers

import io.fabric.sdk.android.Fabric

class Answers {

    fun logContentView(event: ContentViewEvent) {}

    companion object {
        /** The Answers kit given to Fabric.with; the app only asks once Fabric is initialized. */
        @JvmStatic
        fun getInstance(): Answers = Fabric.getKit(Answers::class.java)
            ?: throw IllegalStateException("Fabric.with(...) has not been called with an Answers kit")
    }
}

class ContentViewEvent {

    /**
     * The name is dropped; the library records it.
     */
    fun putContentName(name: String): ContentViewEvent = this
}

// Stand-in for Crashlytics Answers (com.crashlytics.android.answers.Answers and ContentViewEvent),
// which no registry reachable here serves. Written only from the app's calls (ui/util/Analytics.kt:
// `Answers()` as a Fabric kit, `Answers.getInstance().logContentView(ContentViewEvent().putContentName(name))`),
// not from the library's source. Nothing is sent: content views are kept in memory.
package com.crashlytics.android.answers

import io.fabric.sdk.android.Fabric

class Answers {

    private val views = mutableListOf<ContentViewEvent>()

    /** The content views logged so far, oldest first. */
    val contentViews: List<ContentViewEvent>
        get() = synchronized(views) { views.toList() }

    fun logContentView(event: ContentViewEvent) {
        synchronized(views) { views += event }
    }

    companion object {
        /** The Answers kit given to Fabric.with; the app only asks once Fabric is initialized. */
        @JvmStatic
        fun getInstance(): Answers = Fabric.getKit(Answers::class.java)
            ?: throw IllegalStateException("Fabric.with(...) has not been called with an Answers kit")
    }
}

class ContentViewEvent {

    var contentName: String? = null
        private set

    fun putContentName(name: String): ContentViewEvent {
        contentName = name
        return this
    }

    override fun toString(): String = "ContentViewEvent(contentName=$contentName)"
}

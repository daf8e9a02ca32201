// Stand-in for Fabric (io.fabric.sdk.android.Fabric), which no registry reachable here serves.
// Written only from the app's calls (ui/util/Analytics.kt: `Fabric.with(context, Crashlytics(), Answers())`,
// `Fabric.isInitialized()`), not from the library's source. It only remembers the kits it was given
// (the first call wins); Answers.getInstance() finds its kit here.
package io.fabric.sdk.android

import android.content.Context

class Fabric private constructor(private val kits: List<Any>) {

    companion object {
        @Volatile
        private var singleton: Fabric? = null

        /**
         * Kits are only stored here; Fabric starts each kit it is given.
         */
        @JvmStatic
        @Synchronized
        fun with(@Suppress("UNUSED_PARAMETER") context: Context, vararg kits: Any): Fabric =
            singleton ?: Fabric(kits.toList()).also { singleton = it }

        @JvmStatic
        fun isInitialized(): Boolean = singleton != null

        /** The kit of that type given to [with], or null. */
        @JvmStatic
        fun <T : Any> getKit(type: Class<T>): T? =
            singleton?.kits?.firstOrNull { type.isInstance(it) }?.let { type.cast(it) }
    }
}

package com.melratec.installer.extensions

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

/**
 * The activity behind this context, unwrapping ContextWrappers (e.g. a theme or font wrapper);
 * null when there is none, e.g. for the application context.
 */
val Context.activity: Activity?
    get() {
        // Starts from this context and walks inward through the wrappers.
        var context: Context? = this
        while (context is ContextWrapper) {
            if (context is Activity) return context
            // Each step removes one wrapper. A context that is not a ContextWrapper ends the loop
            // with null.
            context = context.baseContext
        }
        return null
    }

/**
 * Converts this many dp into pixels for the screen density of [context].
 */
fun Int.toPx(context: Context): Int = Math.round(this * context.resources.displayMetrics.density)

// Stand-in for Anko (org.jetbrains.anko), which no registry here serves.
// Written from the app's own calls only: just the members it uses, with the signatures its call sites need.
package org.jetbrains.anko

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DimenRes

/** The dimension [resource] as a whole number of pixels. */
fun Context.dimen(@DimenRes resource: Int): Int = resources.getDimensionPixelSize(resource)

/** This group's children in order, read from the group each time the sequence is iterated. */
fun ViewGroup.childrenSequence(): Sequence<View> = sequence {
    var index = 0
    // Anko throws ConcurrentModificationException when children change mid-iteration; this
    // doesn't.
    while (index < childCount) yield(getChildAt(index++))
}

/** This ARGB colour with its alpha byte replaced by [alpha] (0..255). */
fun Int.withAlpha(alpha: Int): Int {
    require(alpha in 0..255) { "alpha must be in 0..255, was $alpha" }
    return (this and 0x00FFFFFF) or (alpha shl 24)
}

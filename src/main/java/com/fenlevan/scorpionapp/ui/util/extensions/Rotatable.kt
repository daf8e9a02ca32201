/*
 * Gives any ViewContainer a default rotation of the view returned by thisView().
 */
package com.fenlevan.scorpionapp.ui.util.extensions

import android.view.animation.RotateAnimation

interface Rotatable : ViewContainer {

    fun rotate(from: Float, to: Float, duration: Int = 300) {
        val view = thisView()
        // Pivots at 0.5 relative to self rotate the view around its centre; the duration is in
        // milliseconds, and fillAfter keeps the final angle once the animation ends.
        RotateAnimation(from, to, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f)
            .also { it.duration = duration.toLong() }
            .also { it.fillAfter = true }
            .run { view.startAnimation(this) }
    }
}

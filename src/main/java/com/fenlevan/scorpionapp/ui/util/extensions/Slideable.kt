package com.fenlevan.scorpionapp.ui.util.extensions

import android.view.animation.Animation
import android.view.animation.TranslateAnimation

/**
 * Shows and hides a view by sliding it by its own height: in from and out to the bottom
 * (slideIn/slideOut), or down from and up to the top (slideDown/slideUp). A zero duration shows or
 * hides at once.
 */
interface Slideable : ViewContainer {
    /**
     * True while a slide is running.
     */
    var isAnimating: Boolean

    fun slideIn(duration: Int = 300) = slide(1f, 0f, true, duration)

    fun slideOut(duration: Int = 300) = slide(0f, 1f, false, duration)

    fun slideDown(duration: Int = 300) = slide(-1f, 0f, true, duration)

    fun slideUp(duration: Int = 300) = slide(0f, -1f, false, duration)

    /**
     * Moves between the two offsets, given as fractions of the view's height. The view is shown
     * before a slide that shows it and made gone only when a slide that hides it has finished.
     */
    private fun slide(fromYDelta: Float, toYDelta: Float, show: Boolean, duration: Int) {
        val view = thisView()
        // Shown before animating, because a gone view would not draw the slide.
        if (show) view.setVisible(true)

        // Stops any running slide on the view and applies the end state at once.
        if (duration == 0) {
            view.clearAnimation()
            if (!show) view.setVisible(false)
            isAnimating = false
            return
        }

        // Offsets are fractions of the view's own height. slideIn goes from 1 (one height below)
        // to 0 (its resting place), and slideUp goes from 0 to -1 (one height above).
        val animation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, fromYDelta, Animation.RELATIVE_TO_SELF, toYDelta
        )
        // Duration is in milliseconds.
        animation.duration = duration.toLong()
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animator: Animation) {
                isAnimating = true
            }

            override fun onAnimationRepeat(animator: Animation) {}

            override fun onAnimationEnd(animator: Animation) {
                isAnimating = false
                if (!show) view.setVisible(false)
            }
        })
        // startAnimation replaces any animation still set on the view.
        view.startAnimation(animation)
    }
}

/*
 * Animates a ViewContainer's height between its current value and a target, and uses the view's
 * visibility as the collapsed flag. expand measures the natural height, starts from 0 and grows to
 * it. Collapsing shrinks the height to 0, then hides the view.
 */
package com.fenlevan.scorpionapp.ui.util.extensions

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

interface Expandable : ViewContainer {
    fun collapse(duration: Int = 500) {
        // A duration of 0 hides the view at once, with no animation.
        if (duration == 0) {
            val view = thisView()
            view.layoutParams.height = 0
            view.setVisible(false)
            view.requestLayout()
        } else {
            expandTo(duration = duration)
        }
    }

    fun expand(duration: Int = 500) {
        val view = thisView()

        // Measures at the parent's width with no height limit to find the natural height before
        // starting from 0.
        view.measure(View.MeasureSpec.makeMeasureSpec((view.parent as View).width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val targetHeight = view.measuredHeight

        view.layoutParams.height = 0
        view.setVisible(true)

        expandTo(targetHeight, duration)
    }

    fun expandTo(targetSize: Int = 0, duration: Int = 500) {
        val view = thisView()
        // The animation starts from the height on screen, so a collapse that interrupts an expand
        // shrinks from where the view stopped.
        val initialSize = view.height

        if (!view.isVisible() && targetSize > 0) {
            view.setVisible(true)
        }

        val animation: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                // The view is hidden only on the last frame of a collapse, so isCollapsed stays
                // false while it shrinks.
                if (interpolatedTime == 1f && targetSize == 0) {
                    view.setVisible(false)
                }

                // With initialSize 200, targetSize 0 and interpolatedTime 0.25, the height is 200
                // - 50 = 150.
                view.layoutParams.height = initialSize - ((initialSize - targetSize) * interpolatedTime).toInt()
                view.requestLayout()
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }

        animation.duration = duration.toLong()
        (view.parent as View).invalidate()
        view.startAnimation(animation)
    }

    fun isCollapsed(): Boolean {
        return !thisView().isVisible()
    }
}

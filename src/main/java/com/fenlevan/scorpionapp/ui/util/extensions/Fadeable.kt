/*
 * Fades a ViewContainer's view in or out with AlphaAnimation, and uses visibility to choose which
 * fade toggleVisibility runs.
 */
package com.fenlevan.scorpionapp.ui.util.extensions

import android.view.animation.AlphaAnimation
import android.view.animation.Animation

interface Fadeable : ViewContainer {
    fun fadeIn(duration: Int = 300) {
        val view = thisView()
        val animation: Animation = AlphaAnimation(0f, 1f)
        animation.duration = duration.toLong()
        // The view is made visible before the animation starts, so the fade from 0 can be seen.
        view.setVisible(true)
        view.startAnimation(animation)
    }

    fun fadeOut(duration: Int = 300) {
        val view = thisView()
        val animation: Animation = AlphaAnimation(1f, 0f)
        animation.duration = duration.toLong()
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animator: Animation) {}
            override fun onAnimationRepeat(animator: Animation) {}
            // An AlphaAnimation without fill-after returns to full opacity, so the view is hidden
            // only when the fade ends.
            override fun onAnimationEnd(animator: Animation) {
                view.setVisible(false)
            }
        })
        view.startAnimation(animation)
    }

    fun toggleVisibility() {
        if (thisView().isVisible()) {
            fadeOut()
        } else {
            fadeIn()
        }
    }
}

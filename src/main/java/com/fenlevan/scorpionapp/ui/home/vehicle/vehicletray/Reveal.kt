package com.fenlevan.scorpionapp.ui.home.vehicle.vehicletray

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewAnimationUtils
import com.fenlevan.scorpionapp.ui.util.extensions.setVisible

/**
 * Circular reveal around (cx, cy) in the view's own coordinates. Growing the radius shows the view
 * first; shrinking it makes the view gone when the animation ends. The view must be attached.
 */
fun View.reveal(cx: Int, cy: Int, startRadius: Float, endRadius: Float, duration: Long) {
    // Equal radii count as showing.
    val hides = endRadius < startRadius
    val animator = ViewAnimationUtils.createCircularReveal(this, cx, cy, startRadius, endRadius)
    animator.duration = duration
    if (hides) {
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Hidden only at the end, so the shrinking circle stays visible while it plays.
                setVisible(false)
            }
        })
    } else {
        // Made visible before start so the growing circle shows from the first frame.
        setVisible(true)
    }
    animator.start()
}

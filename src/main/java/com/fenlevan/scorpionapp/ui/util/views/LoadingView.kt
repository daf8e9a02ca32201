package com.fenlevan.scorpionapp.ui.util.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.fenlevan.scorpionapp.ui.util.extensions.activity
import com.fenlevan.scorpionapp.ui.util.extensions.setVisible

/**
 * Full-window dimmed overlay with a spinner that blocks touches while shown. It adds itself over
 * the activity of [context] and starts hidden; show it with show() or setVisible(true).
 */
@SuppressLint("ViewConstructor")
class LoadingView(context: Context) : FrameLayout(context) {

    init {
        // Alpha 100 of 255 gives roughly 40% black over the screen.
        setBackgroundColor(Color.argb(100, 0, 0, 0))
        // Clickable so touches stop here instead of reaching the screen below.
        isClickable = true
        isFocusable = true

        addView(ProgressBar(context), LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        setVisible(false)

        // Added on creation, so it only covers anything when the context belongs to an activity.
        attach()
    }

    fun show() {
        // Tries again in case the first attach found no activity or the view was removed since.
        attach()
        // Raised above views added to the window after it.
        bringToFront()
        setVisible(true)
    }

    fun hide() {
        setVisible(false)
    }

    /**
     * Adds the overlay to the window's top view, above the content and toolbar; does nothing when
     * already added or the context has no activity.
     */
    private fun attach() {
        if (parent != null) return
        val window = context.activity?.window ?: return
        (window.decorView as? ViewGroup)?.addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}

package com.melratec.installer.extensions

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout

/**
 * Visibility of a view: true shows it, false makes it gone.
 */
var View.isVisible: Boolean
    get() = visibility == View.VISIBLE
    set(value) {
        visibility = if (value) View.VISIBLE else View.GONE
    }

/**
 * Shows the view when [visible] is true, otherwise makes it gone; same as setting [isVisible].
 * Renamed on the JVM, where the `isVisible` setter already takes the name `setVisible`.
 */
@JvmName("setVisibleTo")
fun View.setVisible(visible: Boolean) {
    isVisible = visible
}

/**
 * Calls [listener] once, as soon as the view has been laid out with a non-zero size.
 */
fun View.setOnViewDrawnListener(listener: () -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Layout passes that still report a zero width or height are skipped and the listener
            // stays registered.
            if (measuredWidth > 0 && measuredHeight > 0) {
                // Removed before calling the listener, so a layout pass the listener itself
                // triggers cannot call it a second time.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                listener()
            }
        }
    });
}

/**
 * Give the view a rounded background with a thin border.
 */
fun View.addBorder(backgroundColor: Int, borderColor: Int) {
    val gradientDrawable = GradientDrawable().apply {
        setColor(backgroundColor)
        // Corner radius of 5 and stroke of 1 are converted to pixels, so they keep the same
        // physical size on every screen density.
        cornerRadius = 5.toPx(context).toFloat()
        setStroke(1.toPx(context), borderColor)
    }
    background = gradientDrawable
}

/**
 * Make view fill horizontally.
 */
fun View.setFillHorizontal() {
    setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
}

/**
 * Make view fill its parent.
 */
fun View.setFillParent() {
    setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
    setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
}

/**
 * Set the height layout param, creating wrap-content params if the view has none.
 */
fun View.setHeight(height: Int) {
    // A view with no params gets LinearLayout params, which fit only a LinearLayout parent;
    // existing params keep their type.
    val lp = layoutParams ?: LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    lp.height = height
    // Reassigning the params makes the view request a new layout; changing the field alone would
    // not.
    layoutParams = lp
}

/**
 * Set the width layout param, creating wrap-content params if the view has none.
 */
fun View.setWidth(width: Int) {
    val lp = layoutParams ?: LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    lp.width = width
    layoutParams = lp
}

/**
 * Remove view from parent
 */
fun View.removeFromParent() {
    // A detached view, or one whose parent is not a ViewGroup, is left alone.
    val parentView = parent as? ViewGroup ?: return
    parentView.removeView(this)
}

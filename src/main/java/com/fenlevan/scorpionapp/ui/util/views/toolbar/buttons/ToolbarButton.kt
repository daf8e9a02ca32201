/*
 * Base class for toolbar buttons. Subclasses supply a tag, a drawable and a size. addToToolbar
 * turns these into an ImageView with RelativeLayout parameters, pinned to the start or end of the
 * given parent. The click callback is stored in a field and read only at tap time, so it can be
 * set before or after the view is added.
 */
package com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Size
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

abstract class ToolbarButton(private val context: Context) {
    enum class Side {
        right,
        left
    }

    internal abstract fun getTag(): String
    abstract fun onDestroy()

    internal abstract fun getDrawable(context: Context): Drawable
    internal abstract fun getSize(toolbarHeight: Int): Size

    private var onToolBarButtonClicked: (() -> Unit)? = null

    private val marginRatio = 0.25f

    fun setOnToolBarButtonClicked(onToolBarButtonClicked: () -> Unit) {
        this.onToolBarButtonClicked = onToolBarButtonClicked
    }

    fun addToToolbar(side: Side, toolbarHeight: Int, viewGroup: ViewGroup) {
        val imageView = ImageView(context)
        val layoutParams = RelativeLayout.LayoutParams(getSize(toolbarHeight).width, getSize(toolbarHeight).height)
        // The margin scales with the toolbar height, e.g. a 56 px toolbar gives 14 px from the
        // parent's start or end edge.
        val marginPx = (toolbarHeight * marginRatio).toInt()

        when(side) {
            Side.left -> {
                layoutParams.marginStart = marginPx
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START)
            }

            Side.right -> {
                layoutParams.marginEnd = marginPx
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
            }
        }

        imageView.layoutParams = layoutParams
        imageView.setImageDrawable(getDrawable(context))

        // The listener calls whatever callback is stored at the moment of the tap and does nothing
        // if none was set.
        imageView.setOnClickListener {
            onToolBarButtonClicked?.invoke()
        }

        imageView.tag = getTag()

        viewGroup.addView(imageView)
        imageView.invalidate()
    }
}

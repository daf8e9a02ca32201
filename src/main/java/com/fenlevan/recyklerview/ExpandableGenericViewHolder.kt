/*
 * Animates a holder's expandableView between minHeight and maxHeight and toggles its visibility,
 * which isCollapsed reads back; subclasses react to the new state in onCollapse.
 */
package com.fenlevan.recyklerview

import android.animation.ValueAnimator
import android.view.View

abstract class ExpandableGenericViewHolder<T>(override val view: View): GenericViewHolder<T>(view) {
    var maxHeight: Int = 0
    var minHeight: Int = 0

    var expandableView: View? = null

    fun animate(expand: Boolean, duration: Int = 500) {
        expandableView?.let { expandable ->
            if (duration == 0) {
                expandable.layoutParams.height = if (expand) maxHeight else minHeight
                expandable.visibility = if(expand) View.VISIBLE else View.GONE
                expandable.requestLayout()
                onCollapse(!expand)
                return
            }
            val targetHeight = if (expand) maxHeight else minHeight
            val initialHeight: Int = expandable.height

            // Called before the animator starts, so subclasses see the new state at once.
            onCollapse(!expand)
            val valueAnimator = ValueAnimator.ofInt(initialHeight, targetHeight)
            valueAnimator.duration = duration.toLong()
            valueAnimator.addUpdateListener { animation ->
                val value = animation.animatedValue as Int
                // Expanding a GONE view shows it on the first frame, e.g. 0 to 300 shows it at
                // value 0; collapsing hides it only once the target height is reached.
                if(value == initialHeight && expand) expandableView!!.visibility = View.VISIBLE
                if(value == targetHeight && !expand) expandableView!!.visibility = View.GONE
                expandableView!!.layoutParams.height = value
                expandableView!!.requestLayout()
            }
            valueAnimator.start()
        } ?: run {
            Exception("No expandableView set on the ExpandableGenericViewHolder").printStackTrace()
        }
    }

    fun isCollapsed() = expandableView?.visibility == View.GONE
    abstract fun onCollapse(collapsed: Boolean)
}

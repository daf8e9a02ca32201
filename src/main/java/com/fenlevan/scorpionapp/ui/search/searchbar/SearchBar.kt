/*
 * A RelativeLayout bar whose visible width comes from a negative margin on its own side. setSize
 * stores the full and collapsed widths and leaves the bar collapsed. toggle and hide animate that
 * margin between the collapsed value and 0 over 500 ms, turning the bar red when it expands and
 * grey once it has collapsed. setSize must run before any animation, because both widths start at
 * 0.
 */
package com.fenlevan.scorpionapp.ui.search.searchbar

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.search.searchbar.SearchSide.LEFT
import com.fenlevan.scorpionapp.ui.search.searchbar.SearchSide.RIGHT

class SearchBar: RelativeLayout {

    /**
     * This is set at the start of animate, so it already holds the target state while the
     * animation is still running.
     */
    var isExpanded: Boolean = false
        private set

    private var minWidth: Int = 0
    private var maxWidth: Int = 0

    /**
     * Only the two-argument constructor sets this. Otherwise it stays null, and the margin and
     * paint code treat the bar as the right side.
     */
    private var side: SearchSide? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        context.theme.obtainStyledAttributes(
            attrs, R.styleable.SearchBar, 0, 0
        ).apply {

            try {
                // An attribute value of 0, or no value, means LEFT. Any other value means RIGHT.
                side = if (getInt(R.styleable.SearchBar_side, 0) == 0) LEFT else RIGHT
            } finally {
                recycle()
            }
        }

        paintGrey()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun toggle() = animate(show = !isExpanded)

    fun hide() = animate(show = false)

    /**
     * Example: maxWidth 918 and minWidth 121 give a width of 918 and a margin of -797, so only 121
     * px stays visible.
     */
    fun setSize(maxWidth: Int, minWidth: Int) {
        this.maxWidth = maxWidth
        this.minWidth = minWidth

        layoutParams.width = maxWidth
        applyMargin(minWidth - maxWidth)
    }

    private fun animate(show: Boolean) {
        isExpanded = show

        if (show)
            paintRed()

        // from is the collapsed margin, for example -797. Expanding runs -797 to 0 and collapsing
        // runs 0 to -797.
        val from = minWidth - maxWidth
        val start = if (show) from else 0
        val end = if (show) 0 else from

        val animation = object: Animation() {

            override fun willChangeBounds() = true

            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                // Grey is restored only on the final frame of a collapse, so the bar stays red
                // while it shrinks.
                if (interpolatedTime == 1F && !show)
                    paintGrey()

                // The margin is interpolated linearly. Expanding at time 0.5 gives -797 - (-398) =
                // -399.
                applyMargin(start - ((start - end) * interpolatedTime).toInt())
                requestLayout()
            }
        }

        animation.duration = 500
        startAnimation(animation)
    }

    internal fun applyMargin(margin: Int) {
        // The cast requires the bar's parent to give it RelativeLayout.LayoutParams.
        val params = layoutParams as LayoutParams
        if (side == LEFT) params.leftMargin = margin else params.rightMargin = margin
        // Assigning layoutParams back makes the view take up the changed margin.
        layoutParams = params
    }

    internal fun paintGrey() {
        background = if (side == LEFT)
            ContextCompat.getDrawable(context, R.drawable.bg_search_left)
        else
            ContextCompat.getDrawable(context, R.drawable.bg_search_right)
    }

    private fun paintRed() {
        background = if (side == LEFT)
            ContextCompat.getDrawable(context, R.drawable.bg_search_left_red)
        else
            ContextCompat.getDrawable(context, R.drawable.bg_search_right_red)
    }
}

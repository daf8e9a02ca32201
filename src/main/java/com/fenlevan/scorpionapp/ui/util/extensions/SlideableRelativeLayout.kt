/*
 * A RelativeLayout that takes its slide animations from Slideable's default methods. It supplies
 * the isAnimating flag those methods keep.
 */
package com.fenlevan.scorpionapp.ui.util.extensions

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

/**
 * Picks up the slide animations from Slideable's default methods.
 */
class SlideableRelativeLayout : RelativeLayout, Slideable {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Starts false. Slideable sets it while a slide runs.
     */
    override var isAnimating = false
}

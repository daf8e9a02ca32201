/*
 * A RelativeLayout that gains Fadeable's fade animations. Its constructors pass code and XML
 * inflation arguments straight to RelativeLayout.
 */
package com.fenlevan.scorpionapp.ui.util.extensions

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

class FadeableRelativeLayout : RelativeLayout, Fadeable {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}

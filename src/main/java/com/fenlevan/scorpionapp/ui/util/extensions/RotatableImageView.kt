/*
 * An AppCompatImageView that takes its rotate animation from Rotatable's default method. Each
 * constructor passes straight to the superclass, so it works when built in code or inflated from
 * XML.
 */
package com.fenlevan.scorpionapp.ui.util.extensions

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Picks up the rotate animation from Rotatable's default method.
 */
class RotatableImageView : AppCompatImageView, Rotatable {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}

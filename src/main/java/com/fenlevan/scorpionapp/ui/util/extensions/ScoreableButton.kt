/*
 * A round red badge with centred, bold, white 18sp text. Every constructor runs init, so the look
 * is the same whether it is built in code or inflated. setScore shows the score as whole-number
 * text.
 */
package com.fenlevan.scorpionapp.ui.util.extensions

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.fenlevan.scorpionapp.R

/**
 * Round badge showing a driving score as a whole number.
 */
class ScoreableButton : AppCompatTextView {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * Runs after the superclass constructor, so it overrides any background, text colour or size
     * set in XML.
     */
    private fun init() {
        gravity = Gravity.CENTER
        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(ContextCompat.getColor(context, R.color.fleet_red))
        }
        setTextColor(ContextCompat.getColor(context, R.color.md_white_1000))
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        // Keeps the current typeface family and only makes it bold.
        setTypeface(typeface, Typeface.BOLD)
    }

    fun setScore(score: Int) {
        text = score.toString()
    }
}

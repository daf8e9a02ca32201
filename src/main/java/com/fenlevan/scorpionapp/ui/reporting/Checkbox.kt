/*
 * A tappable checkbox, drawn either as a bordered BUTTON with a centred title or as a DOT image
 * beside the title, chosen once by the type given to the constructor. No boolean holds the checked
 * state: setChecked swaps in one of the cached drawables and isChecked compares the current
 * drawable with the checked one, so both must use the same instances. A tap on an enabled box
 * flips the state and then reports the new value and the box to the listener. setEnabled recolours
 * the cached BUTTON drawables, and later setChecked calls reuse them.
 */
package com.fenlevan.scorpionapp.ui.reporting

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.util.extensions.Attributeable
import kotlinx.android.synthetic.main.view_check_box.view.*

class Checkbox(context: Context, val type: Int): RelativeLayout(context), Attributeable {

    // Receives the new checked state and this box after a tap; while null, taps only toggle the
    // box.
    private var listener: ((Boolean, Checkbox) -> Unit)? = null

    // Constant Drawables
    private val checkedBackground: Drawable
    private val unCheckedBackground: Drawable
    private val checkedTextColor: Int
    private val unCheckedTextColor: Int
    private val dotCheckedBackground: Drawable
    private val dotUnCheckedBackground: Drawable

    companion object {
        const val BUTTON = 0
        const val DOT = 1
    }

    init {
        inflate(context, R.layout.view_check_box, this)

        // Cache Drawables and colours for checkboxes
        // Mutated so that recolouring in setEnabled stays with this checkbox.
        checkedBackground = ContextCompat.getDrawable(context, R.drawable.bg_bordered_red_filled)!!.mutate()
        unCheckedBackground = ContextCompat.getDrawable(context, R.drawable.bg_bordered_red)!!.mutate()
        checkedTextColor = ContextCompat.getColor(context, R.color.md_white_1000)
        unCheckedTextColor = ContextCompat.getColor(context, R.color.fleet_red)

        // Left unmutated, as setEnabled never recolours the DOT image.
        dotCheckedBackground = ContextCompat.getDrawable(context, R.drawable.checkbox_dot_checked)!!
        dotUnCheckedBackground = ContextCompat.getDrawable(context, R.drawable.checkbox_dot_unchecked)!!

        when (type) {
            BUTTON -> {
                checkboxDot.visibility = View.GONE
                title.textAlignment = View.TEXT_ALIGNMENT_CENTER
            }
            DOT -> {
                checkbox.background = ContextCompat.getDrawable(context, R.color.md_white_1000)
            }
        }

        checkbox.setOnClickListener {
            if (isEnabled) {
                // The state changes before the listener runs, so the listener sees the new value;
                // a disabled box ignores taps entirely.
                setChecked(!isChecked())
                listener?.invoke(isChecked(), this)
            }
        }

        // Initialise as unchecked
        setChecked(false)
    }

    fun getTitle(): String {
        return title.text.toString()
    }

    fun setTitle(text: String) {
        title.text = text
    }

    fun isChecked(): Boolean {
        return when (type) {
            BUTTON -> {
                // Drawable does not override equals, so this is an identity test: true only while
                // the cached checkedBackground itself is set, as right after setChecked(true).
                checkbox.background == checkedBackground
            }
            DOT -> {
                checkboxDot.drawable == dotCheckedBackground
            }
            else -> true
        }
    }

    // A type other than BUTTON or DOT leaves the view unchanged.
    fun setChecked(option: Boolean) {
        when (type) {
            BUTTON -> {
                when (option) {
                    true -> {
                        checkbox.background = checkedBackground
                        title.setTextColor(checkedTextColor)
                    }
                    false -> {
                        checkbox.background = unCheckedBackground
                        title.setTextColor(unCheckedTextColor)
                    }
                }
            }
            DOT -> {
                when (option) {
                    true -> {
                        checkboxDot.setImageDrawable(dotCheckedBackground)
                    }
                    false -> {
                        checkboxDot.setImageDrawable(dotUnCheckedBackground)
                    }
                }
            }
        }
    }

    fun setCheckboxListener(listener: ((Boolean, Checkbox) -> Unit)?) {
        this.listener = listener
    }

    // Recolours border and fill in place. Only the BUTTON drawables are GradientDrawables; a DOT
    // box's plain colour background is left as it is. The change lands on this checkbox's own
    // cached drawable, so every later check or uncheck keeps it.
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        val color = ContextCompat.getColor(context, if (enabled) R.color.fleet_red else R.color.theme_text_gray)
        // For example, disabling a checked BUTTON turns both fill and border gray, while an
        // unchecked one keeps its fill and gets only a gray border and title.
        if (isChecked()) {
            (checkbox.background as? GradientDrawable)?.apply {
                setColor(color)
                setStroke(1, color)
            }
        } else {
            (checkbox.background as? GradientDrawable)?.apply {
                setStroke(1, color)
            }
            title.setTextColor(color)
        }
    }
}

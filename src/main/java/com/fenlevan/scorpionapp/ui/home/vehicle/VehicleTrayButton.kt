/*
 * A toggle button for the vehicle tray. Its icon and label come from a type attribute (directions,
 * ping or follow), and its tint switches between a red and a white theme colour. Construction
 * reads the attribute, inflates the button layout into itself, applies the white tint and then
 * wires the click handler. A click flips the selected flag, recolours the button and reports the
 * new state to the registered listener, while setSelected changes state and colour without
 * notifying it.
 */
package com.fenlevan.scorpionapp.ui.home.vehicle

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.fenlevan.scorpionapp.R
import kotlinx.android.synthetic.main.home_vehicle_tray_button.view.*

class VehicleTrayButton(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    companion object {
        /**
         * These are the values of the type attribute. Any other value matches no branch in init
         * and leaves the inflated layout's own icon and text.
         */
        private val TYPE_DIRECTIONS = 0
        private val TYPE_PING = 1
        private val TYPE_FOLLOW = 2
    }

    private var selected: Boolean = false
    private var type = 0
    private var listener: ((selected: Boolean) -> Unit)? = null

    private var redColor: Int = 0
    private var whiteColor: Int = 0
    private var currentColor: Int = 0

    private var mContext: Context? = null

    init {
        // The type attribute of the VehicleTrayButton styleable picks the button type; when
        // absent, the button defaults to directions.
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.VehicleTrayButton, 0, 0)
        // type must be read before init(context), because init branches on it. The typed array is
        // recycled in finally, even if reading fails.
        try {
            type = typedArray.getInt(R.styleable.VehicleTrayButton_type, TYPE_DIRECTIONS)
        } finally {
            typedArray.recycle()
        }
        init(context)
        // The listener is attached after init, because button exists only once the layout has been
        // inflated into this view.
        button.setOnClickListener {
            selected = !selected
            if (selected) {
                setColor(redColor)
            } else {
                setColor(whiteColor)
            }
            listener?.invoke(selected)
        }
    }

    private fun init(context: Context) {
        mContext = context
        redColor = ContextCompat.getColor(mContext!!, R.color.theme_vehicle_tray_more_buttons)
        whiteColor = ContextCompat.getColor(mContext!!, R.color.md_white_1000)

        // The context must be an Activity, or this cast throws ClassCastException.
        val inflater = (context as Activity).layoutInflater
        addView(inflater.inflate(R.layout.home_vehicle_tray_button, null), RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)) //will inflate into this view
        when (type) {
            TYPE_DIRECTIONS -> {
                image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icn_vehicle_tray_button_directions))
                text.text = "Directions"
            }
            TYPE_PING -> {
                image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icn_vehicle_tray_button_ping))
                text.text = resources.getString(R.string.vehicle_details_ping)
            }
            TYPE_FOLLOW -> {
                image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icn_vehicle_tray_button_follow))
                text.text = "Follow"
            }
        }
        setColor(whiteColor)
    }

    private fun setColor(color: Int) {
        currentColor = color
        image.setColorFilter(color)
        text.setTextColor(color)
    }

    // This path sets the flag and colour but never invokes the listener.
    override fun setSelected(selected: Boolean) {
        this.selected = selected
        setColor(if (selected) redColor else whiteColor)
    }

    // Only one listener is kept, and a later call replaces the earlier one.
    fun setOnVehicleTrayButtonListener(listener: (selected: Boolean) -> Unit) {
        this.listener = listener
    }

    fun setText(text: String) {
        this.text.text = text
    }
}

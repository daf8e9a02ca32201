/*
 * A settings row that inflates a title, subtitle and switch layout, fills the texts from XML
 * attributes, and forwards switch toggles to one Kotlin listener together with the cell itself.
 * setValue changes the switch from code without triggering that listener.
 */
package com.fenlevan.scorpionapp.ui.home.vehicle.dialogs.modes

import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.util.extensions.Attributeable

class ModesSwitchCellView : RelativeLayout, Attributeable {
    private var onCheckedListener: ((ModesSwitchCellView, Boolean) -> Unit)? = null

    /**
     * Kept as a field so setValue can detach and reattach this same instance.
     */
    private val onCheckedSwitchListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
        onCheckedListener?.invoke(this, isChecked)
    }

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        inflate(context, R.layout.home_modes_switch_cell, this)
        // Without attrs, as with the single-argument constructor, the title and subtitle keep
        // whatever the layout defines.
        attrs?.let {
            findViewById<TextView>(R.id.title).text =
                getString(context, it, R.styleable.ModesSwitchCellView, R.styleable.ModesSwitchCellView_cellTitle)
            findViewById<TextView>(R.id.subtitle).text =
                getString(context, it, R.styleable.ModesSwitchCellView, R.styleable.ModesSwitchCellView_cellSubtitle)
        }

        findViewById<Switch>(R.id.cellSwitch).setOnCheckedChangeListener(onCheckedSwitchListener)
    }

    /**
     * Only one listener is held, and a new one replaces the previous one. Toggles made before any
     * listener is set are ignored.
     */
    fun setOnCheckedChangeListener(listener: (ModesSwitchCellView, Boolean) -> Unit) {
        onCheckedListener = listener
    }

    fun setValue(value: Boolean) {
        // Detaching the listener first stops a change made from code from being reported as a user
        // toggle.
        findViewById<Switch>(R.id.cellSwitch).setOnCheckedChangeListener(null)
        findViewById<Switch>(R.id.cellSwitch).isChecked = value
        findViewById<Switch>(R.id.cellSwitch).setOnCheckedChangeListener(onCheckedSwitchListener)
    }

    /**
     * Only the switch is enabled or disabled, not the whole row.
     */
    fun setSwitchEnabled(value: Boolean) {
        findViewById<Switch>(R.id.cellSwitch).isEnabled = value
    }
}

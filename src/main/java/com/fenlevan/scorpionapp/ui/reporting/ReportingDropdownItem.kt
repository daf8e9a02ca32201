/*
 * A titled row showing a value; tapping it while enabled opens a dialog listing the searchTitle of
 * each entry in items. Choosing entry n stores items[n] in selected, passes it to the
 * item-selected listener and shows its title as the value. Title, value and type can come from XML
 * attributes, and every constructor calls init, which inflates the layout before any child view is
 * touched.
 */
package com.fenlevan.scorpionapp.ui.reporting

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.interfaces.Searchable
import com.fenlevan.scorpionapp.ui.util.extensions.Attributeable
import kotlinx.android.synthetic.main.view_reporting_dropdown_item.view.*

@SuppressLint("Recycle")
class ReportingDropdownItem : RelativeLayout, Attributeable {

    // Read from the dropdownValueType XML attribute; it stays null when built in code.
    var type: Int? = null
    // Read when the dialog opens, so it must be set before the tap; an empty list gives a dialog
    // with no choices.
    var items: List<Searchable> = listOf()
    var selected: Searchable? = null
    private var onItemSelectedListener: ((Searchable) -> Unit)? = null

    companion object {
        const val REPORT_TYPE = 0
        const val DATE_RANGE = 1
        const val GROUP = 2
        const val VEHICLE = 3
        const val DRIVER = 4
    }

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        inflate(context, R.layout.view_reporting_dropdown_item, this)

        if (attrs != null) {
            type = getInt(context, attrs, R.styleable.ReportingDropdownItem, R.styleable.ReportingDropdownItem_dropdownValueType)
            title.text = getString(context, attrs, R.styleable.ReportingDropdownItem, R.styleable.ReportingDropdownItem_dropdownTitle)
            value.text = getString(context, attrs, R.styleable.ReportingDropdownItem, R.styleable.ReportingDropdownItem_dropdownValue)
        }

        dropdown.setOnClickListener {
            if (isEnabled) {
                // Titles keep the order of items, so the dialog's which index maps straight back
                // into items.
                val titles = items.map { it.searchTitle }.toTypedArray()
                AlertDialog.Builder(context)
                        .setTitle("Choose an option")
                        .setItems(titles) { _, which ->
                            selected = items[which]
                            // The listener runs before the value text changes, so during the call
                            // the row still shows the previous choice.
                            onItemSelectedListener?.invoke(selected!!)
                            value.text = selected!!.searchTitle
                        }
                        .create()
                        .show()
            }
        }
    }

    fun setOnItemSelectedListener(listener: (Searchable) -> Unit) {
        this.onItemSelectedListener = listener
    }

    fun setValue(value: String) {
        // Writes the same value view that a dialog choice updates, but leaves selected as it was.
        this.findViewById<TextView>(R.id.value).text = value
    }

}

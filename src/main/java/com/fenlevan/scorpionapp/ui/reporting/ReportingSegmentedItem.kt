/*
 * A single-choice segmented control that reads a title, up to three option labels and a style
 * value from XML attributes, then builds one Checkbox per label inside the container with equal
 * weight. The checkboxes list is the shared state, and its order gives each option its index. User
 * clicks keep one box checked and pass the clicked index to the optional listener, while
 * setSelected changes the checked box without notifying anyone. setEnabled passes the enabled
 * state down to every box and also gates the click handling.
 */
package com.fenlevan.scorpionapp.ui.reporting

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.util.extensions.Attributeable
import com.fenlevan.scorpionapp.ui.util.extensions.pxTodp
import com.fenlevan.scorpionapp.ui.util.extensions.setVisible

class ReportingSegmentedItem: RelativeLayout, Attributeable {

    constructor(context: Context) : super(context) {
        init(context, null);
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs);
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs);
    }

    /**
     * Though declared after the constructors, these initializers run before each constructor body
     * calls init, so init can overwrite them. type is handed to every Checkbox and stays 0 without
     * attrs.
     */
    private var type = 0
    private var checkboxTitles = listOf<String>()
    private val checkboxes = mutableListOf<Checkbox>()

    private var onValueChangedListener: ((Int) -> Unit)? = null

    private fun init(context: Context, attrs: AttributeSet?) {
        View.inflate(context, R.layout.view_reporting_segmented_item, this)

        attrs?.let {
            findViewById<TextView>(R.id.title).text = getString(context, it, R.styleable.ReportingSegmentedItem, R.styleable.ReportingSegmentedItem_segmentTitle)

            // An empty title hides the label, so no blank line is shown above the options.
            if (findViewById<TextView>(R.id.title).text.isNullOrEmpty()) {
                findViewById<TextView>(R.id.title).setVisible(false)
            }

            // listOfNotNull drops options that return null, so with only option1 and option3 set
            // there are two boxes, at indices 0 and 1.
            checkboxTitles = listOfNotNull(
                getString(context, it, R.styleable.ReportingSegmentedItem, R.styleable.ReportingSegmentedItem_segmentOption1),
                getString(context, it, R.styleable.ReportingSegmentedItem, R.styleable.ReportingSegmentedItem_segmentOption2),
                getString(context, it, R.styleable.ReportingSegmentedItem, R.styleable.ReportingSegmentedItem_segmentOption3)
            )

            type = getInt(context, it, R.styleable.ReportingSegmentedItem, R.styleable.ReportingSegmentedItem_segmentStyle)
        }

        // This runs even without attrs, but then the title list is empty and no boxes are created.
        checkboxTitles.forEach { addCheckbox(it) }
    }

    private fun addCheckbox(title: String) {
        val checkbox = Checkbox(context, type)
        checkbox.setTitle(title)
        // Zero width with weight 1 gives every option an equal share of the container's width.
        checkbox.layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT).also {
            it.weight = 1F
            it.marginStart = context.pxTodp(10).toInt()
            it.marginEnd = context.pxTodp(10).toInt()
        }

        findViewById<LinearLayout>(R.id.container).addView(checkbox)

        // Checking one box unchecks the others; unchecking the selected box is undone
        checkbox.setCheckboxListener { _, clickedCheckbox ->

            if (isEnabled == false) return@setCheckboxListener

            when (clickedCheckbox.isChecked()) {
                true -> {
                    // Example: with three boxes and the third clicked, boxes 0 and 1 are
                    // unchecked, box 2 stays checked, and the listener receives 2.
                    checkboxes.forEach { checkbox ->
                        checkbox.setChecked(checkbox == clickedCheckbox)
                    }

                    onValueChangedListener?.invoke(checkboxes.indexOf(clickedCheckbox))
                }
                false -> {
                    clickedCheckbox.setChecked(true)
                }
            }
        }

        // The box must be in the list before setSelected, because the new index is size - 1. Each
        // added box selects itself, so after init the last option is the selected one.
        this.checkboxes.add(checkbox)

        setSelected((checkboxes.size - 1))
    }

    /**
     * Title of the checked box, or null when the control has no options.
     */
    val selected: String? get() {
        return this.checkboxes.find { it.isChecked() }?.getTitle()
    }

    /**
     * Position of the checked box in checkboxes, or null when there are no options.
     */
    val selectedIndex: Int? get() {
        return this.checkboxes.find { it.isChecked() }?.let(checkboxes::indexOf)
    }

    /**
     * Unchecks every box and then checks the one at index, which must lie in 0 until the box count
     * or the list lookup throws IndexOutOfBoundsException. The value listener is not called.
     */
    fun setSelected(index: Int) {

        this.checkboxes.forEach { checkbox ->
            checkbox.setChecked(false)
        }

        this.checkboxes[index].setChecked(true)
    }

    fun setOnValueChangedListener(listener: (Int) -> Unit) {
        this.onValueChangedListener = listener
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        this.checkboxes.forEach { checkbox ->
            checkbox.isEnabled = enabled
        }
    }
}

/*
 * A compound input row that inflates a layout holding a title label and an editable value field,
 * sets both from XML attributes, and exposes the field's text through setValue and getValue. Each
 * of the three constructors calls init, so the layout is inflated before either accessor can look
 * up the value field.
 */
package com.fenlevan.scorpionapp.ui.reporting

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.util.extensions.Attributeable

class ReportingInputItem: RelativeLayout, Attributeable {

    constructor(context: Context) : super(context) {
        init(context, null);
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs);
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs);
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        View.inflate(context, R.layout.view_reporting_input_item, this)

        attrs?.let {
            // Without attrs both the title and the hint keep the layout defaults.
            findViewById<TextView>(R.id.title).text = getString(context, it, R.styleable.ReportingInputItem, R.styleable.ReportingInputItem_inputTitle)

            findViewById<EditText>(R.id.value).hint = getString(context, it, R.styleable.ReportingInputItem, R.styleable.ReportingInputItem_inputHint)
        }
    }

    /**
     * A null value returns early and leaves the current text unchanged, so passing null cannot
     * clear the field; an empty string does.
     */
    fun setValue(value: String?) {
        if (value == null) { return }

        findViewById<EditText>(R.id.value).text = SpannableStringBuilder(value)
    }

    /**
     * Returns the field's current contents as a plain String, which is an empty string when
     * nothing was entered.
     */
    fun getValue(): String {
        return findViewById<EditText>(R.id.value).text.toString()
    }
}

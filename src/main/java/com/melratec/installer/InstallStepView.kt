/*
 * A custom LinearLayout that inflates the install_step_view layout into itself to show a title and
 * a check or uncheck icon. Only the constructor that takes an AttributeSet reads the title
 * attribute from XML. showStatus records the state and swaps the icon. Every constructor needs its
 * context to resolve to an activity, because inflation goes through that activity's layout
 * inflater and `!!` throws otherwise.
 */
package com.melratec.installer

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.melratec.installer.extensions.activity

class InstallStepView : LinearLayout {

    /**
     * Because inflate is given this as its root, it attaches the layout's children and returns
     * this same view, so later lookups search the inflated children.
     */
    private val view: View
    /**
     * Holds the last value passed to showStatus; it starts as false before any call.
     */
    var status: Boolean = false

    constructor(context: Context) : super(context) {
        this.view = this.context.activity!!.layoutInflater.inflate(R.layout.install_step_view, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.view = this.context.activity!!.layoutInflater.inflate(R.layout.install_step_view, this)

        val array = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.InstallStepView,
                0, 0
        )

        // The try/finally recycles the TypedArray even if setting the text throws.
        try {
            this.view.findViewById<TextView>(R.id.title).text = array.getString(R.styleable.InstallStepView_title)
        } finally {
            array.recycle()
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr
    ) {
        this.view = this.context.activity!!.layoutInflater.inflate(R.layout.install_step_view, this)
    }


    fun showStatus(checked: Boolean) {
        status = checked
        view.findViewById<ImageView>(R.id.check).setImageDrawable(context.getDrawable(if (checked) R.drawable.install_check else R.drawable.install_uncheck))
    }
}

/*
 * Turns three inflated labels into a single-choice diabetic status picker that works like the
 * blood type view. Each label maps to one RSTDiabeticType in `options`. Assigning `selected`,
 * whether from code or from a click on a label, marks the matching label filled and every other
 * label plain. Before any assignment, only the not-diabetic label is styled.
 */
package com.fenlevan.scorpionapp.ui.account.medicalinfo.views

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.util.extensions.getColor
import com.dallarix.realsafetechnology.RSTDiabeticType
import kotlinx.android.synthetic.main.account_medical_info_view_diabetic.view.*

class DiabeticView: RelativeLayout
{
    private var options = HashMap<TextView, RSTDiabeticType>()
    var selected: RSTDiabeticType = RSTDiabeticType.notDiabetic
        set(option)
        {
            field = option
            for((item, itemOption) in options)
                select(item, itemOption == option)
        }

    constructor(ctx: Context) : super(ctx) { init(ctx, null) }
    constructor(ctx: Context, attrs: AttributeSet?) : super(ctx, attrs) { init(ctx, attrs) }
    constructor(ctx: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(ctx, attrs, defStyleAttr) { init(ctx, attrs) }

    private fun init(ctx: Context, attrs: AttributeSet?)
    {
        RelativeLayout.inflate(ctx, R.layout.account_medical_info_view_diabetic, this)

        options = hashMapOf(
            type1 to RSTDiabeticType.typeOne,
            type2 to RSTDiabeticType.typeTwo,
            notDiabetic to RSTDiabeticType.notDiabetic
        )

        // Styles the default label directly instead of going through the setter. This matches
        // `selected`, which already starts as notDiabetic, and the other two labels keep the look
        // from the layout.
        select(notDiabetic, true)
        // `it == item` checks that the clicked view is this label before its mapped type is
        // stored.
        for((item, itemOption) in options) { item.setOnClickListener { if(it == item) selected = itemOption } }
    }

    private fun select(item: TextView, option: Boolean)
    {
        item.setTextColor(getColor(if(option) R.color.md_white_1000 else R.color.theme_text_gray_dark))
        // All three labels share one rectangular shape. Only the fill and the text colour show
        // which one is selected.
        item.background = ContextCompat.getDrawable(context, if(option) R.drawable.bg_bordered_red_filled else R.drawable.bg_bordered)
    }
}

/*
 * Turns nine inflated labels into a single-choice blood type picker, with each TextView mapped to
 * one RSTBloodType in `options`. Assigning `selected` restyles every label so that only the one
 * mapped to the new value looks filled. A click on a label assigns that label's value to
 * `selected`, so the setter is the only path that changes how the labels look. `init` must fill
 * the map after inflating the layout, because its keys are views from that layout.
 */
package com.fenlevan.scorpionapp.ui.account.medicalinfo.views

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.util.extensions.getColor
import com.dallarix.realsafetechnology.RSTBloodType
import kotlinx.android.synthetic.main.account_medical_info_view_blood_type.view.*

class BloodTypeView: RelativeLayout
{
    // Starts empty, so the setter's loop styles nothing until `init` puts the inflated labels in.
    private var options = HashMap<TextView, RSTBloodType>()
    var selected: RSTBloodType = RSTBloodType.unknown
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
        RelativeLayout.inflate(ctx, R.layout.account_medical_info_view_blood_type, this)

        options = hashMapOf(
            aplus to RSTBloodType.aPlus,
            aminus to RSTBloodType.aMinus,
            bplus to RSTBloodType.bPlus,
            bminus to RSTBloodType.bMinus,
            oplus to RSTBloodType.oPlus,
            ominus to RSTBloodType.oMinus,
            abplus to RSTBloodType.abPlus,
            abminus to RSTBloodType.abMinus,
            dontknow to RSTBloodType.unknown
        )

        // This goes through the setter, so afterwards `dontknow` is filled and the other eight
        // labels are plain.
        selected = RSTBloodType.unknown
        // Each listener captures its own label and value, so a click can only select the value of
        // the label that was tapped.
        for((item, itemOption) in options) { item.setOnClickListener { if(it == item) selected = itemOption } }
    }

    private fun select(item: TextView, option: Boolean)
    {
        // `dontknow` uses rectangular backgrounds and the blood types use circles. For example,
        // selecting aPlus gives `aplus` the filled circle and gives `dontknow` the plain bordered
        // box.
        val res = if(option) if(item == dontknow) R.drawable.bg_bordered_red_filled else R.drawable.bg_bordered_circle_red_filled else if(item == dontknow) R.drawable.bg_bordered else R.drawable.bg_bordered_circle
        item.setTextColor(getColor(if(option) R.color.md_white_1000 else R.color.theme_text_gray_dark))
        item.background = ContextCompat.getDrawable(context, res)
    }
}

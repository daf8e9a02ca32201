/*
 * Shows three bar series as a grouped bar chart, with one toggle button per series. Construction
 * inflates the layout, styles the axes, installs a custom renderer and attaches three empty data
 * sets. setData then fills each set, its colors and its button title from the ChartViewData at the
 * same index. Buttons, data sets, colors and darkColors share positions 0 to 2, so setFilter finds
 * a series by the button's position in buttons.
 */
package com.fenlevan.scorpionapp.ui.driverbehaviour

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.Button
import android.widget.RelativeLayout
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.util.extensions.Attributeable
import com.fenlevan.scorpionapp.ui.util.extensions.addBorder
import kotlinx.android.synthetic.main.view_chart_view.view.*

class ChartView : RelativeLayout, Attributeable {

    var dataSets: List<BarDataSet> = listOf()
    var whiteColor = 0xffffff
    // Slot i holds the fill color of series i. setFilter reads it for the button border, so
    // setData writes it before calling setFilter.
    var colors = mutableListOf(whiteColor, whiteColor, whiteColor)
    var darkColors = mutableListOf(whiteColor, whiteColor, whiteColor)
    var buttons: List<Button> = listOf()
    // With three sets of width 0.17 and zero bar space, each group spans 0.564 + 3 × 0.17 = 1.074
    // on the x axis.
    var groupSpace = 0.564f
    var barWidth = 0.17f
    var barSpace: Float = 0f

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
        // Inflation must come first, since the synthetic view properties used below resolve to
        // children of this layout.
        inflate(context, R.layout.view_chart_view, this)
        buttons = listOf(button1, button2, button3)

        barChart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        barChart.xAxis.setAxisLineColor(resources.getColor(R.color.theme_text_gray))
        barChart.xAxis.setDrawAxisLine(true)
        barChart.xAxis.setDrawGridLines(false)
        barChart.xAxis.setDrawLabels(false)

        barChart.axisRight.setDrawLabels(false)
        barChart.axisRight.setDrawGridLines(false)
        barChart.axisRight.setDrawAxisLine(false)
        barChart.axisRight.setDrawZeroLine(false)

        barChart.axisLeft.textColor = resources.getColor(R.color.theme_text_gray)
        barChart.axisLeft.textSize = 8f
        barChart.axisLeft.typeface = Typeface.createFromAsset(context.assets, "fonts/SF-Pro-Display-Regular.otf")
        barChart.axisLeft.setAxisLineColor(resources.getColor(R.color.theme_text_gray))
        barChart.axisLeft.setDrawAxisLine(true)
        barChart.axisLeft.setDrawGridLines(false)
        barChart.axisLeft.axisMinimum = 0f

        barChart.description = null
        barChart.legend.isEnabled = false
        barChart.setTouchEnabled(false)
        barChart.renderer = ChartDataRenderer(barChart, barChart.animator, barChart.viewPortHandler)

        // Three empty sets exist from the start so that setFilter can index barChart.data before
        // any setData call.
        dataSets = (0..2).map {
            BarDataSet(listOf(), null).apply {
                barBorderWidth = 1f
                setDrawValues(false)
                isHighlightEnabled = false
            }
        }
        val data = BarData(dataSets)
        data.barWidth = barWidth
        barChart.data = data

        val onClickListener = OnClickListener { view ->
            val button = view as Button
            // A tap flips the selection, which hides a visible series or shows a hidden one.
            setFilter(button, !button.isSelected)
            barChart.notifyDataSetChanged()
        }
        button1.setOnClickListener(onClickListener)
        button2.setOnClickListener(onClickListener)
        button3.setOnClickListener(onClickListener)
    }

    fun setData(data: List<ChartViewData>) {
        for (i in 0..2) {
            // Only the first three items are read; fewer than three throws an index error.
            val dataItem = data[i]
            val dataSet = dataSets[i]

            // Each value becomes a bar at x equal to its index, so values [4, 7] give bars at (0,
            // 4) and (1, 7).
            val list = (0 until dataItem.values.size).map { BarEntry(it.toFloat(), dataItem.values[it].toFloat()) }
            dataSet.values = list

            colors[i] = dataItem.color
            darkColors[i] = dataItem.darkColor
            dataSets[i].color = dataItem.color
            dataSets[i].barBorderColor = dataItem.darkColor

            val button = buttons[i]
            setFilter(button, true)
            button.text = dataItem.title
        }
        // With the default bar width, groups start at x = -(0.17 + 0.45) = -0.62.
        barChart.groupBars(-(barWidth + 0.45f), groupSpace, barSpace)
        barChart.setFitBars(false)
        barChart.notifyDataSetChanged()
        (barChart.data)?.notifyDataChanged()
        barChart.animate()
    }

    fun setFilter(filterButton: Button, active: Boolean) {
        // A button not in buttons gives -1 here, and the list lookups below then fail.
        val index = buttons.indexOf(filterButton)
        if (active) {
            filterButton.addBorder(colors[index], darkColors[index])
        } else {
            filterButton.background = resources.getDrawable(R.drawable.bg_bordered)
        }
        filterButton.isSelected = active

        val dataSet = barChart.data.dataSets[index]
        dataSet.isVisible = active

        barChart.invalidate()
    }

}

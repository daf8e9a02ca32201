// Stand-in for MPAndroidChart's bar chart View (com.github.mikephil.charting.charts.BarChart),
// which no registry reachable here serves. Written only from the app's calls in
// ui/driverbehaviour/ChartView.kt (its layout names the class), not from the library's source.
// A plain View that holds its axes, data and the settings its renderer reads; it draws nothing
// itself and hands onDraw to its renderer.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.renderer.BarChartRenderer
import com.github.mikephil.charting.utils.ViewPortHandler

open class BarChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    val xAxis = XAxis()
    val axisLeft = YAxis()
    val axisRight = YAxis()
    val legend = Legend()
    var description: Description? = Description()

    val animator = ChartAnimator()
    val viewPortHandler = ViewPortHandler()
    var renderer: BarChartRenderer? = BarChartRenderer(this, animator, viewPortHandler)

    /** Empty until the app sets its data. */
    var data: BarData = BarData(emptyList())
        set(value) {
            field = value
            invalidate()
        }

    /** The spaces of the last groupBars call (null before it), which the renderer reads. */
    var groupSpace: Float? = null
        private set
    var barSpace: Float? = null
        private set

    /** A plain view takes no touches, so there is nothing to turn off. */
    fun setTouchEnabled(enabled: Boolean) {}

    /** The renderer lays the bars out from the group spaces, so there is nothing to fit. */
    fun setFitBars(enabled: Boolean) {}

    /**
     * This ignores fromX and moves no entries; the library's groupBars shifts the entries' x
     * values and fails without data.
     */
    fun groupBars(fromX: Float, groupSpace: Float, barSpace: Float) {
        this.groupSpace = groupSpace
        this.barSpace = barSpace
    }

    fun notifyDataSetChanged() {
        data.notifyDataChanged()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        renderer?.drawData(canvas)
    }
}

// Stand-in for MPAndroidChart's bar renderer (com.github.mikephil.charting.renderer.BarChartRenderer),
// which no registry reachable here serves. Written only from the app's use in
// ui/driverbehaviour/ChartView.kt, not from the library's source: the app's ChartDataRenderer
// subclasses it as BarChartRenderer(chart, animator, viewPortHandler) and is set as
// BarChart.renderer. BarChart.onDraw calls drawData, which here draws nothing.
package com.github.mikephil.charting.renderer

import android.graphics.Canvas
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.utils.ViewPortHandler

open class BarChartRenderer(
    protected val chart: BarChart,
    protected val animator: ChartAnimator,
    protected val viewPortHandler: ViewPortHandler
) {
    open fun drawData(c: Canvas) {}
}

package com.fenlevan.scorpionapp.ui.driverbehaviour

import android.graphics.Canvas
import android.graphics.Paint
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.renderer.BarChartRenderer
import com.github.mikephil.charting.utils.ViewPortHandler

/**
 * Draws ChartView's grouped bars: one group per x value with one bar per data set, filled with the
 * set's colour and outlined with its border colour. Hidden sets keep their place in the group.
 */
class ChartDataRenderer(chart: BarChart, animator: ChartAnimator, viewPortHandler: ViewPortHandler) :
    BarChartRenderer(chart, animator, viewPortHandler) {

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    override fun drawData(c: Canvas) {
        val data = chart.data
        // The longest data set sets the group count; shorter sets leave empty slots at the end.
        val groupCount = data.dataSets.maxOfOrNull { it.values.size } ?: 0
        if (groupCount == 0 || chart.width == 0 || chart.height == 0) return

        val barSpace = chart.barSpace ?: 0f
        val groupSpace = chart.groupSpace ?: 0f
        // Every set keeps its slot, hidden ones included, so bars stay aligned; e.g. 3 sets, bar
        // width 0.2, bar space 0.05 and group space 0.25 give 0.25 + 3 * 0.25 = 1.0.
        val groupWidth = groupSpace + data.dataSets.size * (data.barWidth + barSpace)

        // The y range runs from the left axis minimum to the highest visible value.
        val minY = chart.axisLeft.axisMinimum
        // With no visible value above minY, the range falls back to one unit so yScale never
        // divides by zero.
        val maxY = data.dataSets.filter { it.isVisible }.flatMap { it.values }.maxOfOrNull { it.y }
            ?.takeIf { it > minY } ?: (minY + 1f)

        // Entry x values are group indices, so the full width is spread over groupCount groups.
        val xScale = chart.width / (groupCount * groupWidth)
        val yScale = chart.height / (maxY - minY)
        val density = chart.resources.displayMetrics.density

        data.dataSets.forEachIndexed { index, dataSet ->
            if (!dataSet.isVisible) return@forEachIndexed

            fillPaint.color = dataSet.color
            borderPaint.color = dataSet.barBorderColor
            // The border width is in dp and is scaled to pixels.
            borderPaint.strokeWidth = dataSet.barBorderWidth * density

            dataSet.values.forEach { entry ->
                val left = (entry.x * groupWidth + groupSpace / 2 + barSpace / 2 + index * (data.barWidth + barSpace)) * xScale
                val right = left + data.barWidth * xScale
                // Values below minY are clamped and draw as zero-height bars on the bottom edge.
                val top = chart.height - (entry.y.coerceAtLeast(minY) - minY) * yScale
                val bottom = chart.height.toFloat()

                c.drawRect(left, top, right, bottom, fillPaint)
                // A zero stroke width would still draw a hairline, so borderless sets skip the
                // stroke.
                if (dataSet.barBorderWidth > 0f) {
                    c.drawRect(left, top, right, bottom, borderPaint)
                }
            }
        }
    }
}

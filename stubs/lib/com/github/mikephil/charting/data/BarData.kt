// Stand-in for MPAndroidChart's bar data (com.github.mikephil.charting.data: BarEntry, BarDataSet,
// BarData), which no registry reachable here serves. Written only from the app's calls in
// ui/driverbehaviour/ChartView.kt, not from the library's source. They only hold the values and
// settings they are given.
package com.github.mikephil.charting.data

import android.graphics.Color

data class BarEntry(val x: Float, val y: Float)

class BarDataSet(values: List<BarEntry>, label: String?) {
    var values: List<BarEntry> = values
    var color: Int = Color.rgb(140, 234, 255)
    var barBorderColor: Int = Color.BLACK
    var barBorderWidth: Float = 0f
    var isHighlightEnabled: Boolean = true
    var isVisible: Boolean = true

    /** The app's renderer draws no values, so there is nothing to turn off. */
    fun setDrawValues(enabled: Boolean) {}
}

class BarData(dataSets: List<BarDataSet>) {
    val dataSets: List<BarDataSet> = dataSets.toList()
    var barWidth: Float = 0.85f

    /** Nothing is cached from the data sets, so there is nothing to recompute. */
    fun notifyDataChanged() {}
}

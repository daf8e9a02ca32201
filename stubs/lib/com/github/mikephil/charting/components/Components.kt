// Stand-in for MPAndroidChart's chart parts (com.github.mikephil.charting.components: XAxis,
// YAxis, Legend, Description and their bases), which no registry reachable here serves. Written
// only from the app's calls in ui/driverbehaviour/ChartView.kt, not from the library's source.
// They hold the settings the app assigns; those that only style the library's own drawing are
// taken and dropped, since the app's renderer draws the bars.
package com.github.mikephil.charting.components

import android.graphics.Color
import android.graphics.Typeface

open class ComponentBase {
    var isEnabled: Boolean = true
    var textColor: Int = Color.BLACK
    var textSize: Float = 10f
    var typeface: Typeface? = null
}

open class AxisBase : ComponentBase() {
    var axisMinimum: Float = 0f

    fun setAxisLineColor(color: Int) {}

    fun setDrawAxisLine(enabled: Boolean) {}

    fun setDrawGridLines(enabled: Boolean) {}

    fun setDrawLabels(enabled: Boolean) {}
}

class XAxis : AxisBase() {
    /**
     * Lacks the library's BOTH_SIDED, TOP_INSIDE and BOTTOM_INSIDE positions.
     */
    enum class XAxisPosition { TOP, BOTTOM }

    var position: XAxisPosition = XAxisPosition.TOP
}

class YAxis : AxisBase() {
    fun setDrawZeroLine(enabled: Boolean) {}
}

class Legend : ComponentBase()

class Description : ComponentBase()

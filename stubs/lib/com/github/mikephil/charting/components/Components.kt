// Stand-in for MPAndroidChart's chart parts (com.github.mikephil.charting.components: XAxis,
// YAxis, Legend, Description and their bases), which no registry reachable here serves. Written
// only from the app's calls in ui/driverbehaviour/ChartView.kt, not from the library's source.
// They only hold the settings they are given.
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
    private var axisLineColor = Color.GRAY
    private var drawAxisLine = true
    private var drawGridLines = true
    private var drawLabels = true

    var axisMinimum: Float = 0f

    fun setAxisLineColor(color: Int) {
        axisLineColor = color
    }

    fun getAxisLineColor(): Int = axisLineColor

    fun setDrawAxisLine(enabled: Boolean) {
        drawAxisLine = enabled
    }

    fun isDrawAxisLineEnabled(): Boolean = drawAxisLine

    fun setDrawGridLines(enabled: Boolean) {
        drawGridLines = enabled
    }

    fun isDrawGridLinesEnabled(): Boolean = drawGridLines

    fun setDrawLabels(enabled: Boolean) {
        drawLabels = enabled
    }

    fun isDrawLabelsEnabled(): Boolean = drawLabels
}

class XAxis : AxisBase() {
    enum class XAxisPosition { TOP, BOTTOM }

    var position: XAxisPosition = XAxisPosition.TOP
}

class YAxis : AxisBase() {
    private var drawZeroLine = false

    fun setDrawZeroLine(enabled: Boolean) {
        drawZeroLine = enabled
    }

    fun isDrawZeroLineEnabled(): Boolean = drawZeroLine
}

class Legend : ComponentBase()

class Description : ComponentBase()

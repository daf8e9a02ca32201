/*
 * One series for ChartView: title, fill and border colors, and bar heights.
 */
package com.fenlevan.scorpionapp.ui.driverbehaviour

data class ChartViewData (
    val title: String,
    val color: Int,
    val darkColor: Int,
    val values: List<Int>
)

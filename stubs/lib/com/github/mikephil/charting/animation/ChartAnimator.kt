// Stand-in for MPAndroidChart's animator (com.github.mikephil.charting.animation.ChartAnimator),
// which no registry reachable here serves. Written only from the app's use in
// ui/driverbehaviour/ChartView.kt, not from the library's source: it is only passed from
// BarChart.animator to the renderer, so it has no members.
package com.github.mikephil.charting.animation

class ChartAnimator

// Stand-in for MPAndroidChart's view-port helper (com.github.mikephil.charting.utils.ViewPortHandler),
// which no registry reachable here serves. Written only from the app's use in
// ui/driverbehaviour/ChartView.kt, not from the library's source: it is only passed from
// BarChart.viewPortHandler to the renderer, so it has no members.
package com.github.mikephil.charting.utils

class ViewPortHandler

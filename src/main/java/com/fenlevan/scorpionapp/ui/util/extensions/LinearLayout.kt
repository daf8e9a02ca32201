/*
 * Small LinearLayout helpers for orientation and for building a layout from views.
 */
package com.fenlevan.scorpionapp.ui.util.extensions

import android.content.Context
import android.view.View
import android.widget.LinearLayout

fun LinearLayout.setVerticalOrientation() { orientation = LinearLayout.VERTICAL }

fun LinearLayout(activity: Context, subViews: List<View>): LinearLayout {
    val layout = LinearLayout(activity)
    // Walking the list backwards and inserting each view at index 0 leaves the children in the
    // list's original order.
    subViews.reversed().forEach { view -> layout.addView(view, 0) }
    return layout
}

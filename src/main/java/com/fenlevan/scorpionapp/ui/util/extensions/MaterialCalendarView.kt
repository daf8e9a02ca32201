/*
 * Moves the calendar header's title from the centre to the left, next to the left arrow, by
 * rewriting the layout params of the header row's children.
 */
package com.fenlevan.scorpionapp.ui.util.extensions

import android.widget.LinearLayout
import com.prolificinteractive.materialcalendarview.MaterialCalendarView

fun MaterialCalendarView.alignTitleLeft() {

    // Expects the first child to be the header row, ordered left arrow, title, right arrow; any
    // other structure fails on the cast or returns the wrong views.
    val parentLayout = getChildAt(0) as LinearLayout
    val leftArrow = parentLayout.getChildAt(0)
    val rightArrow = parentLayout.getChildAt(2)
    val title = parentLayout.getChildAt(1)


    (leftArrow.layoutParams as LinearLayout.LayoutParams)
        .apply { weight = 0f }
        .also { leftArrow.layoutParams = it }

    (rightArrow.layoutParams as LinearLayout.LayoutParams)
          .apply { weight = 0f }
          .also { rightArrow.layoutParams = leftArrow.layoutParams }

    // With both arrow weights at zero, a wrap-content title with no weight packs against the left
    // arrow instead of stretching to fill the row.
    title.layoutParams = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.MATCH_PARENT
    ).apply { marginStart = 10.toPx() }
}

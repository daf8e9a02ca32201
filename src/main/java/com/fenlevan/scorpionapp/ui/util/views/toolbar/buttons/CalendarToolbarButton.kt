/*
 * Shows the calendar drawable in the toolbar and forwards taps to the callback the caller
 * supplies.
 */
package com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Size

import androidx.core.content.ContextCompat

import com.fenlevan.scorpionapp.R

class CalendarToolbarButton(context: Context, onToolBarButtonClicked: () -> Unit) : ToolbarButton(context) {
    override fun getTag(): String = "calendarButton"
    override fun onDestroy() {}

    override fun getDrawable(context: Context): Drawable = ContextCompat.getDrawable(context, R.drawable.icn_journey_calendar)!!
    /**
     * The slot is half the toolbar height wide, truncated, e.g. a 56 px toolbar gives a 28 px wide
     * slot.
     */
    override fun getSize(toolbarHeight: Int): Size = Size((toolbarHeight * 0.5).toInt(), toolbarHeight)

    init {
        setOnToolBarButtonClicked(onToolBarButtonClicked)
    }
}

/*
 * Checks two date extensions and ExpandableLinearLayout. Times on one day compare as the same
 * date, and a full-date string parses back to the same instant. A view collapsed to zero grows
 * back to its natural height once its expand animation has run, with measure and layout driven by
 * hand at a fixed size.
 */
package com.fenlevan.scorpionapp.ui.util.extensions

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DateAndExpandableTest {

    @Test
    fun twoTimesOfOneDayAreTheSameDate() {
        val morning = Date().startOfDay
        assertTrue(morning.sameDate(morning.fromHoursMinutes(18, 30)))
    }

    @Test
    fun aFullDateReadsBackAsTheSameMoment() {
        // Milliseconds are zeroed so the comparison holds even if the full-date text carries no
        // millisecond part.
        val written = Calendar.getInstance().apply { set(Calendar.MILLISECOND, 0) }
        assertEquals(written.timeInMillis, Date().calendar.fromFullDate(written.fullDate())!!.timeInMillis)
    }

    @Test
    fun expandGrowsACollapsedViewBackToTheHeightItLaysOutAt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val parent = FrameLayout(activity)
        val view = ExpandableLinearLayout(activity).apply { addView(TextView(activity).apply { text = "a long line of text ".repeat(40) }) }
        parent.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        activity.setContentView(parent)
        // Re-measures and re-lays the parent at one exact 300 by 2000 size, so each read of
        // view.height reflects the view's current state.
        fun layOut() {
            parent.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            parent.layout(0, 0, 300, 2000)
        }
        layOut()
        val natural = view.height
        view.collapse(0); layOut()
        view.expand()
        // Advancing the paused main looper by a second lets the expand animation run to its end
        // before the final layout pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); layOut()
        assertEquals(natural, view.height)
    }
}

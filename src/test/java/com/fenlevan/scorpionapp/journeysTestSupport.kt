package com.fenlevan.scorpionapp

import android.os.Looper
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Calendar
import java.util.Date
import android.app.Activity
import android.content.Intent
import android.view.View
import com.fenlevan.recyklerview.GenericRecyclerView
import com.fenlevan.scorpionapp.data.models.Journey
import com.fenlevan.scorpionapp.ui.journeys.daterange.DateRangeActivity
import com.fenlevan.scorpionapp.ui.journeys.journeys.JourneysFragment
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView

/** Helpers of the journeys tests: signing in to the menu, the calendar, the range and vehicle screens. */
object Journeys {
    /** Lets posted delays (a few ms, e.g. layout listeners) run. */
    fun idleShortly() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** The day [days] away from today, at noon. */
    fun day(days: Int): Date = Calendar.getInstance().apply {
        // Minutes and seconds stay those of now: at 09:30 on the 10th, day(-1) is the 9th at
        // 12:30. At noon, a shift of a few hours either way stays on the same date.
        add(Calendar.DAY_OF_MONTH, days); set(Calendar.HOUR_OF_DAY, 12) }.time

    /** A tap on the calendar's day [date], as the day's cell passes it on. */
    fun MaterialCalendarView.tapDay(date: Date) {
        // Calls the library's private onDateClicked by name and signature, so a change there fails
        // with NoSuchMethodException.
        MaterialCalendarView::class.java.getDeclaredMethod("onDateClicked", CalendarDay::class.java, Boolean::class.javaPrimitiveType)
            .apply { isAccessible = true }.invoke(this, CalendarDay.from(date), true)
        idleShortly()
    }

    /** Signs in as the fleet user and opens the menu's Journeys item; returns once today is selected and loaded. */
    fun openJourneys(): Pair<MenuActivity, JourneysFragment> {
        val menu = signInToMenu("alice@acme.example", "alice-pass")
        menu.tapMenu(R.string.menu_journeys)
        // single() fails unless exactly one JourneysFragment is in the manager.
        val journeys = menu.supportFragmentManager.fragments.filterIsInstance<JourneysFragment>().single()
        // Both parts are needed, because a date can be selected while its journeys are still
        // loading.
        Signin.waitFor("today selected") { journeys.calendar.selectedDate != null && !journeys.loading }
        return menu to journeys
    }

    val JourneysFragment.calendar: MaterialCalendarView get() = requireView().findViewById(R.id.calendarView)
    val JourneysFragment.loading: Boolean get() = requireView().findViewById<View>(R.id.loading).visibility == View.VISIBLE
    val JourneysFragment.list: GenericRecyclerView get() = requireView().findViewById(R.id.recyclerView)
    @Suppress("UNCHECKED_CAST")
    val JourneysFragment.shown: List<Journey> get() = list.items as List<Journey>

    /** Waits until the journeys list has settled with [count] rows. */
    fun JourneysFragment.waitForRows(count: Int): List<Journey> {
        // Rows are counted from the list's items, not from its laid-out children.
        Signin.waitFor("$count journeys") { !loading && shown.size == count }
        // Lets posted layout work run before callers read rows.
        idleShortly()
        return shown
    }

    /** Hands what [screen] returned to [caller], as Android does once the screen finishes. */
    fun returnResult(caller: Activity, request: Intent, screen: Activity) {
        val shadow = shadowOf(screen)
        // Takes the code and data the screen has set. The screen need not have finished, so
        // pickRange checks that first.
        shadowOf(caller).receiveResult(request, shadow.resultCode, shadow.resultIntent)
        idleShortly()
    }

    /** Picks the days [first]..[last] on the range screen the Journeys range button opens, and saves. */
    fun pickRange(menu: MenuActivity, journeys: JourneysFragment, vararg days: Date) {
        journeys.requireView().findViewById<View>(R.id.selectRangeButton).performClick()
        val (range, request) = Driver.startedForResult<DateRangeActivity>(menu)
        val calendar = range.findViewById<MaterialCalendarView>(R.id.calendarView)
        days.forEach { calendar.tapDay(it) }
        range.findViewById<View>(R.id.save).performClick()
        // Saving must finish the range screen; otherwise no result would reach the menu.
        assertTrue(range.isFinishing)
        returnResult(menu, request, range)
    }

    /** Row [index] of the journeys list, laying the list out first when the host has not. */
    fun JourneysFragment.row(index: Int): View {
        // Only 1920 px tall, so rows below one screen are not created. Driver.row uses 4000.
        if (list.childCount <= index) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
        }
        return list.getChildAt(index)
    }

    fun JourneysFragment.tapRow(index: Int) = row(index).performClick()
}

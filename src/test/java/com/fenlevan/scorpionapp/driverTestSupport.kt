package com.fenlevan.scorpionapp

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.fenlevan.recyklerview.GenericRecyclerView
import com.fenlevan.scorpionapp.Journeys.returnResult
import com.fenlevan.scorpionapp.Journeys.tapDay
import com.fenlevan.scorpionapp.ui.BaseDrawerFragment
import com.fenlevan.scorpionapp.ui.journeys.daterange.DateRangeActivity
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.Date

/** Helpers of the driver-behaviour and driver-mode tests. */
object Driver {
    /** A fresh install signed in as [email], with [type] opened in the menu as its FragmentMenuItem would. */
    fun <T : BaseDrawerFragment> openAs(email: String, password: String, type: Class<T>): Pair<MenuActivity, T> {
        Signin.signIn(email, password)
        return CrashGeo.openInMenu(type)
    }

    /** The screen [from] started for a result, once it has asked for it, with its request. */
    inline fun <reified T : Activity> startedForResult(from: Activity): Pair<T, Intent> {
        var request: Intent? = null
        // Passes over screens started on the way (e.g. the home map's location permission prompt).
        Signin.waitFor("${T::class.java.simpleName} started") {
            // Keeps the request once it matches. Every other for-result start is taken off the
            // queue and dropped, and plain startActivity starts are not seen here.
            if (request?.component?.className != T::class.java.name) request = shadowOf(from).nextStartedActivityForResult?.intent
            request?.component?.className == T::class.java.name
        }
        // The request is returned too, so returnResult can answer that exact intent.
        return Robolectric.buildActivity(T::class.java, request).setup().get() to request!!
    }

    /** The [type] screen [from] started, once it has, passing over screens started before it. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        var next: Intent? = null
        Signin.waitFor("${type.simpleName} started") {
            // Unlike Signin.follow, starts of other types are passed over rather than failing.
            if (next?.component?.className != type.name) next = shadowOf(from).nextStartedActivity
            next?.component?.className == type.name
        }
        return Robolectric.buildActivity(type, next).setup().get()
    }

    /** Picks [days] on the range screen [caller] opened, saves, and hands the result back. */
    fun pickDays(caller: Activity, vararg days: Date) {
        val (range, request) = startedForResult<DateRangeActivity>(caller)
        // Days are tapped in the order given.
        days.forEach { range.findViewById<MaterialCalendarView>(R.id.calendarView).tapDay(it) }
        range.findViewById<View>(R.id.save).performClick()
        returnResult(caller, request, range)
    }

    /** The first view of [type] under [view]. */
    fun <T : View> find(view: View, type: Class<T>): T? = if (type.isInstance(view)) type.cast(view)
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it), type) } }

    /** Row [index] of the list, laying the list out first when its host has not. */
    fun GenericRecyclerView.row(index: Int): View {
        // Lays out only when fewer than index+1 rows exist. The 4000 px height creates rows that a
        // 1920 px screen would not.
        if (childCount <= index) {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 4000)
        }
        return getChildAt(index)
    }
}

package com.fenlevan.scorpionapp

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Messenger
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenlevan.scorpionapp.ui.BaseDrawerFragment
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import com.fenlevan.scorpionapp.ui.menu.grid.FragmentMenuItem
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Shared steps of the crash-detection and geofence tests. */
object CrashGeo {
    /** Runs the main looper and the background calls for [ms] whatever happens. */
    fun settle(ms: Long) {
        // Runs for the full [ms] even when nothing is pending. Each turn moves the looper clock 10
        // ms and sleeps 10 ms of real time so background threads can progress; settle(500) is
        // about 50 turns.
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /** The signed-in menu with [type] opened as a drawer fragment, as its FragmentMenuItem does. */
    fun <T : BaseDrawerFragment> openInMenu(type: Class<T>): Pair<MenuActivity, T> {
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        val item = FragmentMenuItem(type, "item", R.drawable.side_menu_settings)
        item.fragment.menu = menu
        menu.open(item)
        shadowOf(Looper.getMainLooper()).idle()
        @Suppress("UNCHECKED_CAST")
        return menu to item.fragment as T
    }

    /** Waits for the next activity [from] starts of [type] (others it started are passed over). */
    fun started(from: Activity, type: Class<out Activity>): Intent = started(from) { it.component?.className == type.name }

    /** Waits for an intent [from] (or the app) starts that [matches]. */
    fun started(from: Activity, matches: (Intent) -> Boolean): Intent {
        var found: Intent? = null
        // Intents that firstOrNull passes over are taken off the queues and lost. The activity's
        // own queue is read before the application's.
        Signin.waitFor("an activity to start") {
            // done() runs once more after the loop: keep what was found
            found = found ?: (generateSequence { shadowOf(from).nextStartedActivity } +
                generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }).firstOrNull(matches)
            found != null
        }
        return found!!
    }

    /** Binding the crash-detection service connects to [binder], as the host would. */
    fun hostCrashService(binder: IBinder = Messenger(Handler(Looper.getMainLooper())).binder) {
        val app = RuntimeEnvironment.getApplication()
        // Any bindService to this component then connects with [binder]. The default Messenger
        // hands messages to the main looper, where a plain Handler does nothing with them.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, "com.fenlevan.melratec.crashdetection.RSTService"), binder)
    }

    /** Lays [activity] out on a phone-sized screen, so lists create their rows. */
    fun layOut(activity: Activity) {
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
    }

    /** Taps the view showing [text] in [activity]'s window (e.g. a toolbar button). */
    fun tap(activity: Activity, text: String) {
        fun find(view: View): View? = when {
            view.visibility != View.VISIBLE -> null
            view is TextView && view.text.toString() == text -> view
            // Depth-first with children in order, so the first exact match wins. Hidden subtrees
            // are skipped whole.
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        val view = find(activity.window.decorView) ?: throw AssertionError("no \"$text\" shown")
        // Climbs from the text view, itself included, to the first view with a click listener, so
        // a label inside a clickable row taps the row. If none has a listener, this throws
        // NoSuchElementException.
        generateSequence(view) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
    }
}

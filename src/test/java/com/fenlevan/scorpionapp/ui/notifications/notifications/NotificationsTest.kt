/*
 * Tests the alerts inbox opened from the menu against the alert events in the server's state.
 * openInbox signs in, taps the notifications item, follows the started NotificationsActivity and
 * waits for three rows. The tests check row titles, icons and vehicle text. They also dismiss an
 * alert and check the server's stored read flag, and remove one event's flag to see that the
 * others are still listed. Finally, they swap a recycled row's item while a driver lookup is still
 * running. Changes to the server's state are undone in finally, so it is left as it was found.
 */
package com.fenlevan.scorpionapp.ui.notifications.notifications

import com.fenlevan.scorpionapp.Signin.waitFor
import com.fenlevan.scorpionapp.SigninStandInTest
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.Driver.follow
import com.fenlevan.scorpionapp.signInToMenu
import com.fenlevan.scorpionapp.tapMenu
import com.fenlevan.scorpionapp.ui.domain.DriverRepository
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.notifications.NotificationsViewHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the app's icon font loads from the merged assets
class NotificationsTest : SigninStandInTest() {

    /**
     * Only the rows currently attached, in layout order.
     */
    private fun RecyclerView.rows() = (0 until childCount).map { getChildAt(it) }

    /**
     * Reads the server's own record, so a dismissal counts only once its request reached the
     * server; single fails if the id is missing or repeated.
     */
    private fun markedRead(id: Int) = server.state().getJSONArray("alert_events").let { list ->
        (0 until list.length()).map { list.getJSONObject(it) }.single { it.getInt("alert_event_id") == id }.getBoolean("mark_read")
    }

    private fun openInbox(): RecyclerView {
        val menu = signInToMenu("alice@acme.example", "alice-pass")
        menu.tapMenu(R.string.menu_notifications)
        val inbox = follow(menu, NotificationsActivity::class.java)
        val list = inbox.findViewById<RecyclerView>(R.id.recyclerView)
        // The list fills after a request, so the row count is polled until all three events are
        // shown.
        waitFor("the alert events") { list.childCount == 3 }
        return list
    }

    @Test
    fun theMenuOpensTheInboxAndDismissingAnAlertMarksItRead() {
        val list = openInbox()

        val rows = list.rows()
        assertEquals(listOf("Geofence", "Speeding", "Geofence"), rows.map { it.findViewById<TextView>(R.id.title).text.toString() })
        // createdFromResId gives the drawable resource each icon was made from, so both geofence
        // rows must use the same enter icon.
        assertEquals(listOf(R.drawable.icn_notification_geofence_enter, R.drawable.icn_notification_speed, R.drawable.icn_notification_geofence_enter),
            rows.map { shadowOf(it.findViewById<ImageView>(R.id.icon).drawable).createdFromResId })
        // The registration comes from a separate vehicle lookup, after the row itself is shown.
        waitFor("the vehicle's registration") { rows[0].findViewById<TextView>(R.id.textDescription1).text.toString() == "AB12 CDE" }

        rows[0].findViewById<TextView>(R.id.dismiss).performClick()
        // Dismissing the first row, event 501, must set its read flag on the server and then drop
        // the row, leaving two.
        waitFor("the alert marked read") { markedRead(501) }
        waitFor("the list to follow") { list.childCount == 2 }
        assertEquals("Speeding", list.rows()[0].findViewById<TextView>(R.id.title).text.toString())
    }

    @Test
    fun anAlertEventLackingItsReadFlagLeavesTheOthersInTheInbox() {
        val events = server.state().getJSONArray("alert_events")
        val broken = events.getJSONObject(2)   // 503, already read
        // Counts the unread events among the first two, which the inbox is expected to show; the
        // third is read and adds no row.
        val unread = (0 until 2).count { !events.getJSONObject(it).getBoolean("mark_read") }
        // Removing the flag makes this one event incomplete; the wait then requires the other
        // events to still be listed.
        broken.remove("mark_read")
        try {
            val menu = signInToMenu("alice@acme.example", "alice-pass")
            menu.tapMenu(R.string.menu_notifications)
            val list = follow(menu, NotificationsActivity::class.java).findViewById<RecyclerView>(R.id.recyclerView)
            waitFor("the other alert events") { list.childCount == unread }
        } finally {
            // Restored in finally so a failed wait does not leave the event without its flag.
            broken.put("mark_read", true)
        }
    }

    @Test
    fun aRecycledRowShowsOnlyItsOwnAlertsDriver() {
        val list = openInbox()
        // The items bound to the first two rows, taken from their view holders.
        val (depot, speeding) = list.rows().take(2).map { (list.getChildViewHolder(it) as NotificationsViewHolder).item!! }
        val holder = list.getChildViewHolder(list.rows()[0]) as NotificationsViewHolder
        holder.item = speeding   // 102, driven by Dan
        holder.item = depot   // before Dan's lookup answers
        var answered = false
        // Makes the same vehicle and driver lookups and waits for them, so any late answer meant
        // for the speeding item has arrived before the row is checked.
        VehicleRepository.getVehicle(102, true, { DriverRepository.getDriver(21, { answered = true }, null) }, null)
        waitFor("Dan's lookup") { answered }
        // The row must still show its current item's value, not the driver of the item it briefly
        // held.
        assertEquals("00447700900011", list.rows()[0].findViewById<TextView>(R.id.text1).text.toString())
    }
}

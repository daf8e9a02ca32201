/*
 * Checks the background polls that start at sign-in. A receiver is registered first and records
 * every vehicles or notifications broadcast, with the unread count when one is present. The first
 * test lets both polls fire once. It then drives the main looper's clock through two 31-second
 * windows and clears both caches before each window, so a broadcast means a new fetch. The second
 * test clears the user data that sign-in stored. Two separate VehiclePoll instances must then each
 * report the same invalid-URL error.
 */
package com.fenlevan.scorpionapp.ui.domain.polling

import com.fenlevan.scorpionapp.Signin.signIn
import com.fenlevan.scorpionapp.Signin.waitFor
import com.fenlevan.scorpionapp.SigninStandInTest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import com.fenlevan.scorpionapp.data.common.local.datasources.AlertEventsLocalDataSource
import com.fenlevan.scorpionapp.data.common.local.datasources.VehiclesLocalDataSource
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.polling.vehicle.VehiclePoll
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PollingTest : SigninStandInTest() {

    @Test
    fun signInStartsTheVehiclePollEvery30sAndTheAlertPollEvery60sEachBroadcasting() {
        val heard = mutableListOf<String>()
        // Registered before sign-in so the first polls' broadcasts are caught. Each one is
        // recorded as its action plus " unread" when that extra is set, for example
        // "broadcast_notifications 2".
        RuntimeEnvironment.getApplication().registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                heard += intent.action + (intent.getStringExtra("unread")?.let { " $it" } ?: "")
            }
        }, IntentFilter("broadcast_vehicles").apply { addAction("broadcast_notifications") }, Context.RECEIVER_NOT_EXPORTED)

        signIn("alice@acme.example", "alice-pass")
        // Both polls fire once right after sign-in.
        waitFor("the first polls") { heard.size == 2 }
        assertEquals(setOf("broadcast_vehicles", "broadcast_notifications 2"), heard.toSet())

        // each poll fetches again once its cache has run out (14 s for vehicles, longer for alerts)
        fun next(seconds: Long): List<String> {
            heard.clear()
            // Clearing both caches before each window makes any poll that comes due fetch again,
            // instead of answering from the cache.
            VehiclesLocalDataSource.invalidateCache(Injector.instance.settings)
            AlertEventsLocalDataSource.invalidateCache(Injector.instance.settings)
            // Advances the main looper's clock so scheduled polls come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
            val until = System.currentTimeMillis() + 3000
            // Then, for three real seconds, keeps draining the main looper so work finishing on
            // other threads can post its broadcast.
            while (System.currentTimeMillis() < until) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
            return heard.toList()
        }
        // 31 s is past the 30 s vehicle period but short of the 60 s alert period, so only the
        // vehicle broadcast is heard.
        assertEquals(listOf("broadcast_vehicles"), next(31))
        // The total is now 62 s, past the first 60 s alert tick, so both polls broadcast, the
        // alerts with two unread.
        assertEquals(setOf("broadcast_vehicles", "broadcast_notifications 2"), next(31).toSet())
    }

    @Test
    fun aVehiclePollAfterSignOutReportsTheMissingServerEachTime() {
        signIn("alice@acme.example", "alice-pass")
        settings.resetUserData()   // what signing out leaves: no token, no server address
        val errors = mutableListOf<String?>()
        // Two separate instances. Each one records its error's message, or null when there is
        // none, through its listener, and start is given an empty block.
        repeat(2) { VehiclePoll().apply { setPollListener { _, error -> errors += error?.message } }.start {} }
        waitFor("both polls") { errors.size == 2 }
        // Each poll must fail with the same message; it is not reported only once.
        assertEquals(List(2) { "Invalid URL, please log out and try again" }, errors)
    }
}

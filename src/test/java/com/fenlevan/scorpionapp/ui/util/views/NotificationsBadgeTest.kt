/*
 * Follows the notifications bell badge through three stages: a newly opened screen shows the
 * cached unread count at once, a later poll updates it, and opening the inbox clears it. badge()
 * reads the count by drawing the bell's drawable onto a recording canvas and keeping the drawn
 * text that contains a digit. The test therefore checks what is painted.
 */
package com.fenlevan.scorpionapp.ui.util.views

import com.fenlevan.scorpionapp.Signin.waitFor
import com.fenlevan.scorpionapp.SigninStandInTest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import android.widget.ImageView
import com.fenlevan.scorpionapp.data.common.local.datasources.AlertEventsLocalDataSource
import com.fenlevan.scorpionapp.Driver.follow
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.signInToMenu
import com.fenlevan.scorpionapp.tapMenu
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.notifications.notifications.NotificationsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the app's icon font loads from the merged assets
class NotificationsBadgeTest : SigninStandInTest() {

    /** The counts the bell draws over its glyph: the badge, if any. */
    private fun badge(bell: ImageView): List<String> {
        val drawn = mutableListOf<String>()
        // The subclass records each string passed to drawText before drawing it normally, on a 96
        // by 96 bitmap that matches the bounds set below.
        val canvas = object : Canvas(Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                drawn += text
                super.drawText(text, x, y, paint)
            }
        }
        val drawable = bell.drawable as NotificationsButton
        drawable.setBounds(0, 0, 96, 96)
        drawable.draw(canvas)
        // Filtering for digits keeps the count and drops other drawn text such as the glyph; an
        // empty list means no badge was drawn.
        return drawn.filter { text -> text.any { it.isDigit() } }
    }

    @Test
    fun theBellShowsTheFetchedUnreadCountAtOnceThePollUpdatesItAndOpeningTheInboxClearsIt() {
        val menu = signInToMenu("alice@acme.example", "alice-pass")
        waitFor("the sign-in's alert events") { AlertEventsLocalDataSource.isCached(Injector.instance.settings) }
        // a screen opened after they came: its new bell shows their count without waiting for a poll
        menu.tapMenu(R.string.menu_settings)
        var bell: ImageView? = null
        // The bell is found by its view tag once the settings screen has inflated, so the lookup
        // is retried until it appears.
        waitFor("the bell") { bell = menu.window.decorView.findViewWithTag("notificationsButton"); bell != null }
        assertEquals(listOf("2"), badge(bell!!))

        // the next poll comes a minute later, when the 29 s cache has run out
        server.state().getJSONArray("alert_events").getJSONObject(0).put("mark_read", true)
        // After one alert is marked read on the server, clearing the cache makes the next poll
        // fetch again, so the count should drop from two to one.
        AlertEventsLocalDataSource.invalidateCache(Injector.instance.settings)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        waitFor("the polled count") { badge(bell!!) == listOf("1") }

        bell!!.performClick()
        follow(menu, NotificationsActivity::class.java)
        waitFor("the badge cleared") { badge(bell!!).isEmpty() }
    }
}

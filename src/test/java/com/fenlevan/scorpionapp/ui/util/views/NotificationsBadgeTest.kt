package com.fenlevan.scorpionapp.ui.util.views

import com.fenlevan.scorpionapp.SigninStandInTest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import android.widget.ImageView
import com.fenlevan.scorpionapp.data.common.local.datasources.AlertEventsLocalDataSource
import com.fenlevan.scorpionapp.follow
import com.fenlevan.scorpionapp.signInToMenu
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.notifications.notifications.NotificationsActivity
import com.fenlevan.scorpionapp.waitUntil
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
        val canvas = object : Canvas(Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                drawn += text
                super.drawText(text, x, y, paint)
            }
        }
        val drawable = bell.drawable as NotificationsButton
        drawable.setBounds(0, 0, 96, 96)
        drawable.draw(canvas)
        return drawn.filter { text -> text.any { it.isDigit() } }
    }

    @Test
    fun thePollShowsTheUnreadCountAndOpeningTheInboxClearsIt() {
        val menu = signInToMenu("alice@acme.example", "alice-pass")
        val bell = menu.window.decorView.findViewWithTag<ImageView>("notificationsButton")
        // The sign-in's first poll may have answered before the bell was there; the next one comes
        // a minute later, when the 29 s cache has run out.
        AlertEventsLocalDataSource.invalidateCache(Injector.instance.settings)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        waitUntil("the unread count") { badge(bell) == listOf("2") }

        bell.performClick()
        menu.follow(NotificationsActivity::class.java)
        waitUntil("the badge cleared") { badge(bell).isEmpty() }
    }
}

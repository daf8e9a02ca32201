package com.fenlevan.melratec.crashdetection

import com.fenlevan.scorpionapp.Signin
import com.fenlevan.scorpionapp.SigninStandInTest
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import com.dallarix.realsafetechnology.RSTUserGuard
import com.fenlevan.scorpionapp.CrashGeo
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RSTServiceTest : SigninStandInTest() {

    @Test
    fun theBoundServicePostsTheCountdownOnAnEmergencyUntilReset() {
        Signin.signIn()
        val crashDetection = Injector.instance.rstManager!!.crashDetection
        val app = RuntimeEnvironment.getApplication()
        // the host connects the binding to the declared service, created below from the app's bind intent
        var service: Messenger? = null
        CrashGeo.hostCrashService(Messenger(Handler(Looper.getMainLooper()) { service!!.send(Message.obtain(it)); true }).binder)
        crashDetection.startMonitoring(Robolectric.buildActivity(MenuActivity::class.java).setup().get()) {}
        val intents = generateSequence { shadowOf(app).nextStartedService }
            .filter { it.component?.className == "com.fenlevan.melratec.crashdetection.RSTService" }.toList()
        assertEquals(2, intents.size)
        val bound = intents.single { it.hasExtra("brand") }
        assertEquals("TRAKKING", bound.getStringExtra("brand"))
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(bound.component!!.className) as Class<Service>
        service = Messenger(Robolectric.buildService(type, bound).create().get().onBind(bound))
        Looper.getMainLooper().let { shadowOf(it).idle() }

        crashDetection.rstConfiguration.userGuard.realSafe(null, RSTUserGuard.activated, 0)
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        Signin.waitFor("the countdown notification", 30_000) { notifications.size() > 0 }
        val shown = notifications.allNotifications.single()
        assertEquals("TRAKKING", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
            .matches(Regex("Crash detected. Calling for help in (110|109|108) seconds.")))
        assertTrue(shown.flags and Notification.FLAG_ONGOING_EVENT != 0)

        crashDetection.resetCountdown()
        Signin.waitFor("the countdown stopped") { notifications.size() == 0 }
        Thread.sleep(1500)
        assertEquals(0, notifications.size())
    }
}

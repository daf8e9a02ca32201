/*
 * Drives the crash countdown end to end under Robolectric. After sign-in, monitoring starts from a
 * menu activity; of the two start requests for RSTService, the one carrying a "brand" extra is
 * used to build and bind the service, and the host messenger relays every message to that binding.
 * An activated guard report must then bring spoken warnings, an ongoing "TRAKKING" countdown
 * notification and a disabled keyguard lock, without the speech-init callback holding the main
 * thread. resetCountdown must then remove the notification and restore the lock for good.
 */
package com.fenlevan.melratec.crashdetection

import com.fenlevan.scorpionapp.Signin
import com.fenlevan.scorpionapp.SigninStandInTest
import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.speech.tts.TextToSpeech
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
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowKeyguardManager
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class RSTServiceTest : SigninStandInTest() {

    @Test
    fun theBoundServicePostsTheCountdownOnAnEmergencyUntilReset() {
        Signin.signIn()
        val crashDetection = Injector.instance.rstManager!!.crashDetection
        val app = RuntimeEnvironment.getApplication()
        // the host connects the binding to the declared service, created below from the app's bind intent
        var service: Messenger? = null
        // Each message is copied before sending, since the original is recycled once the handler
        // returns; service is only assigned below, after binding.
        CrashGeo.hostCrashService(Messenger(Handler(Looper.getMainLooper()) { service!!.send(Message.obtain(it)); true }).binder)
        crashDetection.startMonitoring(Robolectric.buildActivity(MenuActivity::class.java).setup().get()) {}
        // nextStartedService empties the queue one intent at a time, and the sequence ends at its
        // first null.
        val intents = generateSequence { shadowOf(app).nextStartedService }
            .filter { it.component?.className == "com.fenlevan.melratec.crashdetection.RSTService" }.toList()
        assertEquals(2, intents.size)
        val bound = intents.single { it.hasExtra("brand") }
        assertEquals("TRAKKING", bound.getStringExtra("brand"))
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(bound.component!!.className) as Class<Service>
        val rstService = Robolectric.buildService(type, bound).create().get()
        service = Messenger(rstService.onBind(bound))
        // Runs the queued main-looper work so the bind-time messages reach the service before the
        // emergency is reported.
        Looper.getMainLooper().let { shadowOf(it).idle() }

        crashDetection.rstConfiguration.userGuard.realSafe(null, RSTUserGuard.activated, 0)
        // the speech engine reports that it is ready on the main thread
        Signin.waitFor("the speech engine") {
            // Reads the private soundThread by reflection; the wait ends once that thread is in a
            // timed wait, before the speech engine's init is reported.
            ReflectionHelpers.getField<Thread?>(rstService, "soundThread")?.state == Thread.State.TIMED_WAITING
        }
        val speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        val began = System.currentTimeMillis()
        speech.onInitListener.onInit(TextToSpeech.SUCCESS)
        // onInit runs on this test thread, so a return within 2 s shows the callback did not block
        // it.
        assertTrue("the main thread was held", System.currentTimeMillis() - began < 2_000)
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        Signin.waitFor("the countdown notification", 30_000) { notifications.size() > 0 }
        val shown = notifications.allNotifications.single()
        assertEquals("TRAKKING", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
            .matches(Regex("Crash detected. Calling for help in (110|109|108) seconds.")))
        assertTrue(shown.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals(2, speech.spokenTextList.size)
        val lock = Shadow.extract<ShadowKeyguardManager.ShadowKeyguardLock>(
            (app.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).newKeyguardLock("test"))
        Signin.waitFor("the lock screen put aside") { !lock.isEnabled }

        crashDetection.resetCountdown()
        Signin.waitFor("the countdown stopped") { notifications.size() == 0 }
        Signin.waitFor("the lock screen back", 5_000) { lock.isEnabled }
        // After a further 1.5 s the notification must still be gone, so no later tick posts it
        // again.
        Thread.sleep(1500)
        assertEquals(0, notifications.size())
    }
}

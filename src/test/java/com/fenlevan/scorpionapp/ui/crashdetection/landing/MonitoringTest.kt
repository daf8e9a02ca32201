/*
 * Runs the app's real crash-detection engine against synthetic GPS fixes and accelerometer events.
 * crashWhileMonitoring works in a fixed order. It shortens the movement guard, signs in and opens
 * the landing screen. It wraps the user guard so that every state is recorded in guards, then
 * presses BEGIN and fetches the engine by reflection. Next it shortens ActivationTimer and starts
 * monitoring by hand. It then feeds fast fixes, an impact and rest, and finally fires
 * TenSecondTimer's timeout. From there, more rest must lead to the CrashActivity countdown and an
 * SOS alert on the server. Movement must instead reset the guards with no alert.
 */
package com.fenlevan.scorpionapp.ui.crashdetection.landing

import com.fenlevan.scorpionapp.Signin
import com.fenlevan.scorpionapp.SigninStandInTest
import android.hardware.Sensor
import android.location.Location
import android.preference.PreferenceManager
import android.view.View
import com.dallarix.realsafetechnology.RSTUserGuard
import com.dallarix.realsafetechnology.RSTUserGuardDelegate
import com.dallarix.realsafetechnology.RealsafeTechnology
import com.fenlevan.scorpionapp.CrashGeo
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.crashdetection.crash.CrashActivity
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Crash monitoring from the landing screen. The licence is refused, so the engine the app made is
 * started past activation as the engine's own tests start it; its guards then run as on a device.
 */
@RunWith(RobolectricTestRunner::class)
class MonitoringTest : SigninStandInTest() {

    /**
     * The one sensor every synthetic event claims to come from.
     */
    private val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
    /**
     * Event timestamp in nanoseconds, starting at one second; sensor advances it after each event.
     */
    private var sensorTime = 1_000_000_000L
    private lateinit var rst: RealsafeTechnology
    private lateinit var menu: MenuActivity
    /**
     * The recording delegate may add states while the test thread checks membership, so the list
     * is copy-on-write to allow that.
     */
    private val guards = CopyOnWriteArrayList<RSTUserGuard>()

    /** BEGIN on the landing screen is refused by the licence check; then driving fast, an impact, ten seconds. */
    private fun crashWhileMonitoring() {
        // one second of watching for movement instead of 240
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("rst_guard_movement_duration", "1").commit()
        Signin.signIn()
        val (menu, fragment) = CrashGeo.openInMenu(CrashDetectionFragment::class.java)
        this.menu = menu
        val crashDetection = Injector.instance.rstManager!!.crashDetection
        crashDetection.rstConfiguration.numberOfAlertRetries = 1
        val appGuard = crashDetection.rstConfiguration.userGuard
        // Wraps the app's delegate. Each state is recorded, then passed on unchanged, so the app
        // still reacts to the crash as it would without the wrapper.
        crashDetection.rstConfiguration.userGuard = RSTUserGuardDelegate { r, state, left -> guards.add(state); appGuard.realSafe(r, state, left) }
        val enable = fragment.requireView().findViewById<View>(R.id.enableContainer)
        Signin.waitFor("the landing state") { enable.visibility == View.VISIBLE }
        CrashGeo.hostCrashService()
        fragment.presenter.beginCrashDetection()
        Signin.waitFor("the licence refused", 30_000) { enable.visibility == View.VISIBLE }
        // The engine is held in a private field of crashDetection, so it is read by reflection.
        // The assertion confirms that BEGIN left it stopped.
        rst = ReflectionHelpers.getField(crashDetection, "rst")
        assertFalse(rst.isMonitoring)

        // ActivationTimer's 120 s countdown has no setting: 2 s here
        ReflectionHelpers.setField(guard("ActivationTimer"), "duration", 2)
        // Starting by hand goes past the licence check that refused BEGIN.
        rst.startMonitoring()
        repeat(3) { fastFix(it) }
        // Three 40 m/s² samples along z, 500 ms apart, are the impact.
        repeat(3) { sensor(0f, 0f, 40f, 500) }
        // Sixty gravity-only samples, 20 ms apart, are 1.2 s of rest. That is longer than the one
        // second set for the movement guard above.
        still(60)
        // Calls the ten-second timer's timeout directly instead of waiting out its ten seconds.
        ReflectionHelpers.callInstanceMethod<Any>(guard("TenSecondTimer"), "onTimeout")
    }

    /**
     * Stops the engine only if a test got as far as fetching it, so a failure before that point
     * doesn't raise a second error here.
     */
    @After
    fun stop() { if (::rst.isInitialized) rst.stopMonitoring() }

    @Test
    fun aCrashWithoutMovementOpensTheCountdownAndTheStandInGetsTheSOS() {
        // Counts earlier alerts so the wait below passes only on one raised by this crash.
        val before = server.sosAlerts().size
        crashWhileMonitoring()
        // Another 200 ms at rest after the timeout, with no movement.
        still(10)

        // Looks up the CrashActivity start that the countdown caused; the returned intent is not
        // needed here.
        CrashGeo.started(menu, CrashActivity::class.java)
        Signin.waitFor("the SOS alert", 20_000) { server.sosAlerts().size > before }
        // The first fix is at 51.5. The later fixes moved only about 90 m north (about 0.0008°),
        // so a position from any of them is within the 0.01 tolerance.
        assertEquals(51.5, server.sosAlerts().last().getDouble("latitude"), 0.01)
        assertTrue(Injector.instance.rstManager!!.crashDetection.countdownFinished)
    }

    @Test
    fun movementAfterTheImpactCancelsTheAlert() {
        val before = server.sosAlerts().size
        crashWhileMonitoring()
        // Twenty pairs of samples, 20 ms apart, alternate rest with a jolt of magnitude about 15.8
        // (the square root of 16 + 9 + 225). That gives 800 ms of movement after the impact.
        repeat(20) { sensor(0f, 0f, 9.81f, 20); sensor(4f, 3f, 15f, 20) }

        Signin.waitFor("the guards reset", 5_000) { RSTUserGuard.reset in guards }
        // Movement must end the sequence before any `activated` report, so no SOS is posted and
        // the engine keeps monitoring.
        assertFalse(RSTUserGuard.activated in guards)
        assertEquals(before, server.sosAlerts().size)
        assertTrue(rst.isMonitoring)
    }

    /**
     * Finds an engine guard by simple class name in rst's private guards list. first throws if no
     * guard has that name.
     */
    private fun guard(name: String): Any = ReflectionHelpers.getField<List<Any>>(rst, "guards").first { it.javaClass.simpleName == name }

    /** The [n]th fix at 54 km/h northwards, 3 s apart. */
    private fun fastFix(n: Int) = rst.onLocationChanged(Location("gps").apply {
        // Each step moves 45 m north (15 m/s × 3 s), which is 45 / 111195 ≈ 0.000405° of latitude.
        // Fix times are 3000 ms apart.
        latitude = 51.5 + n * 45.0 / 111_195.0; longitude = -0.12; accuracy = 5f; speed = 15f; time = 1_000_000L + n * 3000L
    })

    /**
     * Each still sample is gravity alone on z, 20 ms after the previous one.
     */
    private fun still(samples: Int) = repeat(samples) { sensor(0f, 0f, 9.81f, 20) }

    private fun sensor(x: Float, y: Float, z: Float, thenMs: Long) {
        rst.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
            .setValues(floatArrayOf(x, y, z)).setTimestamp(sensorTime).build())
        // The clock moves after the event is delivered, so thenMs is the gap before the next
        // sample. It is converted from milliseconds to the event's nanoseconds.
        sensorTime += thenMs * 1_000_000L
    }
}

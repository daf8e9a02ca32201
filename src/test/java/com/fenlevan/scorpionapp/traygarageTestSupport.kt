package com.fenlevan.scorpionapp

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.fenlevan.stubs.StubServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Helpers of the tray and garage tests: the screens they open and the stand-in's vehicles. */
object TrayGarage {
    /** Starts an activity of the app with [extras] and lets its first calls finish. */
    fun <T : Activity> startScreen(type: Class<T>, vararg extras: Pair<String, Any>): ActivityController<T> {
        // The maps ask for location, which the user has granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        val intent = Intent(RuntimeEnvironment.getApplication(), type)
        // Int extras stay Int. Any other value is put as its toString, so a screen must read a
        // Long or Boolean as a string.
        extras.forEach { (k, v) -> when (v) { is Int -> intent.putExtra(k, v); else -> intent.putExtra(k, v.toString()) } }
        // setup takes the screen through resume before the prompt is looked for.
        return Robolectric.buildActivity(type, intent).setup().also { it.get().answerLocationPrompt() }
    }

    /**
     * A map screen opens LocationPermissionsActivity; it is started as Android would, and with the
     * permission granted it answers at once.
     */
    fun Activity.answerLocationPrompt() {
        shadowOf(Looper.getMainLooper()).idle()
        // Peeked first, so a start of another screen stays queued for the test.
        val next = shadowOf(this).peekNextStartedActivity() ?: return
        if (next.component?.className == com.fenlevan.scorpionapp.ui.map.LocationPermissionsActivity::class.java.name) {
            // Taken off the queue only when it is the permission screen.
            shadowOf(this).nextStartedActivity
            Robolectric.buildActivity(com.fenlevan.scorpionapp.ui.map.LocationPermissionsActivity::class.java, next).setup()
        }
    }

    /**
     * Signs in and opens the single-vehicle map on [vehicleId], as the garage list does, and waits for
     * its tray to show the vehicle. Returns the screen and the tray's view.
     */
    fun openTray(vehicleId: Int, email: String = "alice@acme.example", password: String = "alice-pass"):
            Pair<com.fenlevan.scorpionapp.ui.search.vehicle.VehicleActivity, android.view.View> {
        Signin.signIn(email, password)
        val activity = startScreen(com.fenlevan.scorpionapp.ui.search.vehicle.VehicleActivity::class.java, "vehicleId" to vehicleId).get()
        // Throws when the screen has no tray fragment.
        val tray = activity.supportFragmentManager.findFragmentById(R.id.vehicle_tray_fragment)!!
        // The registration text filling in marks the vehicle as loaded.
        Signin.waitFor("the tray") { tray.requireView().findViewById<android.widget.TextView>(R.id.registration).text.isNotEmpty() }
        return activity to tray.requireView()
    }

    /** The JSON the stand-in keeps for vehicle [id]. */
    fun StubServer.vehicle(id: Int): org.json.JSONObject {
        val all = state().getJSONArray("vehicles")
        // Throws NoSuchElementException when no vehicle has [id].
        return (0 until all.length()).map { all.getJSONObject(it) }.first { it.getInt("id") == id }
    }
}

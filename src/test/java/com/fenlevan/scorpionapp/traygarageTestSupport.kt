package com.fenlevan.scorpionapp

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.fenlevan.scorpionapp.ui.login.login.LoginContract
import com.fenlevan.scorpionapp.ui.login.login.LoginPresenter
import com.fenlevan.stubs.StubServer
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.lang.reflect.Proxy

/** Helpers of the tray and garage tests: the stand-in, signing in, the screens they open. */
object TrayGarage {
    /** Runs the main looper (and the app's background calls) until [done] or 15 s pass. */
    fun waitFor(what: String = "the app", done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("timed out waiting for $what", done())
    }

    /**
     * Signs in as the login screen does: LoginPresenter looks the e-mail's sites up, takes site [site]
     * (when there are several) and logs in with [password]; returns once the presenter opens the launch.
     */
    fun signIn(email: String, password: String, site: Int = 0) {
        Signin.freshInstall()
        var sites = false
        var launched = false
        var presenter: LoginPresenter? = null
        val view = Proxy.newProxyInstance(LoginContract.View::class.java.classLoader, arrayOf(LoginContract.View::class.java)) { _, m, _ ->
            when (m.name) {
                "showSites" -> sites = true
                "showPassword" -> sites = true
                "openLaunch" -> launched = true
            }
            null
        } as LoginContract.View
        presenter = LoginPresenter(view)
        presenter.checkEmail(email)
        waitFor("the sites of $email") { sites }
        presenter.selectedSite(site)
        presenter.login(password)
        waitFor("sign-in of $email") { launched }
    }

    /** Starts an activity of the app with [extras] and lets its first calls finish. */
    fun <T : Activity> startScreen(type: Class<T>, vararg extras: Pair<String, Any>): ActivityController<T> {
        // The maps ask for location, which the user has granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        val intent = Intent(RuntimeEnvironment.getApplication(), type)
        extras.forEach { (k, v) -> when (v) { is Int -> intent.putExtra(k, v); else -> intent.putExtra(k, v.toString()) } }
        return Robolectric.buildActivity(type, intent).setup().also { it.get().answerLocationPrompt() }
    }

    /**
     * A map screen opens LocationPermissionsActivity; it is started as Android would, and with the
     * permission granted it answers at once.
     */
    fun Activity.answerLocationPrompt() {
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(this).peekNextStartedActivity() ?: return
        if (next.component?.className == com.fenlevan.scorpionapp.ui.map.LocationPermissionsActivity::class.java.name) {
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
        signIn(email, password)
        val activity = startScreen(com.fenlevan.scorpionapp.ui.search.vehicle.VehicleActivity::class.java, "vehicleId" to vehicleId).get()
        val tray = activity.supportFragmentManager.findFragmentById(R.id.vehicle_tray_fragment)!!
        waitFor("the tray") { tray.requireView().findViewById<android.widget.TextView>(R.id.registration).text.isNotEmpty() }
        return activity to tray.requireView()
    }

    /** The texts shown on an activity (its views and the drop-down banners the app adds). */
    fun Activity.texts(): List<String> {
        fun of(v: android.view.View): List<String> = when (v) {
            is android.widget.TextView -> listOf(v.text.toString())
            is android.view.ViewGroup -> (0 until v.childCount).flatMap { of(v.getChildAt(it)) }
            else -> emptyList()
        }
        return of(window.decorView)
    }

    /** The JSON the stand-in keeps for vehicle [id]. */
    fun StubServer.vehicle(id: Int): org.json.JSONObject {
        val all = state().getJSONArray("vehicles")
        return (0 until all.length()).map { all.getJSONObject(it) }.first { it.getInt("id") == id }
    }
}

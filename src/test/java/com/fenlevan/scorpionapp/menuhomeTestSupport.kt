package com.fenlevan.scorpionapp

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.fenlevan.scorpionapp.ui.home.home.HomeFragment
import com.fenlevan.scorpionapp.ui.map.LocationPermissionsActivity
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Signs in, then opens the menu as the launch screen does once the PIN is passed; location is
 * granted unless [grantLocation] is false, and the permission screen the map opens is run.
 */
fun openMenu(email: String = "alice@acme.example", password: String = "alice-pass", grantLocation: Boolean = true): ActivityController<MenuActivity> {
    // signIn clears storage again. Granted permissions are not in that store, so the grant below
    // stays.
    Signin.freshInstall()
    val app = RuntimeEnvironment.getApplication()
    if (grantLocation) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    Signin.signIn(email, password)
    val menu = Robolectric.buildActivity(MenuActivity::class.java).setup()
    // Lets posted start-up work run before the permission screen is looked for.
    shadowOf(Looper.getMainLooper()).idle()
    // Without the grant no permission screen is run, and whatever was started stays queued for the
    // test.
    if (grantLocation) menu.over(runPermissionScreen(menu.get()))
    return menu
}

/** Android's part when [screen] was started over this activity and finishes: this one resumes, the screen goes. */
fun <T : Activity> ActivityController<T>.over(screen: ActivityController<out Activity>): ActivityController<T> {
    // Robolectric leaves this activity resumed under the screen, so it is paused first. Then comes
    // the finish order: the screen pauses, this one resumes, and the screen stops and is
    // destroyed.
    pause()
    screen.pause()
    resume()
    screen.stop().destroy()
    shadowOf(Looper.getMainLooper()).idle()
    return this
}

/** Starts the permission screen the activity asked for, as Android would. */
fun runPermissionScreen(from: Activity): ActivityController<LocationPermissionsActivity> {
    var next: Intent? = null
    // Takes only the next start; any other screen started first fails the assertion below.
    Signin.waitFor("the permission screen") { next = shadowOf(from).nextStartedActivity; next != null }
    assertEquals(LocationPermissionsActivity::class.java.name, next!!.component!!.className)
    val screen = Robolectric.buildActivity(LocationPermissionsActivity::class.java, next).setup()
    shadowOf(Looper.getMainLooper()).idle()
    return screen
}

/**
 * Fails unless exactly one HomeFragment is in the manager.
 */
val MenuActivity.home get() = supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()

/** The fragment shown in the menu's content: the last added that is not hidden. */
val MenuActivity.shown get() = supportFragmentManager.fragments.last { it.isAdded && !it.isHidden }

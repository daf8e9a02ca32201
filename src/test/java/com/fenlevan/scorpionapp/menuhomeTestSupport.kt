package com.fenlevan.scorpionapp

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.home.home.HomeFragment
import com.fenlevan.scorpionapp.ui.login.login.LoginActivity
import com.fenlevan.scorpionapp.ui.login.login.LoginPresenter
import com.fenlevan.scorpionapp.ui.map.LocationPermissionsActivity
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import com.fenlevan.scorpionapp.ui.menu.table.TableMenuView
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Runs the main looper while the app's background calls finish, until [done] or 20 s. */
fun waitFor(what: String, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20_000
    while (!done()) {
        check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/**
 * Signs in on the login screen as a user does (e-mail, the site picked at [site] when there are
 * several, password) against the stand-in; returns the launch intent the login screen opens.
 */
fun signIn(email: String, password: String, site: Int = 0): Intent {
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    val presenter = LoginPresenter(login)
    presenter.checkEmail(email)
    val siteList = login.supportFragmentManager.findFragmentById(R.id.singleSignOnFragment)!!
    val passwordStep = login.supportFragmentManager.findFragmentById(R.id.passwordFragment)!!
    waitFor("the sites of $email") { !passwordStep.isHidden || !siteList.isHidden }
    if (!siteList.isHidden) presenter.selectedSite(site)
    presenter.login(password)
    var next: Intent? = null
    waitFor("sign-in of $email") { next = shadowOf(login).nextStartedActivity; next != null }
    return next!!
}

/**
 * Signs in, then opens the menu as the launch screen does once the PIN is passed; location is
 * granted unless [grantLocation] is false, and the permission screen the map opens is run.
 */
fun openMenu(email: String = "alice@acme.example", password: String = "alice-pass", grantLocation: Boolean = true): ActivityController<MenuActivity> {
    Signin.freshInstall()
    val app = RuntimeEnvironment.getApplication()
    if (grantLocation) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    signIn(email, password)
    val menu = Robolectric.buildActivity(MenuActivity::class.java).setup()
    shadowOf(Looper.getMainLooper()).idle()
    if (grantLocation) menu.over(runPermissionScreen(menu.get()))
    return menu
}

/** Android's part when [screen] was started over this activity and finishes: this one resumes, the screen goes. */
fun <T : Activity> ActivityController<T>.over(screen: ActivityController<out Activity>): ActivityController<T> {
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
    waitFor("the permission screen") { next = shadowOf(from).nextStartedActivity; next != null }
    assertEquals(LocationPermissionsActivity::class.java.name, next!!.component!!.className)
    val screen = Robolectric.buildActivity(LocationPermissionsActivity::class.java, next).setup()
    shadowOf(Looper.getMainLooper()).idle()
    return screen
}

val MenuActivity.home get() = supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()

/** Taps the menu row titled [titleId]. */
fun MenuActivity.tapItem(titleId: Int) {
    getItemView(titleId)!!.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** The fragment shown in the menu's content: the last added that is not hidden. */
val MenuActivity.shown get() = supportFragmentManager.fragments.last { it.isAdded && !it.isHidden }

/** The visible texts under [view]. */
fun texts(view: android.view.View): List<String> = when {
    view.visibility != android.view.View.VISIBLE -> emptyList()
    view is android.widget.TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

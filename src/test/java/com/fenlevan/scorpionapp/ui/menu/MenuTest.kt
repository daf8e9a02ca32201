/*
 * Walks once through the menu activity after sign-in. The drawer header must show the account
 * name, the site logo and two icons, and the version line must show the build's name and code.
 * Each drawer item is then tapped in turn. It must swap in its own fragment, set that fragment's
 * title and show that title beside the toolbar's menu button. The notifications item starts a
 * separate activity, and logout restarts the launch screen with the task cleared.
 */
package com.fenlevan.scorpionapp.ui.menu

import com.fenlevan.scorpionapp.Signin.texts
import com.fenlevan.scorpionapp.Signin.waitFor
import com.fenlevan.scorpionapp.SigninStandInTest
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.openMenu
import com.fenlevan.scorpionapp.shown
import com.fenlevan.scorpionapp.tapMenu
import com.fenlevan.scorpionapp.ui.BaseDrawerFragment
import com.fenlevan.scorpionapp.ui.account.account.AccountFragment
import com.fenlevan.scorpionapp.ui.home.home.HomeFragment
import com.fenlevan.scorpionapp.ui.journeys.journeys.JourneysFragment
import com.fenlevan.scorpionapp.ui.launch.LaunchActivity
import com.fenlevan.scorpionapp.ui.notifications.notifications.NotificationsActivity
import com.fenlevan.scorpionapp.ui.search.search.SearchFragment
import com.fenlevan.scorpionapp.ui.sos.SOSFragment
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MenuTest : SigninStandInTest() {

    @Test
    fun eachItemOpensItsScreenTheHeaderShowsLogoAndVersionAndLogoutRestarts() {
        val menu = openMenu().get()
        val header = menu.findViewById<NavigationView>(R.id.navigationView).getHeaderView(0)
        // The version text is the version name followed by the build number in brackets.
        assertEquals("1.0.7(259)", menu.findViewById<TextView>(R.id.version).text.toString())
        assertEquals("Alice Fleet", header.findViewById<TextView>(R.id.account_name).text.toString())
        // The site logo is fetched, so it is waited for, while the account icon and arrow are
        // checked at once.
        waitFor("the site logo") { header.findViewById<ImageView>(R.id.logo).drawable != null }
        assertTrue(listOf(R.id.account_icon, R.id.arrow).all { header.findViewById<ImageView>(it).drawable != null })

        assertTrue(menu.shown is HomeFragment)
        assertEquals(menu.getString(R.string.menu_home), (menu.shown as BaseDrawerFragment).title)
        // Home is tapped last, so the loop also checks the way back to the first screen.
        for ((item, screen) in listOf(R.string.menu_garage to SearchFragment::class.java, R.string.menu_journeys to JourneysFragment::class.java,
                R.string.menu_settings to AccountFragment::class.java, R.string.menu_sos to SOSFragment::class.java, R.string.menu_home to HomeFragment::class.java)) {
            menu.tapMenu(item)
            // The exact class is compared, so a subclass of the expected fragment would fail.
            assertEquals(screen, menu.shown.javaClass)
            assertEquals(menu.getString(item), (menu.shown as BaseDrawerFragment).title)
            // its toolbar: the menu button beside the item's title
            waitFor("the toolbar of ${menu.getString(item)}") {
                (menu.window.decorView.findViewWithTag<View>("menuButton")?.parent as? ViewGroup)?.let { menu.getString(item) in texts(it) } == true
            }
        }
        // Notifications is not a fragment item: the tap starts NotificationsActivity instead.
        menu.tapMenu(R.string.menu_notifications)
        assertEquals(NotificationsActivity::class.java.name, shadowOf(menu).nextStartedActivity.component!!.className)

        menu.tapMenu(R.string.menu_logout)
        // Taken from the application's shadow, which records activity starts made through any
        // context.
        val restart = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LaunchActivity::class.java.name, restart.component!!.className)
        // The clear-task flag drops the menu and every screen under it when the launch screen
        // starts.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }
}

/*
 * Starts the app from its launcher entry after Signin.freshInstall resets the installation before
 * each test. A fresh install is routed to the login screen, and installer mode is routed to the
 * installer's main screen. Closing the installer clears installer mode and starts the launch
 * screen again. The main looper is advanced by three seconds so that the launch screen's delayed
 * routing runs.
 */
package com.fenlevan.scorpionapp.ui.launch

import android.os.Looper
import com.fenlevan.scorpionapp.Signin
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.login.login.LoginActivity
import com.melratec.installer.InstallerApp
import com.melratec.installer.InstallerMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Before
    fun freshInstall() = Signin.freshInstall()

    @Test
    fun theLauncherEntryStartsTheAppAndLeadsAFreshInstallToSignIn() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is App)
        // The launcher intent comes from the package manager, so the test also checks which
        // activity the manifest names for launch.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LaunchActivity::class.java.name, launcher.component!!.className)

        val splash = Robolectric.buildActivity(LaunchActivity::class.java, launcher).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        // The launch screen finishes once it has routed.
        assertTrue(splash.isFinishing)
    }

    @Test
    fun anInstallerSiteOpensTheInstallerWhoseLogoutRestartsTheApp() {
        val app = RuntimeEnvironment.getApplication()
        val settings = Injector.instance.settings
        // Installer mode is set before the launch screen is built, because the routing reads it.
        settings.installerMode = true

        val splash = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(InstallerMainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)

        InstallerApp.close()
        assertFalse(settings.installerMode)
        // The restart is started from the application, so it is read from the application's
        // shadow, not the launch screen's.
        assertEquals(LaunchActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}

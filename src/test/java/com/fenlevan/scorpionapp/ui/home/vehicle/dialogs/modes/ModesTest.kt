/*
 * Tests the vehicle modes screen opened from a tray. openModes signs in the given user, clicks the
 * modes button, builds ModesActivity from the started intent and waits until its loading view is
 * hidden. Dates are set through the presenter directly, and hours() gives a Calendar offset from
 * now. Each switch is found inside its mode's cell.
 */
package com.fenlevan.scorpionapp.ui.home.vehicle.dialogs.modes

import com.fenlevan.scorpionapp.Signin.texts
import com.fenlevan.scorpionapp.Signin.waitFor
import com.fenlevan.scorpionapp.SigninStandInTest
import android.view.View
import android.widget.Switch
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.TrayGarage.openTray
import com.fenlevan.scorpionapp.TrayGarage.startScreen
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import com.fenlevan.scorpionapp.TrayGarage.vehicle
import com.fenlevan.scorpionapp.data.common.local.datasources.VehiclesLocalDataSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** In name order: each test leaves its vehicle's modes set on the stand-in. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class ModesTest : SigninStandInTest() {

    private fun openModes(vehicleId: Int, email: String, password: String): ModesActivity {
        val (map, tray) = openTray(vehicleId, email, password)
        tray.findViewById<View>(R.id.modesButton).performClick()
        val intent = shadowOf(map).nextStartedActivity
        val screen = Robolectric.buildActivity(ModesActivity::class.java, intent).setup().get()
        waitFor("the vehicle's modes") { screen.findViewById<View>(R.id.loading).visibility != View.VISIBLE }
        return screen
    }

    /**
     * Each mode row holds a Switch with the shared id cellSwitch, so the lookup goes through the
     * row's own id first.
     */
    private fun ModesActivity.switchOf(id: Int) = findViewById<View>(id).findViewById<Switch>(R.id.cellSwitch)

    /**
     * Calendar.add carries into the next day, so hours(5) late in the evening falls on the
     * following date.
     */
    private fun hours(h: Int) = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, h) }

    @Test
    fun garageThenTransportModeAreSetExclusivelyAndSpeedLoggingAndPrivacyFollow() {
        val screen = openModes(101, "boss@acme.example", "boss-pass")
        // The boss account sees the privacy row; alice's does not, as the next test checks.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.privacyMode).visibility)
        // Dates are set before any switch is turned on, because a mode without dates is refused.
        screen.presenter.selectedStartDate(hours(1))
        screen.presenter.selectedEndDate(hours(5))

        screen.switchOf(R.id.garageMode).performClick()
        waitFor("garage mode") { server.vehicle(101).has("garage_mode_begin") }

        screen.switchOf(R.id.transportMode).performClick()
        waitFor("transport mode") { server.vehicle(101).has("transport_mode_begin") }
        // Turning transport mode on must clear garage mode on the server and uncheck its switch.
        assertFalse(server.vehicle(101).has("garage_mode_begin"))
        assertFalse(screen.switchOf(R.id.garageMode).isChecked)

        screen.switchOf(R.id.zeroSpeed).performClick()
        screen.switchOf(R.id.privacyMode).performClick()
        waitFor("zero-speed logging and privacy") {
            server.vehicle(101).getBoolean("zero_speed_mode_enabled") && server.vehicle(101).getBoolean("privacy_mode_enabled")
        }
    }

    @Test
    fun aModeWithoutItsDatesIsRefusedAndOnlyASuperUserSeesPrivacy() {
        val screen = openModes(101, "alice@acme.example", "alice-pass")
        assertEquals(View.GONE, screen.findViewById<View>(R.id.privacyMode).visibility)
        // optLong gives 0 when the key is absent, so the comparison holds whether or not an
        // earlier test left a transport mode.
        val before = server.vehicle(101).optLong("transport_mode_begin")
        screen.switchOf(R.id.transportMode).performClick()
        waitFor("the date error") { screen.getString(R.string.modes_selected_dates_error) in texts(screen) }
        // The refused switch must spring back off, and the server value must stay as it was.
        assertFalse(screen.switchOf(R.id.transportMode).isChecked)
        assertEquals(before, server.vehicle(101).optLong("transport_mode_begin"))
    }

    @Test
    fun aModeTurnedOnShowsInTheHomeBanner() {
        val screen = openModes(102, "alice@acme.example", "alice-pass")
        val home = startScreen(MenuActivity::class.java).get()
        // The expected text fills _registration with CA24 POO, the vehicle already in garage mode,
        // not the 102 opened here.
        val garageBanner = home.getString(R.string.notification_banner_mode_active_garage).replace("_registration", "CA24 POO")
        waitFor("the banner of the car in garage mode") { garageBanner in texts(home) }

        // hours(0) starts the mode now, so it is active at once.
        screen.presenter.selectedStartDate(hours(0))
        screen.presenter.selectedEndDate(hours(3))
        screen.switchOf(R.id.transportMode).performClick()
        // Once 102 is in transport mode as well, two vehicles are in a mode and the banner
        // switches to the several-vehicles text.
        waitFor("the banner of both vehicles") { home.getString(R.string.notification_banner_mode_active_several) in texts(home) }
    }

    @Test
    fun aVehicleThatCannotBeLoadedEndsTheLoadingWithAMessage() {
        val (map, tray) = openTray(101, "alice@acme.example", "alice-pass")
        VehiclesLocalDataSource.invalidateCache(settings)   // the modes read the vehicle anew
        settings.setToken("expired")   // and the session has lapsed on the server
        tray.findViewById<View>(R.id.modesButton).performClick()
        val screen = Robolectric.buildActivity(ModesActivity::class.java, shadowOf(map).nextStartedActivity).setup().get()
        // The failing load gets a longer wait limit, 5_000, before the loading view must be
        // hidden.
        waitFor("the failure", 5_000) { screen.findViewById<View>(R.id.loading).visibility != View.VISIBLE }
        // The loading must end with the generic login error.
        assertTrue(screen.getString(R.string.login_error_generic) in texts(screen))
    }
}

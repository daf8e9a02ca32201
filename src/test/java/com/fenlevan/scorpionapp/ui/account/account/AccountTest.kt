/*
 * Drives the account settings screen of a signed-in user, opened from the menu, and checks each
 * change against the StubServer's state or the app's stored settings. Saves happen asynchronously,
 * so each test clicks a control and then polls with waitFor until the server's JSON reflects the
 * change. One test removes the server's timezone list while the account screen opens and puts it
 * back in a finally block, so the picker's later request still finds the list.
 */
package com.fenlevan.scorpionapp.ui.account.account

import com.fenlevan.scorpionapp.Signin.waitFor
import com.fenlevan.scorpionapp.SigninStandInTest
import android.content.DialogInterface
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.fenlevan.scorpionapp.CrashGeo
import com.fenlevan.scorpionapp.Driver.follow
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.home
import com.fenlevan.scorpionapp.latestDialog
import com.fenlevan.scorpionapp.openAccount
import com.fenlevan.scorpionapp.openMenu
import com.fenlevan.scorpionapp.signInToMenu
import com.fenlevan.scorpionapp.tapMenu
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.account.selecttimezone.SelectTimezoneActivity
import com.fenlevan.scorpionapp.ui.domain.ConfigRepository
import com.fenlevan.scorpionapp.ui.util.views.search.SearchableListView
import com.google.android.gms.maps.GoogleMap
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the app's icon font loads from the merged assets
class AccountTest : SigninStandInTest() {

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * kind names the state array, users or drivers; single fails if no record, or more than one,
     * has that email.
     */
    private fun stored(kind: String, email: String): JSONObject {
        val list = server.state().getJSONArray(kind)
        return (0 until list.length()).map { list.getJSONObject(it) }.single { it.getString("email") == email }
    }

    @Test
    fun settingsShowTheUserAndSaveUnitsShowSpeedPushAndTheMapType() {
        val menu = signInToMenu("alice@acme.example", "alice-pass")
        var cached = false
        // The callback only flips the flag, and waitFor polls it, so the timezones have arrived
        // before the account screen reads its timezone label.
        ConfigRepository.getTimezones({ cached = true }, null)   // as the launch screen does
        waitFor("the timezones") { cached }
        val account = menu.openAccount()
        assertEquals("(GMT+00:00) London", account.text(R.id.timezone))
        assertEquals("Alice Fleet", account.text(R.id.name))
        assertEquals("alice@acme.example", account.text(R.id.email))
        assertEquals("+447700900011", account.text(R.id.phone))

        val units = account.findViewById<CompoundButton>(R.id.units)
        // For this user the units switch starts checked, and one click is expected to change the
        // stored distance units to kilometers.
        assertEquals(true, units.isChecked)
        units.performClick()
        waitFor("the units saved") { stored("users", "alice@acme.example").getString("distance_units") == "kilometers" }

        account.findViewById<CompoundButton>(R.id.showSpeed).performClick()
        waitFor("show speed saved") { !server.state().getJSONObject("customer").getBoolean("show_map_speed") }

        account.findViewById<CompoundButton>(R.id.pushNotifications).performClick()
        // There is no waitFor here, so the toggle is expected to write the local setting before
        // performClick returns.
        assertEquals(false, Injector.instance.settings.notificationsEnabled())

        account.findViewById<View>(R.id.mapType).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Position 2 of the map type list is the entry labelled satellite, as the assertion after
        // the positive button shows.
        dialog.listView.performItemClick(null, 2, 2)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(menu.getString(R.string.account_maps_satellite), account.text(R.id.selectedMapType))
    }

    @Test
    fun aDriverSavesUnitsThroughTheDriverApi() {
        val account = signInToMenu("dan@acme.example", "dan-pass").openAccount()
        assertEquals("Dan Driver", account.text(R.id.name))
        val units = account.findViewById<CompoundButton>(R.id.units)
        // Setting isChecked fires the switch's checked-change listener as a click would; it is the
        // driver record, not a user record, that is expected to read miles.
        units.isChecked = true
        waitFor("the driver's units saved") { stored("drivers", "dan@acme.example").getString("distance_units") == "miles" }
    }

    @Test
    fun theHomeMapFollowsTheStoredMapType() {
        val menu = openMenu().get()
        waitFor("the home map") { menu.home.map != null }
        // The same GoogleMap object is kept so that it can be checked again after the menu returns
        // to home.
        val map = menu.home.map!!.gMap!!
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.mapType)
        menu.openAccount().findViewById<View>(R.id.mapType).performClick()
        // Only the list item is clicked and no positive button is pressed; the final assertion
        // expects that click alone to reach the home map.
        latestDialog().listView.performItemClick(null, 2, 2)
        menu.tapMenu(R.string.menu_home)
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType)
    }

    @Test
    fun aTimezonePickedAfterTheListFailedToLoadIsSaved() {
        stored("users", "boss@acme.example").put("timezone", "Europe/Paris")
        val menu = signInToMenu("boss@acme.example", "boss-pass")
        // remove returns the removed array, and the finally block puts it back whether or not
        // openAccount throws.
        val zones = server.state().remove("timezones")
        val account = try { menu.openAccount().also { CrashGeo.settle(1000) } } finally { server.state().put("timezones", zones) }
        account.findViewById<View>(R.id.timezone).performClick()
        val picker = follow(menu, SelectTimezoneActivity::class.java)
        val list = picker.findViewById<SearchableListView>(R.id.searchList)
        // 5 is the size of the server's timezone list; the "dub" search then leaves one entry,
        // which is clicked at position 0 and saved as Asia/Dubai.
        waitFor("the server's timezones") { list.adapter?.count == 5 }
        picker.findViewById<EditText>(R.id.search).setText("dub")
        shadowOf(list).performItemClick(0)
        // The menu hosts the account screen, so the picker's result is delivered to the menu, as
        // Android would do once the picker finishes.
        shadowOf(menu).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        waitFor("the timezone saved") { stored("users", "boss@acme.example").getString("timezone") == "Asia/Dubai" }
    }
}

/*
 * Follows the location permission from the menu's home page through a denial and a later grant.
 * openMenu is called without the location grant, and runPermissionScreen builds the activity the
 * menu asked for. That activity's request result is delivered by hand, and menu.over returns
 * control to the menu. After a denial, the home page must show the permission prompt and hold no
 * map. After its button leads to a grant, the map must turn on its my-location layer and the
 * prompt must go away.
 */
package com.fenlevan.scorpionapp.ui.map

import com.fenlevan.scorpionapp.Signin.waitFor
import com.fenlevan.scorpionapp.SigninStandInTest
import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.home
import com.fenlevan.scorpionapp.openMenu
import com.fenlevan.scorpionapp.over
import com.fenlevan.scorpionapp.runPermissionScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationTest : SigninStandInTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun aDenialShowsThePermissionPromptWhoseButtonAsksAgain() {
        val menu = openMenu(grantLocation = false)
        val home = menu.get().home
        val ask = runPermissionScreen(menu.get())
        // Exactly one permission, fine location, is requested.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(ask.get()).lastRequestedPermission.requestedPermissions.single())
        // No system dialog is shown under Robolectric, so the answer is passed to the activity
        // directly, with the request code the app used.
        ask.get().onRequestPermissionsResult(LocationPermissionChecker.MY_PERMISSIONS_REQUEST_LOCATION,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(ask.get().isFinishing)
        // Hands control back to the menu once the permission screen has finished.
        menu.over(ask)
        assertEquals(View.VISIBLE, home.requireView().findViewById<View>(R.id.needLocationPermission).visibility)
        assertNull(home.map)   // the map is handed over only once location is allowed
        home.requireView().findViewById<View>(R.id.locationButton).performClick()   // nothing to zoom to yet

        home.requireView().findViewById<View>(R.id.givePermissions).performClick()
        val again = runPermissionScreen(menu.get())
        // The shadow application is given the permission too, so later permission checks agree
        // with the result reported below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        again.get().onRequestPermissionsResult(LocationPermissionChecker.MY_PERMISSIONS_REQUEST_LOCATION,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        menu.over(again)
        // The map is handed over asynchronously, so the test waits until its location layer is on.
        waitFor("the map") { home.map?.gMap?.isMyLocationEnabled == true }
        assertFalse(home.requireView().findViewById<View>(R.id.needLocationPermission).visibility == View.VISIBLE)
    }
}

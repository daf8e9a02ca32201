/*
 * Signs in to the menu, taps its SOS item and checks that the SOS fragment it shows loads the
 * bundled sos.html page into its web view.
 */
package com.fenlevan.scorpionapp.ui.sos

import com.fenlevan.scorpionapp.SigninStandInTest
import android.webkit.WebView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.signInToMenu
import com.fenlevan.scorpionapp.tapMenu
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the app's icon font loads from the merged assets
class SOSTest : SigninStandInTest() {

    @Test
    fun theMenusSOSItemShowsTheSOSPage() {
        val menu = signInToMenu("alice@acme.example", "alice-pass")
        menu.tapMenu(R.string.menu_sos)
        // single() fails the test if the tap added no SOS fragment or more than one.
        val sos = menu.supportFragmentManager.fragments.filterIsInstance<SOSFragment>().single()
        // Robolectric's WebView shadow records the last loaded URL, so the asset path can be
        // checked without rendering the page.
        assertEquals("file:///android_asset/sos.html", shadowOf(sos.requireView().findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }
}

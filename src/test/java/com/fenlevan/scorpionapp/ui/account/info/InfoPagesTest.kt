/*
 * Checks which bundled HTML asset each informational screen loads into its WebView, and that each
 * of these assets exists. Terms and privacy are opened by clicking account rows and following the
 * activity the menu starts. The two crash pages are built directly with a type extra, and the
 * crash detection screen is checked only for its title. Loads are read from Robolectric's record
 * of the last loaded URL.
 */
package com.fenlevan.scorpionapp.ui.account.info

import com.fenlevan.scorpionapp.Signin.texts
import com.fenlevan.scorpionapp.SigninStandInTest
import android.content.Intent
import android.view.View
import android.webkit.WebView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.Driver.follow
import com.fenlevan.scorpionapp.openAccount
import com.fenlevan.scorpionapp.signInToMenu
import com.fenlevan.scorpionapp.ui.account.crashinfo.CrashDetectionInfoActivity
import com.fenlevan.scorpionapp.ui.account.privacy.PrivacyPolicyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the app's icon font loads from the merged assets
class InfoPagesTest : SigninStandInTest() {

    /**
     * lastLoadedUrl holds the URL most recently passed to loadUrl, or null if the page loaded
     * nothing.
     */
    private fun WebView.page() = shadowOf(this).lastLoadedUrl

    /**
     * Strips the file URL prefix to get an asset path; open throws if the file is missing, and a
     * first read of -1 means the file is empty, so either case fails the check.
     */
    private fun assetExists(url: String) =
        RuntimeEnvironment.getApplication().assets.open(url.removePrefix("file:///android_asset/")).use { it.read() } != -1

    @Test
    fun termsPrivacyAndTheCrashPagesShowTheirAssets() {
        val menu = signInToMenu("alice@acme.example", "alice-pass")
        val account = menu.openAccount()

        account.findViewById<View>(R.id.terms).performClick()
        val terms = follow(menu, InfoActivity::class.java).findViewById<WebView>(R.id.webview).page()
        assertEquals("file:///android_asset/tos.html", terms)

        account.findViewById<View>(R.id.privacy).performClick()
        val privacy = follow(menu, PrivacyPolicyActivity::class.java)
        assertEquals("file:///android_asset/privacy_policy.html", privacy.findViewById<WebView>(R.id.webview).page())
        // When the privacy page is opened from the account screen, its agree and disagree buttons
        // are expected to be hidden.
        assertFalse(privacy.findViewById<View>(R.id.buttons).isShown)

        // The crash pages' entries sit in the crash settings, hidden in this brand: opened as
        // those entries open them.
        val pages = listOf("crash_faq", "crash_tos").map { type ->
            Robolectric.buildActivity(InfoActivity::class.java, Intent(menu, InfoActivity::class.java).putExtra("type", type))
                .setup().get().findViewById<WebView>(R.id.webview).page()
        }
        assertEquals(listOf("file:///android_asset/realsafe_faq.html", "file:///android_asset/realsafe_tos.html"), pages)
        (pages + terms + "file:///android_asset/privacy_policy.html").forEach { assertTrue(it, assetExists(it)) }

        val crashInfo = Robolectric.buildActivity(CrashDetectionInfoActivity::class.java).setup().get()
        assertTrue(texts(crashInfo).contains(crashInfo.getString(R.string.crash_detection_info_screen_title)))
    }
}

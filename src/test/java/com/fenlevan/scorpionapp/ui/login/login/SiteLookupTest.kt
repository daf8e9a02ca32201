/*
 * Covers the e-mail step of sign-in, where the entered address is looked up on the sign-in host
 * and the answer decides what comes next. When there is one site, it is picked at once and the
 * password fragment is shown. When there are several, they appear as cards, and nothing is stored
 * until one is tapped. When there are none, the e-mail fragment stays with an error. A site of
 * another brand opens a dialog offering that brand's app in the store. Each outcome is checked
 * through the shared settings, which hold the site name, host, id, logo address and mode flags.
 */
package com.fenlevan.scorpionapp.ui.login.login

import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.Signin
import com.fenlevan.scorpionapp.SigninStandInTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** Issue 6, job 1: the e-mail step looks up the user's sites on the sign-in host. */
@RunWith(RobolectricTestRunner::class)
class SiteLookupTest : SigninStandInTest() {

    @Test
    fun aSingleSiteIsPickedAtOnceAndStoresItsHostModeAndLogo() {
        val login = Signin.openLogin()
        Signin.enterEmail(login, "alice@acme.example")

        assertTrue(Signin.shown(login, R.id.passwordFragment))
        assertFalse(Signin.spinning(login))
        // Every field of the single site is copied into settings, and neither driver nor installer
        // mode is set for it.
        assertEquals("Acme Fleet", settings.site)
        assertEquals("api2.fleet.tracking.example", settings.getBaseUrl())
        assertEquals("acme-fleet", settings.ratsId)
        assertEquals("https://v2.sso.tracking.example/logos/acme-fleet.png", settings.logoUrl)
        assertFalse(settings.isDriverMode || settings.installerMode)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the logos are decoded for real
    fun severalSitesAreShownAsCardsAndTheChosenOneIsStored() {
        val login = Signin.openLogin()
        Signin.enterEmail(login, "boss@acme.example")

        // Two sites come back for this address, so the third card stays hidden.
        assertEquals(listOf(true, true, false),
            listOf(R.id.site1Card, R.id.site2Card, R.id.site3Card).map { login.findViewById<View>(it).isShown })
        // each card shows its own site's logo
        fun logo(id: Int) = (login.findViewById<ImageView>(id).drawable as? BitmapDrawable)?.bitmap?.getPixel(0, 0)
        // The logos load asynchronously; comparing the first pixel of each decoded bitmap shows
        // that each card got its own image rather than one image shown twice.
        Signin.waitFor("the logos") { logo(R.id.site1Image) != null && logo(R.id.site2Image) != null }
        assertNotEquals(logo(R.id.site1Image), logo(R.id.site2Image))
        // Nothing is stored while the user still has to choose.
        assertNull(settings.site)

        Signin.tap(login, R.id.site2Card)
        assertTrue(Signin.shown(login, R.id.passwordFragment))
        assertEquals("Acme Installers", settings.site)
        // The chosen site's installer flag is stored along with its name.
        assertTrue(settings.installerMode)
    }

    @Test
    fun anUnknownEmailShowsThatNoSitesWereFound() {
        val login = Signin.openLogin()
        // Typed and tapped by hand rather than through enterEmail, because this lookup never
        // reaches the password step.
        Signin.type(login, R.id.email, "nobody@acme.example")
        Signin.tap(login, R.id.checkAccounts)
        val error = login.getString(R.string.login_error_no_sites_found)
        Signin.waitFor("the error") { error in Signin.texts(login) }

        assertTrue(Signin.shown(login, R.id.emailFragment))
        assertFalse(Signin.spinning(login))
        assertNull(settings.site)
    }

    @Test
    fun aSiteOfAnotherBrandOffersThatBrandsAppInTheStore() {
        val login = Signin.openLogin()
        Signin.type(login, R.id.email, "olga@stoptrack.example")
        Signin.tap(login, R.id.checkAccounts)
        // The dialog is opened from the lookup's answer, so the test polls for it.
        Signin.waitFor("the store dialog") { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog

        // The title string holds the placeholder _brand, which the app replaces with the brand's
        // name.
        assertEquals(login.getString(R.string.store_redirect_title).replace("_brand", "Stoptrack"),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertFalse(Signin.spinning(login))
        assertNull(settings.site)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs the work the click posted, so the store intent has been
        // started before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("market://details?id=com.melratec.scorpionapp.stoptrack", shadowOf(login).nextStartedActivity.dataString)
    }
}

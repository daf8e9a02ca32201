/*
 * Checks the crash-detection landing screen when the licence is not paid. The test signs in, opens
 * CrashDetectionFragment in the menu and waits for the ENABLE state. Tapping ENABLE must then show
 * a new dialog with the verify text while the BEGIN container stays hidden. The dialog's positive
 * button must start a VIEW intent for the subscription page.
 */
package com.fenlevan.scorpionapp.ui.crashdetection.landing

import com.fenlevan.scorpionapp.Signin
import com.fenlevan.scorpionapp.SigninStandInTest
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.fenlevan.scorpionapp.CrashGeo
import com.fenlevan.scorpionapp.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CrashDetectionTest : SigninStandInTest() {

    @Test
    fun withoutAPaidLicenceEnableOffersTheSubscription() {
        Signin.signIn()
        val (menu, fragment) = CrashGeo.openInMenu(CrashDetectionFragment::class.java)
        val root = fragment.requireView()
        Signin.waitFor("the ENABLE state") { root.findViewById<View>(R.id.enableContainer).visibility == View.VISIBLE }
        // Remembered so the wait below can tell a newly shown dialog apart from any dialog left
        // from earlier screens.
        val before = ShadowDialog.getLatestDialog()

        root.findViewById<View>(R.id.enable).performClick()
        Signin.waitFor("the subscription dialog") { ShadowDialog.getLatestDialog().let { it != null && it !== before } }
        // The cast fails unless the new dialog is an AppCompat AlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(menu.getString(R.string.crash_detection_verify_text),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // While the subscription prompt is up, BEGIN must not be offered.
        assertEquals(View.GONE, root.findViewById<View>(R.id.beginContainer).visibility)

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Picks the first intent the menu started whose action is VIEW; the positive button is
        // expected to have started it.
        val browse = CrashGeo.started(menu) { it.action == Intent.ACTION_VIEW }
        assertEquals("https://portal.example/customer/subscription/realsafe", browse.dataString)
    }
}

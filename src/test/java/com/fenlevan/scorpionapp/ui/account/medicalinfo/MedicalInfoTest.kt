/*
 * Walks the medical information form of a signed-in user through its refusals and then a
 * successful save, reading the error messages from the screen's visible texts. Submit is refused
 * first because the terms are not accepted, then because the phone is unverified. The phone is
 * verified through the StubServer, which records the SMS code so the test can type it. After
 * submit, the saved data is read from the RST manager's settings, and a second instance of the
 * screen must load it back.
 */
package com.fenlevan.scorpionapp.ui.account.medicalinfo

import com.fenlevan.scorpionapp.Signin
import com.fenlevan.scorpionapp.SigninStandInTest
import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.dallarix.realsafetechnology.RSTBloodType
import com.dallarix.realsafetechnology.RSTDiabeticType
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.account.medicalinfo.views.BloodTypeView
import com.fenlevan.scorpionapp.ui.account.medicalinfo.views.DiabeticView
import com.hbb20.CountryCodePicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MedicalInfoTest : SigninStandInTest() {

    @Test
    fun refusedUntilTermsAndAVerifiedPhoneThenSavedAndReadBack() {
        Signin.signIn()
        val screen = Robolectric.buildActivity(MedicalInfoActivity::class.java).setup().get()
        // Local helper so each lookup names only the view type and id; it always reads the first
        // screen, not the second instance built at the end.
        fun <T : View> v(id: Int) = screen.findViewById<T>(id)
        v<EditText>(R.id.medication).setText("insulin")
        v<EditText>(R.id.allergies).setText("nuts")
        v<BloodTypeView>(R.id.bloodType).selected = RSTBloodType.abMinus
        v<DiabeticView>(R.id.diabetic).selected = RSTDiabeticType.typeOne

        v<View>(R.id.submit).performClick()
        Signin.waitFor("the terms error") { "Please accept the terms and conditions" in Signin.texts(screen) }
        v<CheckBox>(R.id.tosCheckbox).isChecked = true
        v<View>(R.id.submit).performClick()
        Signin.waitFor("the verification error") { "The verification code is wrong" in Signin.texts(screen) }
        assertFalse(screen.isFinishing)

        // Ofcom's drama numbers are no real mobiles: refused before any SMS
        v<CountryCodePicker>(R.id.countryPicker).setCountryForPhoneCode(44)
        v<EditText>(R.id.phone).setText("7700900011")
        v<View>(R.id.sendCode).performClick()
        Signin.waitFor("the number error") { screen.getString(R.string.vehicle_details_ewm_error_number) in Signin.texts(screen) }
        // A null code shows the server was never asked to send an SMS to the refused number.
        assertNull(server.smsCode("+447700900011"))

        v<EditText>(R.id.phone).setText("7400123456")
        v<View>(R.id.sendCode).performClick()
        Signin.waitFor("the SMS") { server.smsCode("+447400123456") != null }
        // The code typed is the exact code the server recorded for that number.
        v<EditText>(R.id.code).setText(server.smsCode("+447400123456"))
        v<View>(R.id.verify).performClick()
        Signin.waitFor("the phone verified") { v<View>(R.id.verifiedText).visibility == View.VISIBLE }

        v<View>(R.id.submit).performClick()
        // There is no waitFor before this, so submitting is expected to finish the screen within
        // the click.
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val saved = Injector.instance.rstManager!!.settings.getMedicalData()!!
        // The first and last names are never typed into the form, so they are expected to come
        // from the signed-in account.
        assertEquals(listOf("+447400123456", "Alice", "Fleet", "insulin", "nuts"),
            listOf(saved.phoneNumber, saved.firstName, saved.lastName, saved.medications, saved.allergies))

        val again = Robolectric.buildActivity(MedicalInfoActivity::class.java).setup().get()
        assertEquals(RSTBloodType.abMinus, again.findViewById<BloodTypeView>(R.id.bloodType).selected)
        assertEquals(RSTDiabeticType.typeOne, again.findViewById<DiabeticView>(R.id.diabetic).selected)
        assertEquals("insulin", again.findViewById<EditText>(R.id.medication).text.toString())
        assertTrue(again.findViewById<CheckBox>(R.id.tosCheckbox).isChecked)
    }
}

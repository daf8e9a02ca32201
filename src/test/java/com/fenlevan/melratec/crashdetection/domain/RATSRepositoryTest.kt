/*
 * Tests the crash-detection manager that sign-in leaves in Injector. An account without a
 * subscription gets NO_SUBSCRIPTION from isReady, and startMonitoring then reports false. An SMS
 * code verifies only when it is checked against the phone it was sent to. Results come back
 * through callbacks, so each step polls with Signin.waitFor until its result is set, then asserts.
 */
package com.fenlevan.melratec.crashdetection.domain

import com.fenlevan.scorpionapp.Signin
import com.fenlevan.scorpionapp.SigninStandInTest
import com.fenlevan.melratec.crashdetection.RSTReadyResults
import com.fenlevan.scorpionapp.CrashGeo
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The payments service through the manager that sign-in sets up. */
@RunWith(RobolectricTestRunner::class)
class RATSRepositoryTest : SigninStandInTest() {

    @Test
    fun anUnpaidAccountGetsNoLicenceAndTheEngineRefusesToStart() {
        Signin.signIn()
        val manager = Injector.instance.rstManager!!
        assertEquals(11, manager.userId)

        var ready: RSTReadyResults? = null
        manager.crashDetection.isReady { ready = it }
        // isReady answers through its callback, so asserting straight after the call could still
        // see null.
        Signin.waitFor("the licence") { ready != null }
        assertEquals(RSTReadyResults.NO_SUBSCRIPTION, ready)

        manager.crashDetection.rstConfiguration.numberOfAlertRetries = 1
        // Gives bindService a binder for the RSTService component, so startMonitoring has a
        // service to connect to.
        CrashGeo.hostCrashService()
        var started: Boolean? = null
        manager.crashDetection.startMonitoring(Robolectric.buildActivity(MenuActivity::class.java).setup().get()) { started = it }
        Signin.waitFor("the engine's licence check", 30_000) { started != null }
        assertEquals(false, started)
    }

    @Test
    fun aPhoneIsVerifiedOnlyWithTheCodeTextedToIt() {
        Signin.signIn()
        val manager = Injector.instance.rstManager!!
        val phone = "+447700900011"
        manager.sendSMSVerification(phone)
        Signin.waitFor("the SMS") { server.smsCode(phone) != null }

        val results = mutableListOf<Boolean>()
        // Each verifyCode call adds exactly one result, and each wait lets it arrive before the
        // next call. That keeps the list in call order: wrong code, right code for another phone,
        // right code for its own phone.
        manager.verifyCode("wrong", phone, { results.add(true) }, { results.add(false) })
        Signin.waitFor("the wrong code's answer") { results.size == 1 }
        // The code sent to phone, checked against a different number, must be refused.
        manager.verifyCode(server.smsCode(phone)!!, "+447700900099", { results.add(true) }, { results.add(false) })
        Signin.waitFor("another phone's answer") { results.size == 2 }
        manager.verifyCode(server.smsCode(phone)!!, phone, { results.add(true) }, { results.add(false) })
        Signin.waitFor("the right code's answer") { results.size == 3 }
        assertEquals(listOf(false, false, true), results)
    }
}

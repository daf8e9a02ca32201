package com.fenlevan.melratec.crashdetection

import android.content.ComponentName
import android.os.Handler
import android.os.Looper
import android.os.Messenger
import androidx.appcompat.app.AppCompatActivity
import com.dallarix.realsafetechnology.RSTBloodType
import com.dallarix.realsafetechnology.RSTDiabeticType
import com.dallarix.realsafetechnology.RSTMedicalData
import com.fenlevan.melratec.crashdetection.domain.RATSCredentials
import com.fenlevan.melratec.crashdetection.models.VerificationInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Nothing answers on payments.example or r1..r3.service.example here (stubs/hosts). */
@RunWith(RobolectricTestRunner::class)
class RSTManagerTest {
    /** The app's secure storage, in memory. */
    class MemoryStorage : RSTSecureStorageProvider {
        private val strings = HashMap<String, String?>()
        override fun setString(key: String, value: String?) { strings[key] = value }
        override fun getString(key: String, defaultValue: String?) = strings[key] ?: defaultValue
    }

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val storage = MemoryStorage()
    private val manager = RSTManager(
        activity, debug = true, brand = "TRAKKING", userId = 7,
        ratsCredentials = RATSCredentials("https://payments.example/", "payments-token", "package-id"),
        securedStorageProvider = storage,
        notificationOptions = RSTNotificationsOptions("crash", "Crash detection", "Help in _seconds s", "A crash")
    )

    @Test
    fun settingsKeepMedicalDataAndVerificationInfoInTheStorage() {
        manager.settings.setMedicalData(RSTMedicalData().apply {
            phoneNumber = "+447700900123"
            allergies = "nuts"
            medications = "insulin"
            other = "glasses"
            bloodType = RSTBloodType.abMinus
            diabetic = RSTDiabeticType.typeOne
        })
        manager.settings.setVerificationInfo(VerificationInfo(true, "+44", "7700900123"))

        val stored = RSTSettingsManager(storage)
        val data = stored.getMedicalData()!!
        assertEquals(listOf("+447700900123", "nuts", "insulin", "glasses"),
            listOf(data.phoneNumber, data.allergies, data.medications, data.other))
        assertEquals(RSTBloodType.abMinus, data.bloodType)
        assertEquals(RSTDiabeticType.typeOne, data.diabetic)
        val verification = stored.getVerificationInfo()!!
        assertTrue(verification.verified)
        assertEquals("+447700900123", verification.fullPhone())

        manager.clearData()
        assertNull(stored.getMedicalData())
        assertNull(stored.getVerificationInfo())
    }

    @Test
    fun withoutALicenceCrashDetectionIsNotReadyAndDoesNotStart() {
        val crashDetection = manager.crashDetection
        crashDetection.rstConfiguration.numberOfAlertRetries = 1
        var ready: RSTReadyResults? = null
        crashDetection.isReady { ready = it }
        waitFor { ready != null }
        assertEquals(RSTReadyResults.NO_SUBSCRIPTION, ready)

        val application = shadowOf(activity.application)
        application.setComponentNameAndServiceForBindService(
            ComponentName(activity, "com.fenlevan.melratec.crashdetection.RSTService"),
            Messenger(Handler(Looper.getMainLooper())).binder)
        var started: Boolean? = null
        crashDetection.startMonitoring(activity) { started = it }
        waitFor { started != null }
        assertEquals(false, started)
        assertEquals("com.fenlevan.melratec.crashdetection.RSTService",
            application.nextStartedService.component!!.className)

        crashDetection.stopMonitoring()
        assertEquals(1, application.unboundServiceConnections.size)
    }

    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}

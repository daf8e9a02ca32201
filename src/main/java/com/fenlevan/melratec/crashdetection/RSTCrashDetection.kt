/*
 * Wraps the crash-detection library: the constructor fills a shared configuration with handlers
 * that pass user-guard countdown events to caller-set listeners on the UI thread, supply stored
 * medical data, and pick testing or live mode from the manager's debug flag. isReady fetches a
 * token for the current user and sorts the outcome into a readiness result. startMonitoring starts
 * and binds the service, builds the library object and activates it with that token, so isReady
 * has to run first or activation gets a null token. Listeners live in fields, so they are set
 * before monitoring starts in order to receive events.
 */
package com.fenlevan.melratec.crashdetection

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.dallarix.realsafetechnology.RSTActivationState
import com.dallarix.realsafetechnology.RSTConfiguration
import com.dallarix.realsafetechnology.RSTEmergencyAlertDelegate
import com.dallarix.realsafetechnology.RSTLoggerDelegate
import com.dallarix.realsafetechnology.RSTMedicalData
import com.dallarix.realsafetechnology.RSTMedicalInformationSource
import com.dallarix.realsafetechnology.RSTMode
import com.dallarix.realsafetechnology.RSTStateObserverDelegate
import com.dallarix.realsafetechnology.RSTTests
import com.dallarix.realsafetechnology.RSTUserGuard
import com.dallarix.realsafetechnology.RSTUserGuardDelegate
import com.dallarix.realsafetechnology.RealsafeTechnology
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class RSTCrashDetection {
    /**
     * Created only in startMonitoring; until then the safe calls in stopMonitoring and
     * resetCountdown skip the library.
     */
    private var rst: RealsafeTechnology? = null
    val rstConfiguration = RSTConfiguration()
    private var onEmergencyListener: (() -> Unit)? = null
    private var onCountDownListener: ((Int) -> Unit)? = null
    private var onCountDownEnd: (() -> Unit)? = null
    /**
     * Set to false when the guard activates and to true when it ends, so it tracks whether the
     * latest countdown has run out.
     */
    var countdownFinished = false

    /**
     * Filled by isReady from the repository response and passed to activate in startMonitoring.
     */
    var token: String? = null

    /**
     * Reads RSTManager.instance, which works because RSTManager assigns instance before it
     * constructs this class.
     */
    init {
        // The library reports a guard state plus a remaining count, and the count is used only in
        // the waiting state.
        rstConfiguration.userGuard = RSTUserGuardDelegate { _, guard: RSTUserGuard, remaining: Int ->
            doAsync {
                // Moving to the UI thread means the listeners and the service messenger always run
                // on the main thread, whichever thread the library calls back on.
                uiThread {
                    when (guard) {
                        RSTUserGuard.activated -> {
                            countdownFinished = false
                            // Activation starts the service messenger, and resetCountdown is what
                            // stops it again.
                            RSTManager.instance.serviceMessenger.start()
                            onEmergencyListener?.invoke()
                        }

                        RSTUserGuard.end -> {
                            countdownFinished = true
                            onCountDownEnd?.invoke()
                        }

                        RSTUserGuard.waiting -> {
                            onCountDownListener?.invoke(remaining)
                        }
                    }
                }
            }
        }

        rstConfiguration.medicalDataSource = RSTMedicalInformationSource {
            // Falls back to an empty RSTMedicalData when nothing is stored, so the source never
            // returns null.
            RSTManager.instance.settings.getMedicalData() ?: RSTMedicalData()
        }

        rstConfiguration.emergencyAlert = RSTEmergencyAlertDelegate { _, _, _ ->
        }

        rstConfiguration.logger = RSTLoggerDelegate { _, _ ->
        }

        rstConfiguration.stateObserver = RSTStateObserverDelegate { _, _ ->
        }

        // The mode is chosen once, when this object is built from the manager's debug value.
        rstConfiguration.mode = if (RSTManager.instance.debug)
            RSTMode.testing
            else
                RSTMode.live
    }

    /**
     * A null token or a failed request gives NO_SUBSCRIPTION. A token with no stored medical data
     * gives NO_MEDICAL_DATA, and a token with data gives SUCCESS.
     */
    fun isReady(onResult: (RSTReadyResults) -> Unit) {
        RSTManager.instance.ratsRepository.getToken(RSTManager.instance.userId, { tokenResponse ->
            token = tokenResponse
            if (token == null) {
                onResult(RSTReadyResults.NO_SUBSCRIPTION)
            } else {
                val medicalData = RSTManager.instance.settings.getMedicalData()

                val result = if (medicalData == null) RSTReadyResults.NO_MEDICAL_DATA
                else RSTReadyResults.SUCCESS

                onResult(result)
            }
        }, {
            onResult(RSTReadyResults.NO_SUBSCRIPTION)
        })
    }

    fun startMonitoring(activity: AppCompatActivity, onResult: (Boolean) -> Unit) {
        activity.startService(Intent(activity, RSTService::class.java))
        RSTManager.instance.serviceMessenger.bindToService()

        rst = RealsafeTechnology(activity, rstConfiguration)

        // The permission request is asynchronous, so activation below goes ahead without waiting
        // for the user's answer.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 99)
        }
        rst!!.activate(token) {
            // onResult(true) only for authorized, after monitoring starts. Unauthorized, invalid
            // medical data and error give false, and any other state gives no callback.
            when(it) {
                RSTActivationState.authorized -> {
                    rst?.startMonitoring()
                    onResult(true)

                    RSTManager.instance.debug
                }

                RSTActivationState.unauthorized -> {
                    onResult(false)
                }

                RSTActivationState.invalidMedicalData -> {
                    onResult(false)
                }

                RSTActivationState.error -> {
                    onResult(false)
                }

                else -> {}
            }
        }
    }

    private fun sendCrashTests() {
        RSTTests.sendCrashAlertTest(rst)
        RSTTests.userGuardTest(rst, 5)
    }

    fun stopMonitoring() {
        RSTManager.instance.serviceMessenger.unbindFromService()
        rst?.stopMonitoring()
    }

    fun resetCountdown() {
        // Stops the messenger that the activated guard state started, then resets the library
        // countdown.
        RSTManager.instance.serviceMessenger.stop()
        rst?.reset()
    }

    fun setOnEmergencyListener(listener: (() -> Unit)?) {
        // Replaces any earlier listener, and null removes it.
        onEmergencyListener = listener
    }

    fun setOnCountDownListener(listener: (Int) -> Unit) {
        onCountDownListener = listener
    }

    fun setOnCountDownEnd(listener: () -> Unit) {
        onCountDownEnd = listener
    }

}

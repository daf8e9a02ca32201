/*
 * Drives a crash-detection screen through three states: ENABLE, BEGIN and END. On construction it
 * asks crashDetection whether it is ready and shows BEGIN or ENABLE from the result.
 * enableCrashDetection sends a user with no medical data or no subscription to other screens.
 * beginCrashDetection shows END before monitoring confirms, and falls back to ENABLE if monitoring
 * fails. A crash reported while the view is in the background is kept in a flag and opened on the
 * next onResume.
 */
package com.fenlevan.scorpionapp.ui.crashdetection.landing

import android.util.Log

import com.fenlevan.scorpionapp.ui.util.Analytics
import com.fenlevan.scorpionapp.ui.util.JLog
import com.fenlevan.melratec.crashdetection.RSTCrashDetection
import com.fenlevan.melratec.crashdetection.RSTReadyResults

class CrashDetectionPresenter(
    private val view: CrashDetectionContract.View,
    private val crashDetection: RSTCrashDetection
) : CrashDetectionContract.Presenter {

    /**
     * Set by emergencyFired when the view is in the background, then read and cleared by onResume,
     * so the deferred crash screen opens once when the user returns.
     */
    private var crashWhileInBackground = false

    init {
        view.initContainers()
        crashDetection.isReady {
            Log.e("ERROR", "Ready $it")
            // Any result other than SUCCESS, including NO_MEDICAL_DATA or NO_SUBSCRIPTION, lands
            // on ENABLE so the user can retry through enableCrashDetection.
            if (it == RSTReadyResults.SUCCESS) {
                view.showState(CrashDetectionContract.States.BEGIN)
            } else {
                view.showState(CrashDetectionContract.States.ENABLE)
            }
        }
    }

    override fun enableCrashDetection() {
        crashDetection.isReady {
            when (it) {
                RSTReadyResults.SUCCESS -> view.showState(CrashDetectionContract.States.BEGIN)
                RSTReadyResults.NO_MEDICAL_DATA -> view.openMedicalInfo()
                RSTReadyResults.NO_SUBSCRIPTION -> view.openVerify()
                else -> {}
            }
        }
    }

    override fun onResume() {
        if (crashWhileInBackground) {
            // Cleared before opening, so a later resume does not open the crash screen again.
            crashWhileInBackground = false
            view.openCrash()
        } else {
            // Restore the monitoring notification while monitoring is active
            if (view.currentState() == CrashDetectionContract.States.END) {
                view.showNotification(true)
            }
        }
    }

    override fun emergencyFired() {
        // In the foreground the flag ends false and the crash screen opens at once; only this path
        // logs the crash to Analytics, not the deferred one in onResume.
        crashWhileInBackground = view.isOnBackground()
        if (!view.isOnBackground()) {
            Analytics.getInstance().logCrashDetected()
            view.openCrash()
        }
    }

    override fun medicalInfoAdded() {
        view.showState(CrashDetectionContract.States.BEGIN)
    }

    override fun beginCrashDetection() {
        // With notifications disabled nothing changes and monitoring is not started.
        if (!view.checkNotificationsEnabled()) return
        view.showMenuButton(false)
        // END is shown before the start result arrives; on failure the callback restores the menu
        // button and the ENABLE state.
        view.showState(CrashDetectionContract.States.END)
        view.startMonitoring {
            if (!it) {
                view.showSubscriptionExpiredError()
                view.showMenuButton(true)
                view.showState(CrashDetectionContract.States.ENABLE)
            } else {
                JLog.e("CRASH MONITORING STARTED")
                Analytics.getInstance().logCrashDetectionStarted()
                view.showNotification(true)
            }
        }
    }

    override fun endCrashDetection() {
        view.showMenuButton(true)
        view.showState(CrashDetectionContract.States.BEGIN)
        crashDetection.stopMonitoring()
        view.showNotification(false)
    }

}

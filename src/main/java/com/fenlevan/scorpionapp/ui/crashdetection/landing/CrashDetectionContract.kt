/*
 * Defines the contract between the crash-detection landing screen and its presenter: the presenter
 * takes lifecycle and button events, and the view carries out the screen changes, navigation and
 * notifications it asks for.
 */
package com.fenlevan.scorpionapp.ui.crashdetection.landing

interface CrashDetectionContract {

    interface Presenter {
        fun onResume()
        fun enableCrashDetection()
        fun beginCrashDetection()
        fun endCrashDetection()
        fun emergencyFired()
        fun medicalInfoAdded()
    }

    interface View {
        fun initContainers()
        fun showState(state: States)
        fun currentState(): States
        fun showMenuButton(option: Boolean)
        fun openVerify()
        fun openMedicalInfo()
        fun startMonitoring(onResult: (success: Boolean) -> Unit)
        fun openCrash()
        fun isOnBackground(): Boolean
        fun showSubscriptionExpiredError()
        fun showNotification(option: Boolean)
        fun checkNotificationsEnabled(): Boolean
    }

    /**
     * The three screen states; the view shows one container for each.
     */
    enum class States {
        ENABLE, BEGIN, END
    }

}

/*
 * Sends events to Firebase Analytics and to Crashlytics and Answers through Fabric, all from one
 * shared instance. Events that carry a userId take it from the driver in driver mode and from the
 * stored user otherwise, and read both through the Injector's settings. Screen views and keys are
 * sent only after Fabric has been initialized, so initialize should run first.
 */
package com.fenlevan.scorpionapp.ui.util

import android.content.Context
import android.os.Bundle
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.ContentViewEvent
import com.google.firebase.analytics.FirebaseAnalytics
import com.fenlevan.scorpionapp.data.interfaces.AccountHolder
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.Injector
import io.fabric.sdk.android.Fabric
import io.fabric.sdk.android.services.network.HttpRequest

class Analytics {

    /**
     * Chooses the driver or the user by isDriverMode and converts that account's id to text.
     */
    private fun getUserId(): String {

        val accountId = if (Injector.getInstance().settings.isDriverMode) {
            (Injector.getInstance().settings.driver as AccountHolder).id
        } else {
            (Injector.getInstance().settings.user as AccountHolder).id
        }
        return accountId.toString()
    }


    companion object {
        /**
         * Created eagerly with the companion object and shared by every caller.
         */
        val instance = Analytics()

        /** The same instance under the Java-style name callers use. */
        @JvmName("instanceAccessor")
        fun getInstance() = instance
    }

    /**
     * If Fabric setup throws an HttpRequestException, the exception is reported to Crashlytics
     * instead of being thrown to the caller.
     */
    fun initialize(context: Context) {
        try {
            Fabric.with(context, Crashlytics(), Answers())
        } catch (e: HttpRequest.HttpRequestException) {
            Crashlytics.logException(e)
        }
    }

    fun login() {
        val mFirebaseAnalytics = App.getInstance().firebaseAnalytics
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.METHOD, "email")
        bundle.putString("userId", getUserId())
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle)
    }

    /**
     * Does nothing until Fabric is initialized.
     */
    fun screen(name: String) {
        if (Fabric.isInitialized()) {
            Answers.getInstance().logContentView(ContentViewEvent().putContentName(name))
        }
    }

    fun setKey(name: String, value: String) {
        if (Fabric.isInitialized()) {
            Crashlytics.setString(name, value)
        }
    }

    fun recordError(error: String) {
        Crashlytics.logException(Exception(error))
    }

    /**
     * Logs a custom Firebase event carrying the current account id, in the same way as
     * logCrashDetected.
     */
    fun logCrashDetectionStarted() {
        val mFirebaseAnalytics = App.getInstance().firebaseAnalytics
        val bundle = Bundle()
        bundle.putString("userId", getUserId())
        mFirebaseAnalytics.logEvent("crash_detection_started", bundle)
    }

    fun logCrashDetected() {
        val mFirebaseAnalytics = App.getInstance().firebaseAnalytics
        val bundle = Bundle()
        bundle.putString("userId", getUserId())
        mFirebaseAnalytics.logEvent("crash_detected", bundle)
    }

}

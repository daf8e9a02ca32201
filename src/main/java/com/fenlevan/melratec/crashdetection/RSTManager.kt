/*
 * Builds the crash-detection parts from the given context, credentials and storage and publishes
 * itself as the process-wide instance those parts read back. instance is assigned first in init
 * because RSTCrashDetection's constructor reads RSTManager.instance. Building a second manager
 * replaces the instance.
 */
package com.fenlevan.melratec.crashdetection

import android.content.Context
import com.fenlevan.melratec.crashdetection.domain.RATSCredentials
import com.fenlevan.melratec.crashdetection.domain.RATSRepository

class RSTManager (
    context: Context,
    val debug: Boolean,
    val brand: String,
    val userId: Int,
    ratsCredentials: RATSCredentials,
    securedStorageProvider: RSTSecureStorageProvider,
    val notificationOptions: RSTNotificationsOptions
) {
    internal var serviceMessenger: RSTServiceMessenger
    var crashDetection: RSTCrashDetection
    var settings: RSTSettingsManager
    internal var ratsRepository: RATSRepository

    init {
        instance = this
        serviceMessenger = RSTServiceMessenger(context)
        crashDetection = RSTCrashDetection()
        settings = RSTSettingsManager(securedStorageProvider)
        ratsRepository = RATSRepository(ratsCredentials)
    }

    fun verifyCode(code: String, phone: String, success: () -> Unit, error: (() -> Unit)?) {
        ratsRepository.verifyCode(code, phone, success, error)
    }

    fun sendSMSVerification(phone: String) {
        ratsRepository.sendSMSVerification(phone)
    }

    fun clearData() {
        settings.setMedicalData(null)
        settings.setVerificationInfo(null)
    }

    companion object {
        /**
         * Reading this before any manager is constructed throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: RSTManager
    }
}

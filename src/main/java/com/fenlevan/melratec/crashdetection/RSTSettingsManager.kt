/*
 * Stores medical data and verification info as JSON strings in the injected secure storage, each
 * under its own fixed key. Getters return null when nothing is stored under the key, and setters
 * pass null through to the storage when given null.
 */
package com.fenlevan.melratec.crashdetection

import com.fenlevan.scorpionapp.ui.domain.modelextensions.fromJSON
import com.fenlevan.scorpionapp.ui.domain.modelextensions.toJSON
import com.fenlevan.melratec.crashdetection.models.VerificationInfo
import com.dallarix.realsafetechnology.RSTMedicalData

/**
 * Settings manager
 * Custom Setting class
 */
class RSTSettingsManager(val securedStorageProvider: RSTSecureStorageProvider) {

    /**
     * Get medical information
     */
    fun getMedicalData(): RSTMedicalData? {
        // The null default means a missing key returns null here, before any parsing is tried.
        val jsonString = securedStorageProvider.getString("settings.medical_data", null)
                ?: return null
        var medicalData = RSTMedicalData()
        // Whatever fromJSON returns is ignored, so the caller always gets this new instance.
        medicalData.fromJSON(jsonString)
        return medicalData
    }

    /**
     * Set medical information
     */
    fun setMedicalData(value: RSTMedicalData?) {
        val json = if (value == null) null else value.toJSON()
        securedStorageProvider.setString("settings.medical_data", json)
    }

    /**
     * Get verification info
     */
    fun getVerificationInfo(): VerificationInfo? {
        val jsonString = securedStorageProvider.getString("settings.verification_info", null)
                ?: return null
        return VerificationInfo.fromJSONString(jsonString)
    }

    /**
     * Set verification info
     */
    fun setVerificationInfo(value: VerificationInfo?) {
        // A null value passes null to setString for this key.
        val json = value?.toJSONString()
        securedStorageProvider.setString("settings.verification_info", json)
    }
}

/*
 * Loads medical data from the crash detection manager into the view on construction. On save, it
 * stores new data only if the terms box is ticked and the phone number is verified. The checks run
 * in that order, so an unticked box is reported even for an unverified user. A successful save
 * attaches the verified phone number and the stored user's names, then closes the view.
 */
package com.fenlevan.scorpionapp.ui.account.medicalinfo

import com.fenlevan.scorpionapp.data.models.User
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.melratec.crashdetection.RSTManager
import com.dallarix.realsafetechnology.RSTBloodType
import com.dallarix.realsafetechnology.RSTDiabeticType
import com.dallarix.realsafetechnology.RSTMedicalData

class MedicalInfoPresenter(private val view: MedicalInfoContract.View, private val crashDetectionManager: RSTManager) : MedicalInfoContract.Presenter {

    init {
        val data = crashDetectionManager.settings.getMedicalData()
        // With no stored data, the view keeps its layout defaults.
        if(data != null){
            view.setData(data.bloodType, data.diabetic, data.medications, data.allergies, data.other)
        }
    }

    override fun save(bloodType: RSTBloodType, diabetic: RSTDiabeticType, medications: String, allergies: String, other: String) {
        if(!view.isTOsChecked()){
            view.showAcceptTOsError()
            return
        }
        val scorpionSettings = Injector.getInstance().settings
        val verificationInfo = scorpionSettings.verificationInfo

        if(verificationInfo != null && verificationInfo.verified){
            val data = RSTMedicalData()

            val user: User? = Injector.getInstance().settings.user

            data.phoneNumber = verificationInfo.fullPhone()
            // With no stored user, the first and last names are set to null.
            data.firstName   = user?.firstName
            data.lastName    = user?.lastName

            data.bloodType  = bloodType
            data.diabetic   = diabetic
            data.allergies  = allergies
            data.medications = medications
            data.other = other
            crashDetectionManager.settings.setMedicalData(data)
            view.close()
        } else view.showVerificationError()
    }
}

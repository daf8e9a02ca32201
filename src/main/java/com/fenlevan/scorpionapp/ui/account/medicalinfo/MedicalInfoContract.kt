/*
 * Pairs the medical info screen with its presenter: the activity implements View and forwards its
 * submit to Presenter.save, while the presenter drives the View to fill fields, read the terms
 * checkbox, report errors or close.
 */
package com.fenlevan.scorpionapp.ui.account.medicalinfo

import com.dallarix.realsafetechnology.RSTBloodType
import com.dallarix.realsafetechnology.RSTDiabeticType

interface MedicalInfoContract{
    interface View {
        fun setData(
                bloodType: RSTBloodType,
                diabeticType: RSTDiabeticType,
                medication: String,
                allergies: String,
                other: String)

        fun isTOsChecked() : Boolean
        fun close()
        fun showFillAllError()
        fun showVerificationError()
        fun showAcceptTOsError()
    }

    interface Presenter {
        fun save(
                bloodType: RSTBloodType,
                diabetic: RSTDiabeticType,
                medications: String,
                allergies: String,
                other: String)
    }
}

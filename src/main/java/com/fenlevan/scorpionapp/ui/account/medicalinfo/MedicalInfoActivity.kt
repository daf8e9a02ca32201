/*
 * Shows a form for blood type, diabetic type, medication, allergies and other notes, fills it from
 * stored medical data and hands the entered values to MedicalInfoPresenter on submit. The
 * presenter calls back through the View methods here to fill fields, read the terms checkbox, show
 * error toasts or close with RESULT_OK. The layout must be set before the presenter is built,
 * because the presenter's constructor may already write into the views.
 */
package com.fenlevan.scorpionapp.ui.account.medicalinfo

import android.app.Activity
import android.os.Bundle
import android.text.SpannableStringBuilder

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.account.info.InfoActivity
import com.fenlevan.scorpionapp.ui.account.info.InfoContract
import com.fenlevan.scorpionapp.ui.util.views.DropdownToast
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.NotificationsToolbarButton
import com.dallarix.realsafetechnology.RSTBloodType
import com.dallarix.realsafetechnology.RSTDiabeticType

import kotlinx.android.synthetic.main.account_medical_info.*
import org.jetbrains.anko.startActivity

class MedicalInfoActivity : BaseActivity(), MedicalInfoContract.View {


    /**
     * Assigned in onCreate; because it is lateinit, reading it before then throws.
     */
    lateinit var presenter: MedicalInfoPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_medical_info)

        // The double-bang throws at startup if the injector has no crash detection manager; the
        // same manager is also handed to the verification view below.
        val crashDetectionManager = Injector.getInstance().rstManager!!
        // Built after setContentView because the presenter's init may call setData, which writes
        // into the inflated views.
        presenter = MedicalInfoPresenter(this, crashDetectionManager)

        // Passes the dropdown selections and raw field text unchanged; the terms and phone
        // verification checks happen in the presenter.
        submit.setOnClickListener {
            presenter.save(
                    bloodType.selected,
                    diabetic.selected,
                    medication.text.toString(),
                    allergies.text.toString(),
                    other.text.toString())
        }
        tosButton.setOnClickListener {
            // The "type" extra tells InfoActivity which text to show, here the crash detection
            // terms.
            startActivity<InfoActivity>("type" to InfoContract.TYPE_CRASH_TOS)
        }

        verification.setCrashDetectionManager(Injector.getInstance().rstManager)
    }

    override fun toolbar(): CustomToolbar = CustomToolbar(this, getString(R.string.medical_info_title),
            BackToolbarButton(this),
            NotificationsToolbarButton(this))

    override fun setData(bloodType: RSTBloodType, diabeticType: RSTDiabeticType, medication: String, allergies: String, other: String) {
        // The parameter names shadow the synthetic view properties, so the labelled this is needed
        // to reach the views.
        this@MedicalInfoActivity.bloodType.selected = bloodType
        this@MedicalInfoActivity.diabetic.selected = diabeticType
        // Each string is wrapped in an editable copy before it is assigned to the field.
        this@MedicalInfoActivity.medication.text = SpannableStringBuilder(medication)
        this@MedicalInfoActivity.allergies.text = SpannableStringBuilder(allergies)
        this@MedicalInfoActivity.other.text = SpannableStringBuilder(other)
        // Loading saved data also ticks the terms box, so the user can resubmit without accepting
        // again.
        this@MedicalInfoActivity.tosCheckbox.isChecked = true
    }

    override fun close() {
        // RESULT_OK tells a caller that started this screen for a result that the data was saved.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun showFillAllError() {
        DropdownToast.show(DropdownToast.ERROR, getString(R.string.medical_info_fill_all_error))
    }

    override fun showVerificationError() {
        DropdownToast.show(DropdownToast.ERROR, getString(R.string.medical_info_wrong_verification_error))
    }

    override fun showAcceptTOsError() {
        DropdownToast.show(DropdownToast.ERROR, getString(R.string.medical_info_accept_tos_error))

    }

    /**
     * Read by the presenter before anything is saved.
     */
    override fun isTOsChecked(): Boolean = tosCheckbox.isChecked
}

package com.fenlevan.scorpionapp.ui.account.medicalinfo.views

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.util.extensions.setVisible
import com.fenlevan.scorpionapp.ui.util.views.DropdownToast
import com.fenlevan.melratec.crashdetection.RSTManager
import com.fenlevan.melratec.crashdetection.models.VerificationInfo
import kotlinx.android.synthetic.main.account_medical_info_view_verification.view.*

/**
 * Verifies the phone number that goes into the medical record: an SMS code is sent to the number
 * and, once the typed code is accepted, the number is stored as verified in the settings, where
 * the medical info presenter reads it on save.
 */
class VerificationView: RelativeLayout
{
    // Set by the screen; with none, the buttons do nothing.
    private var crashDetectionManager: RSTManager? = null
    // The number the last code was sent to, so a later edit of the field does not change which
    // number the code is checked against.
    private var sentPhone: String? = null
    private var sentCountryCode: String? = null

    constructor(ctx: Context) : super(ctx) { init(ctx, null) }
    constructor(ctx: Context, attrs: AttributeSet?) : super(ctx, attrs) { init(ctx, attrs) }
    constructor(ctx: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(ctx, attrs, defStyleAttr) { init(ctx, attrs) }

    private fun init(ctx: Context, attrs: AttributeSet?)
    {
        RelativeLayout.inflate(ctx, R.layout.account_medical_info_view_verification, this)

        // Binds the field to the picker, so the picker's full number reflects what is typed.
        countryPicker.registerCarrierNumberEditText(phone)
        // A number verified before is shown as it was stored.
        val verificationInfo = Injector.getInstance().settings.verificationInfo
        if (verificationInfo != null && verificationInfo.verified) showVerified(verificationInfo)

        sendCode.setOnClickListener {
            // Nothing is sent, and the code box stays hidden, until the picker accepts the whole
            // number.
            if (!countryPicker.isValidFullNumber) {
                DropdownToast.show(DropdownToast.ERROR, R.string.vehicle_details_ewm_error_number)
                return@setOnClickListener
            }
            sentCountryCode = countryPicker.selectedCountryCodeWithPlus
            // The national part is what is left after the picker's "+code", e.g. "+447700900123"
            // minus "+44" gives "7700900123".
            sentPhone = countryPicker.fullNumberWithPlus.removePrefix(sentCountryCode!!)
            verifiedText.setVisible(false)
            codeContainer.setVisible(true)
            // The code box is shown even when no manager is set, but the SMS goes out only through
            // a manager.
            crashDetectionManager?.sendSMSVerification(countryPicker.fullNumberWithPlus)
        }

        verify.setOnClickListener {
            // Verify does nothing before a code has been sent.
            val phoneNumber = sentPhone ?: return@setOnClickListener
            // The send handler always sets sentCountryCode together with sentPhone, so it is
            // non-null here.
            val countryCode = sentCountryCode!!
            crashDetectionManager?.verifyCode(code.text.toString(), countryCode + phoneNumber, {
                // The result may arrive off the main thread, so the views are touched from a post.
                post {
                    val info = VerificationInfo(true, countryCode, phoneNumber)
                    Injector.getInstance().settings.verificationInfo = info
                    showVerified(info)
                }
            }, {
                post { DropdownToast.show(DropdownToast.ERROR, R.string.medical_info_wrong_verification_error) }
            })
        }
    }

    fun setCrashDetectionManager(crashDetectionManager: RSTManager?)
    {
        this.crashDetectionManager = crashDetectionManager
    }

    private fun showVerified(verificationInfo: VerificationInfo)
    {
        countryPicker.fullNumber = verificationInfo.fullPhone()
        codeContainer.setVisible(false)
        verifiedText.setVisible(true)
    }
}

/*
 * Screen shown for a detected crash: it connects the crash-detection countdown callbacks to a
 * progress bar and seconds label, and passes state changes to CrashPresenter. The presenter is
 * created before the listeners are set because the countdown-end callback calls into it. Back
 * navigation does nothing. The OK button cancels the countdown through the presenter and closes
 * with RESULT_OK, while the clear button cancels all of the app's notifications and finishes.
 */
package com.fenlevan.scorpionapp.ui.crashdetection.crash

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.util.extensions.setVisible
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.NotificationsToolbarButton
import kotlinx.android.synthetic.main.crash_detection_crash.*
import org.jetbrains.anko.makeCall

class CrashActivity : BaseActivity(), CrashContract.View {
    lateinit var presenter: CrashPresenter

    override fun onBackPressed() {
        // Disable going back
    }

    override fun toolbar() = CustomToolbar(
            this,
            getString(R.string.medical_info_title),
            rightButton = NotificationsToolbarButton(this)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.crash_detection_crash)

        // Throws NullPointerException if the Injector holds no rstManager.
        val rstManager = Injector.getInstance().rstManager!!
        val crashDetection = rstManager.crashDetection

        presenter = CrashPresenter(this, crashDetection)

        progressBar.rotation = 270F
        progressBar.progress = 0
        secondsLeft.text = getString(R.string.crash_default_seconds)

        crashDetection.apply {
            setOnCountDownListener {
                // Progress fills as the seconds run down: with it = 30 and max = 100, (120 - 30) /
                // 120 * 100 = 75.
                progressBar.progress = (
                        ((120 - it) / 120.toDouble()) *
                                progressBar.max
                        ).toInt()

                secondsLeft.text = it.toString()
            }

            setOnCountDownEnd {
                presenter.countDownFinished()
            }
        }

        okButton.setOnClickListener {
            presenter.cancelCountdown()
        }

        clearButton.setOnClickListener {
            (applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
            finish()
        }

        callButton.setOnClickListener {
            makeCall("999")
        }
    }

    override fun showState(state: CrashContract.State) {
        countdownContainer.setVisible(state == CrashContract.State.COUNTDOWN)
        resultContainer.setVisible(state == CrashContract.State.END)
    }

    override fun close() {
        setResult(Activity.RESULT_OK)
        finish()
    }
}

/*
 * Picks the starting state from crashDetection.countdownFinished, so a screen created after the
 * countdown has finished starts in END. Cancelling resets the countdown before closing the view.
 */
package com.fenlevan.scorpionapp.ui.crashdetection.crash

import com.fenlevan.melratec.crashdetection.RSTCrashDetection

class CrashPresenter(
        private val view: CrashContract.View,
        private val crashDetection: RSTCrashDetection
) : CrashContract.Presenter {
    
    init {
        view.showState(if (crashDetection.countdownFinished) CrashContract.State.END else CrashContract.State.COUNTDOWN)
    }

    override fun countDownFinished() {
        view.showState(CrashContract.State.END)
    }

    override fun cancelCountdown() {
        crashDetection.resetCountdown()
        view.close()
    }
}

/*
 * Pairs the crash screen's view and presenter: the presenter reports COUNTDOWN or END, and the
 * view toggles its containers or closes.
 */
package com.fenlevan.scorpionapp.ui.crashdetection.crash

interface CrashContract {
    interface View {
        fun showState(state: State)
        fun close()
    }

    interface Presenter {
        fun countDownFinished()
        fun cancelCountdown()
    }

    enum class State {
        COUNTDOWN,
        END
    }
}

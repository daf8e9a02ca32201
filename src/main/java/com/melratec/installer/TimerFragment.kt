/*
 * Calls timerLoop every REFRESH_RATE (5000) ms on a Timer thread, from view creation until detach
 * or until another fragment is last in the fragment manager.
 */
package com.melratec.installer

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import java.util.Timer

abstract class TimerFragment : Fragment() {

var timer: Timer? = null
val REFRESH_RATE = 5000L

override fun onDetach() {
	super.onDetach()
	timer?.cancel()
	timer = null
}

override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
	super.onViewCreated(view, savedInstanceState)
	timer = kotlin.concurrent.timer(period = REFRESH_RATE) {
        timerLoop()
	}
}

// Stops refreshing once this fragment is no longer the top fragment
open fun timerLoop(){
	// A null fragmentManager also fails this check and stops the timer.
	if(fragmentManager?.fragments?.lastOrNull() != this) {
		timer?.cancel()
		timer = null
	}
}

}

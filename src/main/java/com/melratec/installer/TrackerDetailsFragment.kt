package com.melratec.installer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.melratec.installer.data.Tracker

/**
 * The tracker is replaced on each tick by the activity's entry with the same MAC address; if none
 * matches, the last value is kept. The empty constructor lets the system recreate the fragment; in
 * that case tracker starts as null.
 */
class TrackerDetailsFragment() : TimerFragment() {

var tracker: Tracker? = null

constructor(tracker: Tracker) : this() {
	this.tracker = tracker
}


override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
	return inflater.inflate(R.layout.fragment_tracker, container, false)
}

override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
	super.onViewCreated(view, savedInstanceState)
	requireView().findViewById<EditText>(R.id.text).setText(tracker.toString())
}

override fun timerLoop() {
	super.timerLoop()

	(activity as? InstallerMainActivity)?.let { activity ->
		// The EditText text is rewritten on every tick, so any edits to it are overwritten every 5
		// s. The list is read on the UI thread, where it changes; a view gone by then is skipped.
		activity.runOnUiThread {
			val latest = activity.list.find { it.macAddress == this.tracker?.macAddress }
			latest?.let {
				tracker = it
			}

			view?.findViewById<EditText>(R.id.text)?.setText(tracker.toString())

		}
	}
}

}

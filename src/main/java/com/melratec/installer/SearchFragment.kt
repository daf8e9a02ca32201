/*
 * Lists trackers taken from the main activity and refreshes the list on every tick of the timer
 * inherited from TimerFragment. Each tick runs on the timer thread, so timerLoop posts to the UI
 * thread and gives the adapter a copy of the activity's list. Tapping a row passes that tracker to
 * onTrackerSelected, which the host assigns. The view also opens a help dialog and shows the app
 * version.
 */
package com.melratec.installer

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melratec.installer.data.Tracker
import com.melratec.installer.extensions.setVisible
import org.jetbrains.anko.browse

class SearchFragment : TimerFragment() {

var onTrackerSelected: ((tracker: Tracker) -> Unit)? = null

/**
 * The lambda reads onTrackerSelected only when a row is tapped, so it can be assigned after
 * construction; while it is null, taps do nothing.
 */
val searchAdapter: SearchAdapter = SearchAdapter() {onTrackerSelected?.invoke(it) }

override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
	return inflater.inflate(R.layout.fragment_search, container, false)
}

override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
	super.onViewCreated(view, savedInstanceState)
	requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity!!)
	requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = searchAdapter
	requireView().findViewById<ImageView>(R.id.logo).setVisible(false)
	requireView().findViewById<ImageView>(R.id.logo).setOnClickListener {
		activity?.let { context ->
			context.browse("https://www.vendor-site.example", false)
		}
	}
	requireView().findViewById<TextView>(R.id.version).text = ""
	requireView().findViewById<TextView>(R.id.notListed).setOnClickListener{
		val builder = AlertDialog.Builder(activity!!, R.style.AlertDialog)
		builder.setMessage(R.string.search_not_listed_message)
				.setNegativeButton(R.string.common_ok )
				{ _, _ ->
					// User cancelled the dialog
				}
		builder.show()
	}
	requireView().findViewById<TextView>(R.id.version).text = InstallerApp.versionString
}

override fun timerLoop() {
	super.timerLoop()
	(activity as? InstallerMainActivity)?.let {
		it.runOnUiThread {
			// The copy keeps later changes to the activity's list out of the adapter.
			if(!isDetached) {searchAdapter.updateList(ArrayList(it.list))}
		}
	}
}

}

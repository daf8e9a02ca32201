/*
 * Shows a bundled HTML page in a drawer screen, with a toolbar that depends on the driver-mode
 * setting. The layout is inflated first, and then the page is loaded into its WebView once the
 * view exists.
 */
package com.fenlevan.scorpionapp.ui.sos

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.BaseDrawerFragment
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.MenuToolbarButton
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.NotificationsToolbarButton

class SOSFragment : BaseDrawerFragment() {
	override fun toolbar(): CustomToolbar {
		// Driver mode gets only the menu button; otherwise a notifications button is added.
		// activity and menu must be non-null here, or the !! throws.
		return if (Injector.instance.settings.isDriverMode) {
			CustomToolbar(activity as AppCompatActivity, title, MenuToolbarButton(activity!!, menu!!))
		} else CustomToolbar(
			activity as AppCompatActivity,
			title,
			MenuToolbarButton(activity!!, menu!!),
			NotificationsToolbarButton(activity!!)
		)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.sos, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// The page path joins the asset folder with the file name held in a string resource.
		requireView().findViewById<WebView>(R.id.webview).loadUrl("file:///android_asset/" + getString(R.string.sos_html_file))
	}
}

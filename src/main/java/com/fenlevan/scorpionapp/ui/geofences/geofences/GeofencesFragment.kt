/*
 * Shows two tabbed lists, geofences and alerts, and hands data work to a presenter created once
 * the view exists. The presenter fills the lists through setGeofences and setAlerts, while the add
 * button, row buttons and tabs start child screens or switch containers. Every child screen is
 * started for a result with one of two request codes, and its return makes onActivityResult ask
 * the presenter to reload the matching list. Which tab is active lives only in the visibility of
 * the selected-tab indicators, which the tab switchers keep paired with their containers.
 */
package com.fenlevan.scorpionapp.ui.geofences.geofences

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenlevan.recyklerview.GenericViewHolder
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Alert
import com.fenlevan.scorpionapp.data.models.AlertDeserializer
import com.fenlevan.scorpionapp.data.models.Geofence
import com.fenlevan.scorpionapp.data.models.GeofenceDeserializer
import com.fenlevan.scorpionapp.ui.BaseDrawerFragment
import com.fenlevan.scorpionapp.ui.geofences.assignVehicles.AssignVehiclesActivity
import com.fenlevan.scorpionapp.ui.geofences.createAlert.CreateAlertActivity
import com.fenlevan.scorpionapp.ui.geofences.geofenceDetails.GeofenceDetailsActivity
import com.fenlevan.scorpionapp.ui.util.extensions.isVisible
import com.fenlevan.scorpionapp.ui.util.extensions.setVisible
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.MenuToolbarButton
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.NotificationsToolbarButton
import kotlinx.android.synthetic.main.geofences.*
import kotlinx.android.synthetic.main.geofences_alerts_list_item.view.*
import kotlinx.android.synthetic.main.geofences_geofences_list_item.view.*
import org.jetbrains.anko.internals.AnkoInternals

class GeofencesFragment: BaseDrawerFragment(), GeofencesContract.View {

    companion object {
        /**
         * Request codes that tell onActivityResult which list to reload; the add button and both
         * row holders reuse them, so every child screen maps to exactly one refresh.
         */
        const val geofencesRequestCode = 0
        const val alertsRequestCode = 1
    }
    /**
     * Assigned in onViewCreated before the alert adapter is built, because AlertViewHolder keeps
     * this presenter for deletes.
     */
    private lateinit var presenter: GeofencesContract.Presenter
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.geofences, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        presenter = GeofencesPresenter(this)

        // Each geofence row gets the fragment rather than the activity, so results from screens it
        // opens return to this fragment's onActivityResult.
        geofencesList.setAdapter(R.layout.geofences_geofences_list_item, {
            GeofenceViewHolder(it, this)
        }, {})

        alertsList.setAdapter(R.layout.geofences_alerts_list_item, {
            AlertViewHolder(it, this, presenter)
        }, {})

        // The visible container decides what is created: with geofences showing it opens the
        // details screen with no extras, otherwise the alert creation screen, each under the
        // request code of the list it affects.
        addButton.setOnClickListener {
            if (geofencesContainer.isVisible()) {
                // Nothing starts when the fragment is not attached to an activity.
                activity?.let {
                    startActivityForResult(AnkoInternals.createIntent(it, GeofenceDetailsActivity::class.java, arrayOf()), geofencesRequestCode)
                }
            } else {
                activity?.let {
                    startActivityForResult(AnkoInternals.createIntent(it, CreateAlertActivity::class.java, arrayOf()), alertsRequestCode)
                }
            }
        }
        alertsTab.setOnClickListener {
            showAlertsTab()
        }
        geofencesTab.setOnClickListener {
            showGeofencesTab()
        }
        object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val position = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                if (addButton.isAnimating) {
                    return
                } else if (addButton.isVisible() && dy > 0) {
                    addButton.slideOut(250)
                } else if (position < 2 && dy < 0 && !addButton.isVisible()) {
                    addButton.slideIn(250)
                }
            }
        }
    }

    override fun toolbar(): CustomToolbar {
            return CustomToolbar(activity as AppCompatActivity,  getString(R.string.geofences_title),
                    MenuToolbarButton(activity!!,menu!!),NotificationsToolbarButton(activity!!))
    }

    /**
     * The result code is ignored, so a list reloads even when the child screen was cancelled; the
     * two codes differ, so at most one refresh runs.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == geofencesRequestCode) {
            presenter.refreshGeofences()
        }
        if (requestCode == alertsRequestCode) {
            presenter.refreshAlerts()
        }
    }

    override fun setGeofences(geofences: List<Geofence>) {
        geofencesList.setItems(geofences)
    }

    override fun setAlerts(alerts: List<Alert>) {
        alertsList.setItems(alerts)
    }

    /**
     * Tab state is not stored separately; it is read back from the indicator that showAlertsTab
     * and showGeofencesTab toggle.
     */
    override fun isGeofencesTabActive(): Boolean {
        return geofencesTabSelected.isVisible()
    }

    private fun showGeofencesTab() {
        // Repeated taps on the active tab do nothing; otherwise indicator and container flip
        // together, so the add button and isGeofencesTabActive agree on the tab.
        if (!geofencesTabSelected.isVisible()) {
            alertsTabSelected.setVisible(false)
            geofencesTabSelected.setVisible(true)
            geofencesContainer.setVisible(true)
            alertsContainer.setVisible(false)
        }
    }

    private fun showAlertsTab() {
        if (!alertsTabSelected.isVisible()) {
            alertsTabSelected.setVisible(true)
            geofencesTabSelected.setVisible(false)
            geofencesContainer.setVisible(false)
            alertsContainer.setVisible(true)
        }
    }

    /**
     * Rows pass the whole geofence to the details screen as text under the key "geofence", written
     * by GeofenceDeserializer, and reuse geofencesRequestCode so closing that screen reloads the
     * geofence list.
     */
    class GeofenceViewHolder(override val view: View, val fragment: Fragment) : GenericViewHolder<Geofence>(view) {
        override fun loadView(item: Geofence) {
            view.title.text = item.name
            view.viewButton.setOnClickListener {
                fragment.activity?.let {
                    fragment.startActivityForResult(AnkoInternals.createIntent(it, GeofenceDetailsActivity::class.java,
                            arrayOf("geofence" to GeofenceDeserializer().write(item).toString())), geofencesRequestCode)
                }
            }
        }
    }

    class AlertViewHolder(override val view: View, val fragment: Fragment, val presenter: GeofencesContract.Presenter) : GenericViewHolder<Alert>(view) {
        override fun loadView(item: Alert) {
            view.alertTitle.text = item.name
            // Each channel icon shows only when its field is non-null and holds non-whitespace
            // text; an email of "  " hides the email icon.
            view.email.setVisible(!item.email.isNullOrBlank())
            view.sms.setVisible(!item.txt.isNullOrBlank())
            view.assignVehicles.setOnClickListener {
                fragment.activity?.let {
                    fragment.startActivityForResult(AnkoInternals.createIntent(it, AssignVehiclesActivity::class.java,
                            arrayOf("alert" to AlertDeserializer().write(item).toString())), alertsRequestCode)
                }
            }
            // Deletion waits for the Ok button; Cancel has no listener and only dismisses the
            // dialog.
            view.delete.setOnClickListener {
                val builder = AlertDialog.Builder(fragment.activity!!)
                builder.setNegativeButton("Cancel", null)
                builder.setPositiveButton("Ok", { _, _ ->
                    presenter.deleteAlert(item)
                })
                builder.setTitle(view.context.getString(R.string.geofences_alert_delete_confirmation))
                builder.show()
            }
        }
    }
}

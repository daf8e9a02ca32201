/*
 * Hosts a slide-in tray modal that stacks four content panels inside one layout and shows one
 * panel at a time. onCreateView inflates every panel and hands each one its root view. After that,
 * setting vehicle pushes the vehicle to every panel, and setting type reveals the matching panel
 * and sets the title to match.
 */
package com.fenlevan.scorpionapp.ui.home.vehicle.modal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.util.extensions.Slideable
import com.fenlevan.scorpionapp.ui.util.extensions.setVisible

class VehicleTrayModalFragment : Fragment(), Slideable {
    /**
     * A value assigned before the view exists is only stored. onCreateView does not push it, so
     * the panels get a vehicle only on a later assignment.
     */
    var vehicle: Vehicle? = null
        set(value) {
            field = value
            if (value != null && view !=  null) {
                containers.forEach { container ->
                    container.setVehicle(value, requireView())
                }
            }
        }
    private val containers = listOf(VehicleDetailsModalContainer(), EWMAlertsModalContainer(), GSenseModalContainer(), SubscriptionsModalContainer())
    /**
     * The initializer sets the backing field without running the setter, so no panel is revealed
     * until type is assigned. The setter calls requireView, which throws if the view is not
     * created yet.
     */
    var type = ModalType.details
        set(value) {
            field = value
            containers.forEach {
                it.view?.setVisible(false)
                if (it.getType() == type) {
                    it.view?.setVisible(true)
                    val title = requireView().findViewById<TextView>(R.id.title)
                    title.text = it.getTitle(requireContext())
                }
            }
        }

    override var isAnimating = false

    enum class ModalType {
        details, gsense, ewm, subscription
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.home_vehicle_tray_modal, container, false)

        view.setVisible(false)

        containers.forEach { container ->
            inflater.inflate(container.getLayout(), view.findViewById<LinearLayout>(R.id.mainContainer), true)
            // Each panel's root is looked up after its layout is attached. The type setter relies
            // on these roots to toggle visibility.
            container.view = view.findViewById(container.getRootId())
        }

        view.findViewById<RelativeLayout>(R.id.backButton).setOnClickListener { slideOut() }

        return view
    }
}

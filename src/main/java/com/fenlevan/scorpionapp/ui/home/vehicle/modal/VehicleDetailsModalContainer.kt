/*
 * Fills the vehicle details panel of the tray modal from a Vehicle and writes two user edits back
 * through VehicleRepository. The first edit is a battery type picked from a single-choice dialog;
 * the second is the odometer, read when its field loses focus. Each setVehicle call binds fresh
 * listeners to the given vehicle. Those listeners change that vehicle in place before saving it.
 */
package com.fenlevan.scorpionapp.ui.home.vehicle.modal

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.User
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.util.UnitsUtils
import com.fenlevan.scorpionapp.ui.util.extensions.text
import com.fenlevan.scorpionapp.ui.util.extensions.setVisible
import com.fenlevan.scorpionapp.ui.util.extensions.splitBuildConfigArray
import com.fenlevan.scorpionapp.ui.util.views.DropdownToast
import com.fenlevan.scorpionapp.ui.util.views.FocusableEditText

/*
 * The information about a vehicle
 */
class VehicleDetailsModalContainer : ModalContainer() {

    override fun getLayout() = R.layout.home_vehicle_tray_modal_details
    override fun getRootId() = R.id.detailsContainer
    override fun getType() = VehicleTrayModalFragment.ModalType.details

    override fun getTitle(context: Context) =
        context.getString(R.string.vehicle_details_vehicle_details)

    /**
     * Battery types the picker offers. Entries that fromString cannot map are dropped, so the list
     * can be empty, and an empty list hides the whole battery row.
     */
    val batteryTypes: List<Vehicle.BatteryType> =
        splitBuildConfigArray("[12VLA, 12VLI]").mapNotNull {
            Vehicle.BatteryType.fromString(it)
        }

    override fun setVehicle(vehicle: Vehicle, view: View) {
        val container = view.findViewById<RelativeLayout>(R.id.batteryTypeContainer)
        container.setVisible(batteryTypes.isNotEmpty())
        // The stored odometer goes through UnitsUtils.convert for display, while the focus
        // listener below divides by 0.621371 for miles users when saving.
        view.findViewById<FocusableEditText>(R.id.odometer).setText(SpannableStringBuilder(UnitsUtils.convert(vehicle.odometer).toString()))
        view.findViewById<TextView>(R.id.make).text = vehicle.make
        view.findViewById<TextView>(R.id.model).text = vehicle.model
        view.findViewById<TextView>(R.id.colour).text = vehicle.colour
        view.findViewById<TextView>(R.id.vin).text = vehicle.vin
        // A battery type that is not in the offered list shows as a blank label rather than its
        // name.
        if (batteryTypes.contains(vehicle.batteryType)) {
            view.findViewById<TextView>(R.id.batteryType).text = vehicle.batteryType.toString()
        } else {
            view.findViewById<TextView>(R.id.batteryType).text = ""
        }
        view.findViewById<RelativeLayout>(R.id.batteryTypeContainer).setOnClickListener {
            val builder = AlertDialog.Builder(view.context, R.style.AlertDialog)
            // indexOf gives -1 when the current type is not offered, so the dialog opens with no
            // item checked.
            val index = batteryTypes.indexOf(vehicle.batteryType)
            builder.setSingleChoiceItems(batteryTypes.filter { batteryTypes.contains(it) }.map { it.toString() }.toTypedArray(), index) { _, which ->
                val previous = vehicle.batteryType
                // which indexes an array built from batteryTypes in the same order, so it maps
                // straight back to a type.
                val new = batteryTypes[which]
                view.findViewById<TextView>(R.id.batteryType).text = new.toString()
                vehicle.batteryType = new
                // Roll back the selection if the update fails
                VehicleRepository.updateBattery(vehicle, {}, { error ->
                    vehicle.batteryType = previous
                    view.findViewById<TextView>(R.id.batteryType).text = previous.toString()
                    DropdownToast.show(DropdownToast.ERROR, R.string.login_error_generic)
                })
            }

            // Both buttons only dismiss the dialog, because the choice is already saved when an
            // item is tapped.
            builder.setNegativeButton(android.R.string.cancel.text, null)
            builder.setPositiveButton(android.R.string.ok.text, null)
            builder.setTitle(R.string.battery_types_subtitle.text)
            builder.show()
        }
        view.findViewById<FocusableEditText>(R.id.odometer).setFocusChangedListener { hasFocus ->
            if (!hasFocus) {
                val odometerString = view.findViewById<FocusableEditText>(R.id.odometer).text.toString()
                // Text that is no number, such as a lone point, is not saved.
                var odometer = if (odometerString.isEmpty()) 0.0 else odometerString.toDoubleOrNull() ?: return@setFocusChangedListener
                if (Injector.getInstance().settings.units == User.DistanceUnits.MILES) {
                    // Typed miles become kilometres for storage, for example 100 / 0.621371 ≈
                    // 160.93.
                    odometer /= 0.621371
                }
                vehicle.odometer = odometer
                // The update is sent with no callbacks, so a failed update leaves vehicle.odometer
                // at the typed value.
                VehicleRepository.updateOdometer(vehicle, null, null)
            }
        }
    }

    /**
     * Blanks the text fields of the panel's view. Every lookup is null-safe, so a call before the
     * view exists does nothing.
     */
    fun clearFields() {
        view?.findViewById<FocusableEditText>(R.id.odometer)?.setText(SpannableStringBuilder(""))
        view?.findViewById<TextView>(R.id.make)?.text = ""
        view?.findViewById<TextView>(R.id.model)?.text = ""
        view?.findViewById<TextView>(R.id.colour)?.text = ""
        view?.findViewById<TextView>(R.id.vin)?.text = ""
    }
}

/*
 * Asks the user to confirm or deny an alert on a vehicle: show looks the vehicle up by id, and
 * showAlert builds the message from its registration and passes the answer to
 * AlertEventRepository.acknowledge.
 */
package com.fenlevan.scorpionapp.ui.home

import androidx.appcompat.app.AlertDialog
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.AlertEventRepository
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.util.extensions.text

class VehicleAlertDialog {
    companion object {

        fun show(alertId: String, vehicleId: String) {

            // Both ids are parsed with toInt, which throws on non-numeric text; a null vehicle
            // shows no dialog.
            VehicleRepository.getVehicle(vehicleId.toInt(), true, {
                if(it != null) {
                    VehicleAlertDialog.showAlert(it.registration!!, alertId.toInt())
                }
            }, { })
        }

        internal fun showAlert(registration: String, alertId: Int) {
            val context = Injector.getInstance().context

            val builder = AlertDialog.Builder(context)

            builder.setNegativeButton(R.string.push_notification_alert_deny, {_, _ ->
                AlertEventRepository.acknowledge(alertId, false)
            })

            builder.setPositiveButton(R.string.push_notification_alert_confirm, {_, _ ->
                AlertEventRepository.acknowledge(alertId, true)
            })

            // The "_registration" placeholder in the message is swapped for the vehicle's
            // registration.
            builder.setMessage(R.string.push_notification_alert_title.text.replace("_registration", registration))
            builder.show()
        }
    }
}

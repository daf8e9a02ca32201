/*
 * Base type for the vehicle tray modal panels: each subclass supplies a title, modal type, layout,
 * root view id and a setVehicle that binds a Vehicle into the view.
 */
package com.fenlevan.scorpionapp.ui.home.vehicle.modal

import android.content.Context
import android.view.View
import com.fenlevan.scorpionapp.data.models.Vehicle

abstract class ModalContainer {

    var view: View? = null

    abstract fun getTitle(context: Context): String
    abstract fun getType(): VehicleTrayModalFragment.ModalType
    abstract fun getLayout(): Int
    abstract fun getRootId(): Int
    abstract fun setVehicle(vehicle: Vehicle, view: View)
}

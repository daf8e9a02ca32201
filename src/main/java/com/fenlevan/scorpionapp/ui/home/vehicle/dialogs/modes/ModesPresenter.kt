/*
 * Backs the vehicle modes dialog. On construction it loads the vehicle, shows its
 * garage/transport, speed logging and privacy flags on the view, and prefills the date range. The
 * cached vehicle and the start/end calendars are state shared by every handler. Enabling a mode
 * needs both dates set, either from the load or from selectedStartDate/selectedEndDate, with start
 * before end. Each successful repository callback replaces the cached vehicle with the one it
 * returns.
 */
package com.fenlevan.scorpionapp.ui.home.vehicle.dialogs.modes

import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.util.JLog
import com.fenlevan.scorpionapp.ui.util.extensions.fullDate
import com.fenlevan.scorpionapp.ui.util.extensions.timestampCalendar
import com.fenlevan.scorpionapp.ui.util.extensions.timestampToFullDate
import java.util.Calendar

class ModesPresenter(private val view: ModesContract.View, vehicleId: Int) :
        ModesContract.Presenter {

    private var vehicle: Vehicle? = null
    private var startDate: Calendar? = null
    private var endDate: Calendar? = null

    init {
        view.showLoading(true)

        // A null vehicle in the success callback is treated like a failure and shows the generic
        // error.
        VehicleRepository.getVehicle(vehicleId, true, {
            view.showLoading(false)
            this.vehicle = it
            vehicle?.let {
                view.switch(ModesContract.Mode.garage, it.garageModeBegin != null)
                view.switch(ModesContract.Mode.transport, it.transportModeBegin != null)

                //sync speed logging and privacy mode
                view.setSpeedLogging(it.zeroSpeedMode != true)
                view.setPrivacyMode(it.privacyMode == true)

                // preset input text
                val from = it.garageModeBegin ?: it.transportModeBegin
                val to = it.garageModeEnd ?: it.transportModeEnd
                if (from != null && to != null) {
                    view.setStartEndLabels(
                        from.timestampToFullDate(),
                        to.timestampToFullDate()
                    )

                    // The dates are only preset when both ends exist, so a half-set range leaves
                    // both null and enable will reject it.
                    startDate = from.timestampCalendar
                    endDate = to.timestampCalendar
                }
            } ?: view.showGenericError()
        }, {
            view.showLoading(false)
            view.showGenericError()
        })
    }

    override fun disableAll() {
        // The switches stay disabled until enableAll is called. The failure callback is null, so
        // the view is not changed on error.
        view.disableSwitches()
        vehicle?.let {
            VehicleRepository.deactivateModes(it, {
                this.vehicle = it
                view.switch(ModesContract.Mode.garage, false)
                view.switch(ModesContract.Mode.transport, false)
            }, null)
        }
    }

    override fun enableAll() {
        view.enableSwitches()
    }

    override fun enable(mode: ModesContract.Mode) {
        if (vehicle == null) return

        JLog.e("Enabling from-to : ${startDate?.fullDate()} - ${endDate?.fullDate()}")

        // Equal times are rejected too. For example, start 10:00 and end 10:00 turns the switch
        // back off and shows the date error.
        if (startDate == null || endDate == null || startDate!!.timeInMillis >= endDate!!.timeInMillis) {
            view.switch(mode, false)
            view.showSelectDateError()
            return
        }

        val add = mode.toString()
        val remove = mode.theOther().toString()

        // Enabling one mode clears the other, both on screen and by passing its name as the mode
        // to remove.
        view.switch(mode.theOther(), false)

        vehicle?.let {
            VehicleRepository.updateModes(
                it,
                add,
                remove,
                startDate!!.timeInMillis / 1000,
                endDate!!.timeInMillis / 1000,
                {
                    this.vehicle = it
                    view.notifyModesUpdated()
                },
                null
            )
        }
    }

    override fun disable(mode: ModesContract.Mode) {

        vehicle?.let {
            // The labels and dates are cleared, so enabling a mode again requires picking new
            // dates.
            view.setStartEndLabels(null, null)
            startDate = null
            endDate = null

            VehicleRepository.updateModes(it, null, mode.toString(), null, null,
                {
                    this.vehicle = it
                    view.notifyModesUpdated()
                },
                null
            )
        }
    }

    override fun selectedStartDate(date: Calendar) {
        startDate = date
    }

    override fun selectedEndDate(date: Calendar) {
        endDate = date
    }

    override fun speedLoggingChanged(option: Boolean) {
        // speed logging enabled means zero speed mode disabled
        vehicle?.let {
            // The cached vehicle is changed in place before it is sent. With no callbacks, neither
            // the result nor a failure reaches the view.
            it.zeroSpeedMode = !option
            VehicleRepository.updateZeroSpeed(it, null, null)
        }
    }

    override fun privacyModeChanged(option: Boolean) {
        vehicle?.let {
            it.privacyMode = option
            VehicleRepository.updatePrivacyMode(it, null, null)
        }
    }
}

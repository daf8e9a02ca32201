/*
 * Defines the contract between the vehicle modes screen and its presenter. The View side receives
 * switch, label, loading and error updates, the Presenter side receives user actions, and Mode
 * names the garage and transport settings.
 */
package com.fenlevan.scorpionapp.ui.home.vehicle.dialogs.modes

import java.util.Calendar

interface ModesContract {

    enum class Mode {
        garage, transport;

        /**
         * Returns the opposite mode: garage gives transport, and transport gives garage.
         */
        fun theOther() : Mode = if (this == Mode.garage) Mode.transport else Mode.garage
    }

    interface View {
        fun disableSwitches()
        fun enableSwitches()
        fun setStartEndLabels(start: String?, end: String?)
        fun switch(mode: Mode, value: Boolean)
        fun showLoading(option: Boolean)
        fun showSelectDateError()
        /**
         * Shown when the vehicle cannot be loaded.
         */
        fun showGenericError()
        fun setSpeedLogging(option: Boolean)
        fun setPrivacyMode(option: Boolean)
        fun notifyModesUpdated()
    }

    interface Presenter {
        fun enable(mode: Mode)
        fun disable(mode: Mode)
        fun enableAll()
        fun disableAll()
        fun selectedStartDate(date: Calendar)
        fun selectedEndDate(date: Calendar)
        fun speedLoggingChanged(option: Boolean)
        fun privacyModeChanged(option: Boolean)
    }
}

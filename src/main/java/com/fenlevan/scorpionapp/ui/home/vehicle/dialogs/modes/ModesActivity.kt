/*
 * Shows the mode settings for one vehicle and forwards every user change to a ModesPresenter,
 * which calls back through the ModesContract.View methods to update switches, labels, loading
 * state and errors. The garage and transport switches map to Mode values, and the start and end
 * labels open a date-then-time picker. The zero-speed and privacy switches pass their booleans
 * straight on. The presenter is created in onCreate with the vehicle id before any listener is
 * attached, so every callback finds it initialised.
 */
package com.fenlevan.scorpionapp.ui.home.vehicle.dialogs.modes

import android.os.Bundle
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.modelextensions.isSuperUser
import com.fenlevan.scorpionapp.ui.home.vehicle.dialogs.modes.ModesContract.Mode
import com.fenlevan.scorpionapp.ui.util.extensions.createIntent
import com.fenlevan.scorpionapp.ui.util.extensions.from
import com.fenlevan.scorpionapp.ui.util.extensions.fromFullDate
import com.fenlevan.scorpionapp.ui.util.extensions.fullDate
import com.fenlevan.scorpionapp.ui.util.extensions.calendar
import com.fenlevan.scorpionapp.ui.util.extensions.setVisible
import com.fenlevan.scorpionapp.ui.util.extensions.text
import com.fenlevan.scorpionapp.ui.util.views.DropdownToast
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.home_modes.*
import org.jetbrains.anko.internals.AnkoInternals

class ModesActivity : BaseActivity(), ModesContract.View {

    lateinit var presenter : ModesContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.home_modes)

        // The vehicle id comes from the "vehicle" extra and defaults to 0.
        presenter = ModesPresenter(this, intent.getIntExtra("vehicle", 0))

        // Each listener works out its Mode from the view it fires for, so both switches share the
        // same body.
        garageMode.setOnCheckedChangeListener { view, checked ->
            val mode = if (view == garageMode) Mode.garage else Mode.transport
            if (checked) presenter.enable(mode) else presenter.disable(mode)
        }
        transportMode.setOnCheckedChangeListener { view, checked ->
            val mode = if (view == garageMode) Mode.garage else Mode.transport
            if (checked) presenter.enable(mode) else presenter.disable(mode)
        }

        close.setOnClickListener {
            finish()
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }

        startLabel.setOnClickListener {
            // The start picker's lower bound is derived from the current Date().
            selectDate(getString(R.string.modes_select_start_date), Date().calendar) {
                presenter.selectedStartDate(it)
                startLabel.text = it.fullDate()
            }
        }

        endLabel.setOnClickListener {
            // The end picker's lower bound is derived from the text startLabel currently shows,
            // which ties the end's minimum to the chosen start.
            selectDate(getString(R.string.modes_select_end_date),
                Date().calendar.fromFullDate(startLabel.text.toString())) {
                presenter.selectedEndDate(it)
                endLabel.text = it.fullDate()
            }
        }

        zeroSpeed.setOnCheckedChangeListener { _, checked ->
            presenter.speedLoggingChanged(checked)
        }

        // Privacy mode is visible only to super users, and it stays hidden when settings hold no
        // user.
        privacyMode.setVisible(Injector.getInstance().settings.user?.isSuperUser ?: false)
        privacyMode.setOnCheckedChangeListener { _, checked ->
            presenter.privacyModeChanged(checked)
        }
    }

    override fun disableSwitches() {
        garageMode.setSwitchEnabled(false)
        transportMode.setSwitchEnabled(false)
    }

    override fun enableSwitches() {
        garageMode.setSwitchEnabled(true)
        transportMode.setSwitchEnabled(true)
    }

    override fun setStartEndLabels(start: String?, end: String?) {
        // A null value shows the modes_select_date placeholder instead.
        startLabel.text = start ?: R.string.modes_select_date.text
        endLabel.text = end ?: R.string.modes_select_date.text
    }

    override fun switch(mode: Mode, value: Boolean) {
        when (mode) {
            Mode.garage -> {
                garageMode.setValue(value)
            }
            Mode.transport -> {
                transportMode.setValue(value)
            }
        }
    }

    override fun showLoading(option: Boolean) {
        loading.setVisible(option)
        // While loading, all four toggles are disabled so no change can be made while the
        // indicator shows, and passing false re-enables them.
        garageMode.isEnabled = !option
        transportMode.isEnabled = !option
        zeroSpeed.isEnabled = !option
        privacyMode.isEnabled = !option
    }

    override fun showSelectDateError() {
        DropdownToast.show(DropdownToast.ERROR, getString(R.string.modes_selected_dates_error))
    }

    override fun showGenericError() {
        DropdownToast.show(DropdownToast.ERROR, getString(R.string.login_error_generic))
    }

    override fun setSpeedLogging(option: Boolean) {
        zeroSpeed.setValue(option)
    }

    override fun setPrivacyMode(option: Boolean) {
        privacyMode.setValue(option)
    }

    override fun notifyModesUpdated() {
        // Any receiver registered for this action string can react to the update, so the string
        // must match its filter exactly.
        sendBroadcast(AnkoInternals.createIntent("broadcast_modes_updated"))
    }

    // Picks a date, then a time; on the day of minTime, earlier times are blocked
    private fun selectDate(title: String, minTime: Calendar? = null, selected : (Calendar) -> Unit) {
        // Both pickers open at the current date and time, and the time picker uses 24-hour mode.
        val now = Calendar.getInstance()
        val dateFragment = DatePickerDialog.newInstance({ _, year, month, day ->
            val timeFragment = TimePickerDialog.newInstance({ _, hour, minute, second ->
                selected(Calendar.getInstance().from(year, month, day, hour, minute, second))
            }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true)

            // If minTime is 14:30 on the picked day, times before 14:30 are blocked, while any
            // later day gets no time limit.
            if (minTime != null && minTime.get(Calendar.YEAR) == year &&
                minTime.get(Calendar.MONTH) == month &&
                minTime.get(Calendar.DAY_OF_MONTH) == day) {
                timeFragment.setMinTime(minTime.get(Calendar.HOUR_OF_DAY), minTime.get(Calendar.MINUTE),
                    minTime.get(Calendar.SECOND))
            }

            timeFragment.show(supportFragmentManager, "")
            timeFragment.title = title
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))

        if (minTime != null)
            // Days before minTime cannot be picked in the date dialog.
            dateFragment.minDate = minTime

        dateFragment.show(supportFragmentManager, "")
        dateFragment.setTitle(title)
    }

    /**
     * Returns null, so this dialog-style screen supplies no custom toolbar.
     */
    override fun toolbar() : CustomToolbar? = null
}

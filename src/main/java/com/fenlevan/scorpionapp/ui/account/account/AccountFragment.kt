/*
 * Shows the signed-in user's profile and settings, and passes every edit to an AccountPresenter,
 * which answers through the AccountContract.View methods below. onViewCreated wires each control
 * either to a presenter call or straight to an activity launch. The presenter then pushes data
 * back through showUser, showAlerts, showTimezone and setMapType. Picking a timezone is a round
 * trip: the presenter calls openTimezoneScreen, the choice returns in onActivityResult under
 * request code 0, and it goes back to presenter.selectedTimezone. reloadView depends on the
 * lateinit presenter having been assigned in onViewCreated.
 */
package com.fenlevan.scorpionapp.ui.account.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.interfaces.AccountHolder
import com.fenlevan.scorpionapp.data.models.User
import com.fenlevan.scorpionapp.ui.BaseDrawerFragment
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.account.crashinfo.CrashDetectionInfoActivity
import com.fenlevan.scorpionapp.ui.account.info.InfoActivity
import com.fenlevan.scorpionapp.ui.account.info.InfoContract
import com.fenlevan.scorpionapp.ui.account.medicalinfo.MedicalInfoActivity
import com.fenlevan.scorpionapp.ui.account.privacy.PrivacyPolicyActivity
import com.fenlevan.scorpionapp.ui.account.selecttimezone.SelectTimezoneActivity
import com.fenlevan.scorpionapp.ui.account.setpassword.SetPasswordDialog
import com.fenlevan.scorpionapp.ui.account.setpin.SetPINDialog
import com.fenlevan.scorpionapp.ui.util.extensions.setVisible
import com.fenlevan.scorpionapp.ui.util.views.LoadingView
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.MenuToolbarButton
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.NotificationsToolbarButton

import kotlinx.android.synthetic.main.account.*

import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult

class AccountFragment : BaseDrawerFragment(), AccountContract.View {

    //region Variables
    private lateinit var loadingView: LoadingView
    private lateinit var presenter: AccountPresenter
    //endregion

    //region Lifecycle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadingView = LoadingView(activity!!)
        // The presenter gets display names, not resource ids: each map style id from settings is
        // resolved with getString. A name's position in this list is the index that
        // openMapSelection and selectedMapType exchange.
        presenter = AccountPresenter(this, Injector.instance.settings.mapStyles.map { getString(it) })
        // These fields are read-only: showUser fills them, but the user cannot focus them to edit.
        name.setFocusable(false)
        email.setFocusable(false)
        phone.setFocusable(false)
        // These listeners are attached before any data arrives, so later setChecked calls in
        // showAlerts and showUser also reach the presenter whenever they change the switch state.
        pushNotifications.setOnCheckedChangeListener { _, isChecked -> presenter.changedAlerts(isChecked) }
        // Checked means miles and unchecked means kilometres; showUser maps the stored value back
        // the same way.
        units.setOnCheckedChangeListener { _, isChecked -> presenter.changedUnits(if (isChecked) User.DistanceUnits.MILES else User.DistanceUnits.KMS) }
        timezone.setOnClickListener { presenter.timezonePressed() }
        setPin.setOnClickListener { SetPINDialog() }
        setPassword.setOnClickListener { SetPasswordDialog() }
        terms.setOnClickListener { startActivity<InfoActivity>("type" to InfoContract.TYPE_TERMS) }
        mapType.setOnClickListener { presenter.mapTypePressed() }
        updateMedicalInfo.setOnClickListener { startActivity<MedicalInfoActivity>() }
        information.setOnClickListener { startActivity<CrashDetectionInfoActivity>() }
        faqs.setOnClickListener { startActivity<InfoActivity>("type" to InfoContract.TYPE_CRASH_FAQ) }
        crashTOs.setOnClickListener { startActivity<InfoActivity>("type" to InfoContract.TYPE_CRASH_TOS) }
        privacy.setOnClickListener { startActivity<PrivacyPolicyActivity>() }
        // The crash settings section is always hidden when the view is built; nothing in this
        // fragment shows it again.
        crashSettingsContainer.setVisible(false)

    }

    override fun reloadView() {
        super.reloadView()
        presenter.refreshUser()
    }
    //endregion

    //region Toolbar implementation
    override fun toolbar(): CustomToolbar {
        // Driver mode gets only the menu button; otherwise a notifications button is added on the
        // right.
        return if (Injector.instance.settings.isDriverMode) {
            CustomToolbar(
                activity = activity as AppCompatActivity,
                title = super.title,
                leftButton = MenuToolbarButton(activity!!, menu!!))
        } else {
            CustomToolbar(
                activity = activity as AppCompatActivity,
                title = super.title,
                leftButton = MenuToolbarButton(activity!!, menu!!),
                rightButton = NotificationsToolbarButton(activity!!))
        }
    }
    //endregion

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 0 pairs this with openTimezoneScreen. Cancelled results and results without
        // data are ignored. The chosen timezone is read from the "result" extra.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            presenter.selectedTimezone(data.getStringExtra("result")!!)
        }
    }

    override fun showShowSpeedOption(value: Boolean) {
        // The row is revealed whenever the presenter offers the option, whatever the value is.
        showSpeedContainer.setVisible(true)
        showSpeed.setChecked(value)
        // The listener is attached after setChecked, so setting the starting value is not echoed
        // back to the presenter.
        showSpeed.setOnCheckedChangeListener { _, isChecked -> presenter.selectedShowSpeedOnMap(isChecked) }
    }

    //region Contract implementation
    override fun showUser(user: AccountHolder) {
        // The full name is built as first name, a space, then last name.
        name.setText(user.firstName + " " + user.lastName)
        email.setText(user.email)
        phone.setText(user.mobilePhone)
        units.setChecked(user.distanceUnits == User.DistanceUnits.MILES)
        timezone.setText(user.timezone)
    }

    override fun showLoading(show: Boolean) {
        if (show) loadingView.show() else loadingView.hide()
    }

    override fun showTimezone(timezone: String) {
        this.timezone.setText(timezone)
    }

    override fun showAlerts(checked: Boolean) {
        pushNotifications.setChecked(checked)
    }

    override fun disableTimezone() {
        // Only the text colour changes; the click listener from onViewCreated stays attached.
        timezone.setTextColor(ContextCompat.getColor(activity!!, R.color.theme_text_gray))
    }

    override fun openTimezoneScreen() {
        startActivityForResult<SelectTimezoneActivity>(0)
    }

    override fun openMapSelection(selected: Int, mapTypes: List<String>) {
        val builder = AlertDialog.Builder(activity!!, R.style.AlertDialog)
        // Each tap sends its index to the presenter at once. Both buttons have null listeners and
        // only dismiss the dialog, so Cancel does not undo a choice already sent.
        builder.setSingleChoiceItems(mapTypes.toTypedArray(), selected, { _, which -> presenter.selectedMapType(which) })
        builder.setNegativeButton(getString(android.R.string.cancel), null)
        builder.setPositiveButton(getString(android.R.string.ok), null)
        builder.setTitle(getString(R.string.account_map_type))
        builder.show()
    }

    override fun setMapType(type: String) {
        selectedMapType.setText(type)
    }
    //endregion
}

/*
 * First wizard step: it inflates the alert form, fills the geofence dropdown from
 * GeofenceRepository and ties the country picker to the phone field. Each field is exposed as a
 * getter that reads the live view on every call, so nothing is cached and every getter needs the
 * view to exist. The host activity calls validate(), which shows its own error toast, and then
 * reads the getters to build the alert.
 */
package com.fenlevan.scorpionapp.ui.geofences.createAlert

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Geofence
import com.fenlevan.scorpionapp.ui.domain.GeofenceRepository
import com.fenlevan.scorpionapp.ui.reporting.ReportingDropdownItem
import com.fenlevan.scorpionapp.ui.reporting.ReportingInputItem
import com.fenlevan.scorpionapp.ui.reporting.ReportingSegmentedItem
import com.fenlevan.scorpionapp.ui.util.views.DropdownToast
import com.hbb20.CountryCodePicker

class CreateAlertStep1Fragment : Fragment() {

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
			inflater.inflate(R.layout.geofences_create_alert_step_1, container, false)

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// The dropdown is filled asynchronously and no error handler is given, so a failed load
		// leaves it empty and validation then fails on geofence. A list arriving after the view is
		// gone is dropped.
		GeofenceRepository.getGeofences({
			this.view?.findViewById<ReportingDropdownItem>(R.id.geofence)?.items = it
		}, null)

		requireView().findViewById<TextView>(R.id.stepTitle).text = getString(R.string.geofences_alerts_step, "1", "2")

		// Registering the phone field lets the picker combine the selected country code with the
		// typed number, which the phone getter reads through formattedFullNumber.
		requireView().findViewById<CountryCodePicker>(R.id.countryPicker).registerCarrierNumberEditText(requireView().findViewById<EditText>(R.id.phone))
	}

	fun validate(): Boolean {
		// Boolean.or is a plain infix function, not the short-circuit ||, so all five getters run
		// on every call. The result is true only when name, level, description, geofence and
		// activation are all set.
		val validated = name.isNullOrEmpty()
				.or(getLevel().isNullOrEmpty())
				.or(description.isNullOrEmpty())
				.or(geofence == null)
				.or(activation.isNullOrEmpty())
				.not()

		if (!validated) {
			DropdownToast.show(DropdownToast.ERROR, getString(R.string.geofences_alert_create_error_fill_fields))
		}

		return validated
	}

	val name: String? get() = requireView().findViewById<ReportingInputItem>(R.id.name).getValue()

	fun getLevel(): String? = requireView().findViewById<ReportingSegmentedItem>(R.id.level).selected

	/**
	 * Because toString never returns null, only an empty field fails validation.
	 */
	val description: String? get() = requireView().findViewById<EditText>(R.id.description).text.toString()

	val geofence: Geofence? get() = requireView().findViewById<ReportingDropdownItem>(R.id.geofence).selected as Geofence?

	val activation: String? get() = requireView().findViewById<ReportingSegmentedItem>(R.id.activation).selected

	/**
	 * Email is not checked by validate(), so it can come back as an empty string.
	 */
	val email: String get() = requireView().findViewById<EditText>(R.id.email).text.toString()

	// Drops a leading trunk "0" and returns the full number with "00" as international prefix
	val phone: String?
		get() {
			val phoneNumber = requireView().findViewById<EditText>(R.id.phone).text.toString()
			if (phoneNumber.isNotBlank()) {
				// Only one leading zero is removed per call, and the edited field keeps the
				// change. For example, "0612345678" becomes "612345678". A picker result of
				// "+33612345678" is then returned as "0033612345678", and a null result stays
				// null.
				requireView().findViewById<EditText>(R.id.phone).text = SpannableStringBuilder(phoneNumber.removePrefix("0"))
			}
			return requireView().findViewById<CountryCodePicker>(R.id.countryPicker).formattedFullNumber?.replace("+", "00")
		}

}

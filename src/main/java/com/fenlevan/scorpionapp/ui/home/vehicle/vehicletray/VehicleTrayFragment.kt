/*
 * Drives a collapsible tray for one selected vehicle: a header, a body and a grid of action
 * buttons, plus a child VehicleTrayModalFragment that slides over it. setVehicle must run after
 * the view exists and before any button is used, because the click handlers read the lateinit
 * vehicle. Tapping the header toggles showOptions, which resizes the options container and root
 * layout and records the result in collapsed. Several buttons only set the modal's type and slide
 * it in; others start activities, open a map or ask the repository for a fresh copy of the
 * vehicle. A ping's result goes to the listener set with setOnPingRequestedListener.
 */
package com.fenlevan.scorpionapp.ui.home.vehicle.vehicletray

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.fenlevan.scorpionapp.BuildConfig
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.domain.modelextensions.isSubscriptionValid
import com.fenlevan.scorpionapp.ui.home.vehicle.dialogs.MessageScorpionActivity
import com.fenlevan.scorpionapp.ui.home.vehicle.dialogs.modes.ModesActivity
import com.fenlevan.scorpionapp.ui.home.vehicle.modal.VehicleTrayModalFragment
import com.fenlevan.scorpionapp.ui.util.extensions.ExpandableRelativeLayout
import com.fenlevan.scorpionapp.ui.util.extensions.text
import com.fenlevan.scorpionapp.ui.util.extensions.hide
import com.fenlevan.scorpionapp.ui.util.extensions.isVisible
import com.fenlevan.scorpionapp.ui.util.extensions.openMap
import com.fenlevan.scorpionapp.ui.util.extensions.setVisible

import kotlinx.android.synthetic.main.home_vehicle_tray.view.*

import org.jetbrains.anko.startActivity

import kotlin.math.hypot
import kotlin.math.max

class VehicleTrayFragment : Fragment() {

	//region Fields

	private var collapsed = true

	/**
	 * Assigned only by setVehicle, and only when the header and body are present; reading it
	 * earlier throws UninitializedPropertyAccessException.
	 */
	private lateinit var vehicle: Vehicle
	/**
	 * Stays null until set, and sendPing calls it with ?.invoke, so a ping finished with no
	 * listener is silently dropped.
	 */
	private var onPingRequestedListener: ((vehicle: Vehicle) -> Unit)? = null

	private val settingsManager = Injector.instance.settings

	/**
	 * Shares the current vehicle with the tray, since setVehicle copies it here, and shows one
	 * content type at a time as chosen by showModal.
	 */
	private lateinit var modal: VehicleTrayModalFragment

	//endregion

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
		inflater.inflate(R.layout.home_vehicle_tray, container, false).also {
			// The non-null cast throws if the child fragment manager finds no fragment with this
			// id or finds one of another type.
			modal = childFragmentManager.findFragmentById(R.id.vehicle_modal_fragment) as VehicleTrayModalFragment
		}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		//Setup header
		requireView().header.setOnClickListener {
			// The toggle reads the container's own collapsed state rather than the collapsed
			// field, so the two can disagree without the header breaking.
			if(requireView().optionsContainer.isCollapsed())
				expand()
			else
				collapse()
		}

		//Setup floating more button
		requireView().moreButton.setOnClickListener {
			// Visibility of the buttons container is the only toggle state, so each tap flips the
			// reveal direction.
			showMoreButtons(!requireView().buttonsContainer.isVisible())
		}

		//Setup Scorpion button
		requireView().messageButton.setOnClickListener {
			// Only the vehicle id travels, under the extra key "vehicle".
			activity?.startActivity<MessageScorpionActivity>("vehicle" to vehicle.id)
			activity?.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
		}

		//Setup modes button
		requireView().modesButton.setOnClickListener {
			// An invalid subscription blocks this button, the EWM alerts button and the ping
			// button with the same toast.
			if(vehicle.isSubscriptionValid()) {
				activity?.startActivity<ModesActivity>("vehicle" to vehicle.id)
				activity?.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
			} else {
				Toast.makeText(activity, R.string.error_subscription_expired, Toast.LENGTH_SHORT).show()
			}
		}

		//Setup G-Sense button
		requireView().gSenseButton.setOnClickListener {
			showModal(VehicleTrayModalFragment.ModalType.gsense)
		}

		//Setup details button
		requireView().detailsButton.setOnClickListener {
			showModal(VehicleTrayModalFragment.ModalType.details)
		}

		//Setup subscription button
		requireView().subscriptionButton.setOnClickListener {
			showModal(VehicleTrayModalFragment.ModalType.subscription)
		}

		//Setup EWM alerts button
		requireView().ewmAlertsButton.setOnClickListener {
			if(vehicle.isSubscriptionValid()) {
				showModal(VehicleTrayModalFragment.ModalType.ewm)
			} else {
				Toast.makeText(activity, R.string.error_subscription_expired, Toast.LENGTH_SHORT).show()
			}
		}

		//Setup directions button
		requireView().directionsButton.setOnVehicleTrayButtonListener {
			// Deselected at once so the button doesn't stay toggled; position!! throws if the
			// vehicle has no position.
			requireView().directionsButton.isSelected = false
			activity!!.openMap(vehicle.position!!.lat, vehicle.position!!.lng)
		}

		//Setup ping button
		requireView().pingButton.setOnVehicleTrayButtonListener {
			if(vehicle.isSubscriptionValid()) {
				// The flag is cleared before the dialog shows, so the hint appears once even if
				// the user cancels; after that, pings go straight to sendPing.
				if(settingsManager.isUserFirstRefresh) {
					settingsManager.isUserFirstRefresh = false

					AlertDialog.Builder(requireContext(), R.style.AlertDialog).apply {
						setNegativeButton(android.R.string.cancel, null)
						setPositiveButton(android.R.string.ok) { _, _ ->
							sendPing()
						}
						setMessage(R.string.vehicle_details_pint_hint)
					}.show()
				} else {
					sendPing()
				}
			} else {
				Toast.makeText(activity, R.string.error_subscription_expired, Toast.LENGTH_SHORT).show()
			}
		}

		//Setup follow button
		requireView().followButton.setOnVehicleTrayButtonListener {
			// `it` is the button's new selected state; -1 marks "nothing followed", and setVehicle
			// compares the stored id to pick the label.
			if(it) {
				requireView().followButton.setText(R.string.vehicle_details_unfollow.text)
				settingsManager.followedVehicleId = vehicle.id
			} else {
				requireView().followButton.setText(R.string.vehicle_details_follow.text)
				settingsManager.followedVehicleId = -1
			}
		}

		// Replace _brand in the label
		requireView().messageButtonTitle.text = getString(R.string.vehicle_details_message_scorpion).replace("_brand", "SCORPION")

		// Only the FLEETCORE brand hides these buttons.
		if(BuildConfig.BRAND == "FLEETCORE") {
			requireView().subscriptionButton.setVisible(false)
			requireView().messageButton.setVisible(false)
		}

		// Runs once per view creation, so driver mode is read only then and later changes need a
		// new view.
		if(Injector.instance.settings.isDriverMode) {
			requireView().modesButton.setVisible(false)
			requireView().subscriptionButton.setVisible(false)
		}
	}

	/**
	 * Collapses first so the modal slides out and the sizes reset before the imported hide
	 * extension runs.
	 */
	fun hide() {
		if(!collapsed) {
			collapse()
		}
		this.hide(activity as AppCompatActivity)
	}

	fun setVehicle(vehicle: Vehicle) {
		// If either view is missing, the whole update is skipped and the previous vehicle stays in
		// place.
		if(requireView().header != null && requireView().body != null) {
			this.vehicle = vehicle
			modal.vehicle = vehicle

			//Set data to header and body
			requireView().header.setVehicle(vehicle)
			requireView().body.setVehicle(vehicle)

			//Set follow button
			if(vehicle.id == settingsManager.followedVehicleId) {
				requireView().followButton.setText(R.string.vehicle_details_unfollow.text)
				requireView().followButton.isSelected = true
			} else {
				requireView().followButton.setText(R.string.vehicle_details_follow.text)
				requireView().followButton.isSelected = false
			}

			//Show hide G-Sense and EWM alerts buttons
			if(BuildConfig.BRAND == "TRAKKING") {
				// Only the TRAKKING brand can show these, and only for features the vehicle
				// doesn't report as NOTINSTALLED.
				requireView().gSenseButton.setVisible(vehicle.gSense != Vehicle.GSense.NOTINSTALLED)
				requireView().ewmAlertsButton.setVisible(vehicle.eWMEnabled != Vehicle.EWM.NOTINSTALLED)
			} else {
				requireView().gSenseButton.setVisible(false)
				requireView().ewmAlertsButton.setVisible(false)
			}

			//Show alert container
			requireView().alertContainer.setVisible(vehicle.isInAlertMode())
			// A position state of "ALM" picks the red background and alarm text; any other alert
			// state gets orange and the alert text.
			if(vehicle.isInAlertMode()) {
				requireView().alertContainer.setBackgroundColor(
					ContextCompat.getColor(requireContext(),
						if(vehicle.position?.state == "ALM") R.color.alarm_red else R.color.alert_orange))
				requireView().alertText.text = requireContext().getString(
					if(vehicle.position?.state == "ALM") R.string.alarm_notification else R.string.alert_notification)
			}
		}
	}

	fun setOnPingRequestedListener(listener: (vehicle: Vehicle) -> Unit) {
		onPingRequestedListener = listener
	}

	/**
	 * Shows the pending label, then fetches the vehicle by id; the callback restores the label and
	 * passes the fetched vehicle on, and it!! throws if the callback gets null.
	 */
	fun sendPing() {
		requireView().pingButton.setText(R.string.vehicle_details_ping_pending.text)

		VehicleRepository.getVehicle(vehicle.id, false, {
			requireView().pingButton?.isSelected = false
			requireView().pingButton?.setText(R.string.vehicle_details_ping.text)
			onPingRequestedListener?.invoke(it!!)
		}, null)
	}

	//region Functions

	private fun showOptions(show: Boolean) {
		// Target heights come from dimension resources; collapsing shrinks the options container
		// and sets the root to the collapsed height.
		if(show) {
			requireView().optionsContainer.expandTo(requireActivity().resources
				.getDimension(R.dimen.vehicle_details_expanded).toInt())
			requireView().findViewById<ExpandableRelativeLayout>(R.id.rootView).expandTo(requireActivity().resources
				.getDimension(R.dimen.vehicle_tray_expanded).toInt())
		} else {
			requireView().optionsContainer.collapse()
			requireView().findViewById<ExpandableRelativeLayout>(R.id.rootView).expandTo(requireActivity().resources
				.getDimension(R.dimen.vehicle_tray_collapsed).toInt())
		}
		requireView().header.showDark(show)
		// hide() reads this to decide whether it must collapse.
		collapsed = !show
	}

	private fun showModal(type: VehicleTrayModalFragment.ModalType) {
		modal.type = type
		modal.slideIn()
	}

	private fun collapse() {
		// Fragment.isVisible, so a hidden modal isn't slid out twice.
		if(modal.isVisible) {
			modal.slideOut()
		}
		showOptions(false)
	}

	private fun expand() {
		showOptions(true)
	}

	private fun updateMoreButton(open: Boolean) {
		// Callers pass !show, so open=true means the buttons are closing: the "more" icon returns
		// and the tint fades red to white.
		requireView().moreButton.setImageResource(if(open) R.drawable.icn_vehicle_details_more_btn
		else R.drawable.icn_vehicle_details_close_btn)

		val colorWhite = ContextCompat.getColor(requireContext(), R.color.md_white_1000)
		val colorRed = ContextCompat.getColor(requireContext(), R.color.fleet_red)

		val colorFrom = if(open) colorRed else colorWhite
		val colorTo = if(open) colorWhite else colorRed

		// ArgbEvaluator blends each colour channel, so the 250 ms tint passes smoothly through the
		// colours in between.
		val colorAnimation = ValueAnimator.ofObject(ArgbEvaluator(), colorFrom, colorTo)
		colorAnimation.duration = 250 // milliseconds

		colorAnimation.addUpdateListener {
			requireView().moreButton.backgroundTintList = ColorStateList.valueOf(it.animatedValue as Int)
		}
		colorAnimation.start()
	}

	private fun showMoreButtons(show: Boolean) {
		val container = requireView().buttonsContainer
		val header = requireView().header

		// x is 85% of the header's horizontal centre. With header.x=0, width=400 and height=100,
		// x=170 and y=50, so radius = hypot(max(170,230), max(50,50)) = hypot(230,50) ≈ 235.4.
		val x = ((header.x + header.width / 2) * 0.85).toInt()
		val y = header.y.toInt() + header.height/2
		var radius = hypot(max(x, header.width - x).toDouble(), max(y, header.height - y).toDouble()).toFloat()

		// When showing, reveal gets 0 then radius in its third and fourth arguments; when hiding,
		// radius then 0.
		val startRadius = if(show) radius else 0.0f
		val endRadius = if(show) 0.0f else radius

		container.reveal(x, y, endRadius, startRadius,250L)

		updateMoreButton(!show)
	}

	//endregion
}

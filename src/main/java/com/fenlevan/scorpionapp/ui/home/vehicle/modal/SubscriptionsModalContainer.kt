/*
 * Fills the subscription modal with the plan length in months and the expiry date from the vehicle
 * unit's subscription. A button opens the portal's subscription list for the vehicle's unitId in a
 * browser.
 */
package com.fenlevan.scorpionapp.ui.home.vehicle.modal

import android.content.Context
import android.view.View
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import kotlinx.android.synthetic.main.home_vehicle_tray_modal_subscription.view.*
import org.jetbrains.anko.browse

class SubscriptionsModalContainer : ModalContainer() {
    override fun getTitle(context: Context) = context.getString(R.string.vehicle_details_subscription)
    override fun getType() = VehicleTrayModalFragment.ModalType.subscription
    override fun getLayout() = R.layout.home_vehicle_tray_modal_subscription
    override fun getRootId() = R.id.subscriptionContainer
    override fun setVehicle(vehicle: Vehicle, view: View) {
        val subscription = vehicle.vehicleUnit?.subscription
        // With no unit or no subscription this shows 0; a length of 12 shows "12" followed by the
        // months string.
        view.plan.text = "${subscription?.length ?: 0} ${view.context.getString(R.string.subscription_length_months)}"
        val splitDate = subscription?.end?.split("-") ?: listOf()
        // reverse the three date parts for display
        if(splitDate.size == 3)
            // Only an end value that splits on '-' into exactly three parts is reordered, so
            // "aaaa-bb-cc" shows as "cc-bb-aaaa"; anything else, including null, shows "-".
            view.expiry.text = splitDate.last() + "-" + splitDate[1] + "-" + splitDate.first()
        else
            view.expiry.text = "-"
        view.seeSubscription.setOnClickListener {
            with(view.context) {
                // Anko's browse opens the URL from the view's context, with unitId appended as the
                // last path segment.
                browse("https://tracker-portal.example/customer/subscription/list/${vehicle.unitId}")
            }
        }
    }
}

/*
 * Extensions on Vehicle turn its position into a map LatLng and compare end times with the current
 * time.
 */
package com.fenlevan.scorpionapp.ui.domain.modelextensions

import com.google.android.gms.maps.model.LatLng
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.util.extensions.timestamp
import com.fenlevan.scorpionapp.ui.util.extensions.toDate
import java.util.Date

fun Vehicle.getPosition(): LatLng = LatLng(position!!.lat, position!!.lng)

/**
 * A missing end date or a parse failure counts as not valid.
 */
fun Vehicle.isSubscriptionValid(): Boolean {
  if (vehicleUnit?.subscription == null) return false
  return try {
    (vehicleUnit?.subscription?.end?.toDate("yyyy-MM-dd")?.timestamp
            ?: 0) > Date().timestamp
  } catch (e: Exception) {
    false
  }
}

/**
 * A null end time counts as 0, so the mode reads as inactive.
 */
val Vehicle.isGarageModeActive: Boolean
  get() = (garageModeEnd ?: 0) > Date().timestamp

val Vehicle.isTransportModeActive: Boolean
  get() = (transportModeEnd ?: 0) > Date().timestamp

/*
 * The three ways an alert can target vehicles, as derived by assignedVehiclesType.
 */
package com.fenlevan.scorpionapp.ui.domain.modelextensions

enum class AlertAssignedVehiclesType {
  ALL_VEHICLES,
  VEHICLE,
  GROUP;
}

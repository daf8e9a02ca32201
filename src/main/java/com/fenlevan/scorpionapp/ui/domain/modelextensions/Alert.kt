/*
 * Extension functions on Alert copy per-weekday start and end times from Day entries into the
 * alert's fields. They also encode which vehicles the alert targets through groupId and vehicleId,
 * where zero means unset. The three setters keep at most one id non-zero.
 */
package com.fenlevan.scorpionapp.ui.domain.modelextensions

import com.fenlevan.scorpionapp.data.models.Alert
import com.fenlevan.scorpionapp.ui.geofences.createAlert.Day
import com.fenlevan.scorpionapp.ui.util.extensions.toTime

/**
 * Weekdays missing from the list keep their current times, and a weekday listed twice takes its
 * later entry.
 */
fun Alert.setDays(days: List<Day>) {
  days.forEach { day ->
    when (Alert.Days.fromString(day.weekDay)) {
      Alert.Days.Mo -> {
        mondayStart = day.startDate.toTime()
        mondayEnd = day.endDate.toTime()
      }
      Alert.Days.Tu -> {
        tuesdayStart = day.startDate.toTime()
        tuesdayEnd = day.endDate.toTime()
      }
      Alert.Days.We -> {
        wednesdayStart = day.startDate.toTime()
        wednesdayEnd = day.endDate.toTime()
      }
      Alert.Days.Th -> {
        thursdayStart = day.startDate.toTime()
        thursdayEnd = day.endDate.toTime()
      }
      Alert.Days.Fr -> {
        fridayStart = day.startDate.toTime()
        fridayEnd = day.endDate.toTime()
      }
      Alert.Days.Sa -> {
        saturdayStart = day.startDate.toTime()
        saturdayEnd = day.endDate.toTime()
      }
      Alert.Days.Su -> {
        sundayStart = day.startDate.toTime()
        sundayEnd = day.endDate.toTime()
      }
    }
  }
}

/**
 * A non-zero groupId wins even if vehicleId is also set, e.g. groupId 3 with vehicleId 7 gives
 * GROUP.
 */
val Alert.assignedVehiclesType: AlertAssignedVehiclesType
  get() = when {
    groupId == 0 && vehicleId == 0 -> AlertAssignedVehiclesType.ALL_VEHICLES
    groupId != 0 -> AlertAssignedVehiclesType.GROUP
    else -> AlertAssignedVehiclesType.VEHICLE
  }

fun Alert.setAllVehiclesAssigned() {
  groupId = 0
  vehicleId = 0
}

fun Alert.setOneVehicleAssigned(id: Int) {
  groupId = 0
  vehicleId = id
}

fun Alert.setGroupAssigned(id: Int) {
  groupId = id
  vehicleId = 0
}

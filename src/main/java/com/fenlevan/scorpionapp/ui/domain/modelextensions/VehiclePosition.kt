package com.fenlevan.scorpionapp.ui.domain.modelextensions

import com.fenlevan.scorpionapp.data.models.VehiclePosition

/**
 * Checks if the given VehiclePosition is null/invalid
 */
val VehiclePosition.isNull
  get() = lat == 0.0 && lng == 0.0

package com.fenlevan.scorpionapp.ui.domain.modelextensions

/**
 * The keys of the medical data JSON written and read in RSTMedicalData.kt.
 */
internal enum class Properties {
  FIRSTNAME,
  LASTNAME,
  ALLERGIES,
  MEDICATIONS,
  OTHER,
  BLOODTYPE,
  DIABETIC,
  PHONE,
}

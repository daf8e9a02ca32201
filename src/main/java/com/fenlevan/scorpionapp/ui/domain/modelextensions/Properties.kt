package com.fenlevan.scorpionapp.ui.domain.modelextensions

/**
 * Private and not referenced in this file.
 */
private enum class Properties {
  ALLERGIES,
  MEDICATIONS,
  OTHER,
  BLOODTYPE,
  DIABETIC,
  PHONE,
}

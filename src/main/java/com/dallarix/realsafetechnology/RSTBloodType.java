package com.dallarix.realsafetechnology;

/** User's blood type. Used to create emergency alert report. */
public enum RSTBloodType {
    /**
     * Default for RSTMedicalData.bloodType when the user gives none.
     */
    unknown,
    aPlus,
    aMinus,
    bPlus,
    bMinus,
    oPlus,
    oMinus,
    abPlus,
    abMinus
}

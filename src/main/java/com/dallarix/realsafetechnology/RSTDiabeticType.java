package com.dallarix.realsafetechnology;

/** The diabetic type of the user. Used to create emergency alert report. */
public enum RSTDiabeticType {
    /**
     * notDiabetic is the default for RSTMedicalData.diabetic.
     */
    notDiabetic,
    typeOne,
    typeTwo
}

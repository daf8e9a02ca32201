package com.dallarix.realsafetechnology;

/** The possible states of the SDK after activation. */
public enum RSTActivationState {
    /** SDK is authorized. */
    authorized,
    /** SDK is not authorized. Check that activation code is right. */
    unauthorized,
    /** Medical data is missing or not valid. */
    invalidMedicalData,
    /** General Error. */
    error,
}

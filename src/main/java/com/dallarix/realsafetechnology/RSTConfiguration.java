package com.dallarix.realsafetechnology;

/**
 * All configuration options available for the library.
 */
public class RSTConfiguration {
    // Configurable properties

    /**
     * Delegate to receive log messages.
     */
    public RSTLoggerDelegate logger;

    /**
     * Delegate to vehicle state changes messages.
     */
    public RSTStateObserverDelegate stateObserver;

    /**
     * Delegate to receive emergency alert messages.
     */
    public RSTEmergencyAlertDelegate emergencyAlert;

    /**
     * Delegate to receive user guard messages.
     */
    public RSTUserGuardDelegate userGuard;

    /**
     * Delegate to receive user's biometric information.
     */
    public RSTMedicalInformationSource medicalDataSource;

    /**
     * How many times we attempt to send an emergency alert (Default 3).
     */
    public int numberOfAlertRetries = 3;

    /**
     * The interval of accelerometer updates. Default is 0.2 (5Hz).
     */
    public double accelerometerUpdateInterval = 0.2;

    /**
     * Mode for the transaction (test or live). Defaults to test.
     */
    public RSTMode mode = RSTMode.testing;
}

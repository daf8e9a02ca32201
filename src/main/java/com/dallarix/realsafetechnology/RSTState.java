package com.dallarix.realsafetechnology;

/**
 * Possible states of the SDK.
 * */
public enum RSTState {
    /**
     * Only stopped is reported by the engine, from stopMonitoring().
     */
    monitoring,
    stopped,
    reset
}

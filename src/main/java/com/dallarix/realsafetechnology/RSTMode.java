package com.dallarix.realsafetechnology;

/**
 * Mode of the SDK.
 * Use test for development and testing.
 * Use live for the released app.
 * */
public enum RSTMode {
    /** Use test for development and testing. */
    testing,
    /** Use live for the released app. */
    live
}

package com.dallarix.realsafetechnology;

/** User Guard state */
public enum RSTUserGuard {
    /** User Guard has been activated. */
    activated,
    /** User Guard is waiting */
    waiting,
    /** User Guard has finished */
    end,
    /** User Guard has been reset */
    reset,
}

/*
 * Callback that step detection fires with the timestamp of each detected shake.
 */
package com.dallarix.realsafetechnology;

interface StepListener {
    void onShake(long timeUNIXNS);
}

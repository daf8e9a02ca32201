/*
 * Feeds accelerometer readings to a StepDetector while GuardMovementMonitor is active, and counts
 * the steps it reports through onShake. GuardMovementMonitor starts it with each check and reads
 * activated on timeout.
 */
package com.dallarix.realsafetechnology;

import android.hardware.SensorEvent;
import android.location.Location;

/**
 * Counts steps from the step detector while the movement check is active. Reaching stepThreshold
 * sets activated; each check starts with none.
 */
class StepCountMonitor extends Guard implements StepListener {
    private RealsafeTechnology realSafe;
    private StepDetector stepDetector;

    private int stepCount     = 0;
    boolean activated         = false;
    private int stepThreshold = 15;

    StepCountMonitor(RealsafeTechnology realSafe){
        this.realSafe = realSafe;
        stepDetector  = new StepDetector();
        stepDetector.setListener(this);
    }

    @Override
    void start(){
        stepCount = 0;
        activated = false;
    }

    @Override
    void reset() {
        // Only the count is cleared, so activated keeps its value until the next start.
        stepCount = 0;
    }

    @Override
    void onLocation(Location location) {

    }

    @Override
    void onSensorEvent(SensorEvent event) {
        GuardMovementMonitor gmm =
                (GuardMovementMonitor)realSafe.get(GuardMovementMonitor.class);
        if (gmm.active) {
            stepDetector.addSample(event.timestamp, event.values[0], event.values[1], event.values[2]);
        }
    }

    @Override
    public void onShake(long nanotime) {
        GuardMovementMonitor gmm =
                (GuardMovementMonitor)realSafe.get(GuardMovementMonitor.class);

        // The check may end between feeding a sample and the step callback, so the flag is tested
        // again. At the default threshold of 15, the fifteenth step sets activated, while fourteen
        // leave it false.
        if (gmm.active) {
            this.stepCount = this.stepCount + 1;
            this.activated = this.stepCount >= this.stepThreshold;
            realSafe.logger.realSafe(realSafe, "G4_3 Steps:" + this.stepCount + " , activated: " + this.activated);
        }
    }
}

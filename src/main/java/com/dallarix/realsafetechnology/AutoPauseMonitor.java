/*
 * Pauses and resumes the impact check (AverageMagnitudeMonitor) based on GPS speed. Each fix is
 * converted to km/h. While the movement check or the countdown is running, nothing changes.
 * Otherwise consecutive fixes below or above the speed threshold are counted. numberOfPoints slow
 * fixes in a row reset the impact check and mark it auto-paused; the same number of fast fixes
 * start it again and clear the mark.
 */
package com.dallarix.realsafetechnology;

import android.hardware.SensorEvent;
import android.location.Location;

class AutoPauseMonitor extends Guard {
    private RealsafeTechnology realSafe;
    boolean autoPaused = false;

    private int aboveCount = 0;
    private int belowCount = 0;

    private int numberOfPoints    = 4;
    private int speedThreshold = 20;
    private boolean enabled = true;

    AutoPauseMonitor(RealsafeTechnology realSafe){
        this.realSafe = realSafe;

        // Preferences are read only once, here; zero, negative or absent values keep the defaults
        // of 4 points and 20 km/h, and a non-integer string makes parseInt throw.
        Integer points = Integer.parseInt(
                realSafe.preferences.getString("rst_autopause_number_points", "0"));
        if (points > 0) {
            this.numberOfPoints = points;
        }

        Integer speed = Integer.parseInt(
                realSafe.preferences.getString("rst_autopause_speed_threshold", "0"));
        if (speed > 0) {
            this.speedThreshold = speed;
        }

        enabled = realSafe.preferences.getBoolean("rst_autopause_enabled", true);
    }

    @Override
    void start() {

    }

    @Override
    void reset() {

    }

    @Override
    void onLocation(Location location) {
        // getSpeed is in metres per second, so 5 m/s becomes 18 km/h.
        double currentSpeed = location.getSpeed() * 3.6;
        realSafe.logger.realSafe(realSafe, String.format("Speed:%f km/h", currentSpeed));

        AverageMagnitudeMonitor amm = (AverageMagnitudeMonitor) realSafe.get(AverageMagnitudeMonitor.class);
        GuardMovementMonitor    gmm = (GuardMovementMonitor) realSafe.get(GuardMovementMonitor.class);
        ActivationTimer         at  = (ActivationTimer) realSafe.get(ActivationTimer.class);
        if (gmm.active || at.active) {
            return;
        }

        // Unless auto-pause holds it, a fix starts the check without waiting, so it is running
        // before enough consecutive readings have built up.
        if (!amm.active && !autoPaused) {
            amm.start();
            realSafe.logger.realSafe(realSafe, "G1: Start Monitoring");
        }
        // The two counters reset each other, so only unbroken runs count. Four fixes at 3 m/s
        // (10.8 km/h) pause the check. Resuming it then takes four fixes at 10 m/s (36 km/h) with
        // no slow fix between them.
        if (currentSpeed < speedThreshold ) {
            aboveCount = 0;
            belowCount++;

            // With enabled false the check is never paused, though the counters keep running and
            // the resume branch still works.
            if (enabled && amm.active && belowCount >= numberOfPoints) {
                amm.reset();
                autoPaused = true;
                realSafe.logger.realSafe(realSafe, "G1: Below 20");
            }

        } else {
            belowCount = 0;
            aboveCount++;

            if (!amm.active && aboveCount >= numberOfPoints) {
                amm.start();
                autoPaused = false;
                realSafe.logger.realSafe(realSafe, String.format("G1: Above 20 %b", amm.active));
            }
        }
    }

    @Override
    void onSensorEvent(SensorEvent event) {

    }
}

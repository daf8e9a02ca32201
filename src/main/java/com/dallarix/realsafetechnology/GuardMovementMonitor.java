/*
 * Runs the movement check that follows a possible impact. start marks it active, clears the three
 * detectors and schedules a single timeout after durationSeconds; the detectors only collect data
 * while active is true. On timeout, movement seen by any detector hands over to realSafe.reset();
 * otherwise the ActivationTimer countdown starts. In both cases reset cancels the timer, resets
 * the detectors and clears active.
 */
package com.dallarix.realsafetechnology;

import android.hardware.SensorEvent;
import android.location.Location;

import java.util.Timer;
import java.util.TimerTask;

class GuardMovementMonitor extends Guard {
    private RealsafeTechnology realSafe;
    private Timer timer;
    boolean active = false;
    int durationSeconds = 240;

    GuardMovementMonitor(RealsafeTechnology realSafe){
        this.realSafe = realSafe;

        // Zero, negative or absent preferences keep 240 seconds, and a non-integer string makes
        // parseInt throw.
        Integer duration = Integer.parseInt(
                realSafe.preferences.getString("rst_guard_movement_duration", "0"));
        if (duration > 0){
            this.durationSeconds = duration;
        }
    }

    @Override
    void start() {
        realSafe.logger.realSafe(this.realSafe, "G4 --- Started Movement G ---");

        // Each detector checks this flag before using an event, so it is set before they are
        // started.
        active = true;

        AccelerometerMovementDetector amd =
                (AccelerometerMovementDetector)realSafe.get(AccelerometerMovementDetector.class);
        GpsDistanceMonitor gdm =
                (GpsDistanceMonitor)realSafe.get(GpsDistanceMonitor.class);

        StepCountMonitor scm = (StepCountMonitor)realSafe.get(StepCountMonitor.class);

        amd.start();
        gdm.start();
        scm.start();

        timer = new Timer();
        timer.schedule(new TimerTask(){
            @Override
            public void run(){
                onTimeout();
            }
        }, this.durationSeconds * 1000);
    }

    /**
     * Runs on the Timer thread. The detector flags must be read before reset, because reset clears
     * the step count and recomputes the GPS flag to false.
     */
    void onTimeout() {
        AccelerometerMovementDetector amd =
                (AccelerometerMovementDetector)realSafe.get(AccelerometerMovementDetector.class);
        GpsDistanceMonitor gdm =
                (GpsDistanceMonitor)realSafe.get(GpsDistanceMonitor.class);
        StepCountMonitor scm = (StepCountMonitor)realSafe.get(StepCountMonitor.class);
        ActivationTimer at  = (ActivationTimer)realSafe.get(ActivationTimer.class);

        if (amd.detected || gdm.thresholdExceeded || scm.activated) {
            realSafe.logger.realSafe(this.realSafe, "G4 --- User Moves ---");
            realSafe.logger.realSafe(this.realSafe, String.format("%b %b %b",amd.detected, gdm.thresholdExceeded, scm.activated));
            realSafe.reset();
            reset();

        } else {
            // The active check keeps a countdown that is already running from being started a
            // second time.
            if (!at.active) {
                at.start();
            }

            reset();
        }
    }

    @Override
    void reset() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }

        AccelerometerMovementDetector amd =
                (AccelerometerMovementDetector)realSafe.get(AccelerometerMovementDetector.class);
        GpsDistanceMonitor gdm =
                (GpsDistanceMonitor)realSafe.get(GpsDistanceMonitor.class);
        StepCountMonitor scm = (StepCountMonitor)realSafe.get(StepCountMonitor.class);

        amd.reset();
        gdm.reset();
        scm.reset();

        active = false;

        realSafe.logger.realSafe(this.realSafe, "G4 --- Deactivated ---");
    }

    @Override
    void onSensorEvent(SensorEvent event) {

    }

    @Override
    void onLocation(Location location) {

    }
}

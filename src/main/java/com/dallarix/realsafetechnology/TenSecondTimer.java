/*
 * Waits ten seconds after a strong impact before checking for movement. AverageMagnitudeMonitor
 * calls start. The one-shot Timer then calls onTimeout on its own thread, which starts
 * GuardMovementMonitor unless it is already running. It then resets this timer so that a later
 * impact can start it again.
 */
package com.dallarix.realsafetechnology;

import android.hardware.SensorEvent;
import android.location.Location;

import java.util.Timer;
import java.util.TimerTask;

class TenSecondTimer extends Guard {
    private RealsafeTechnology realSafe;
    private Timer timer;
    boolean active = false;

    TenSecondTimer(RealsafeTechnology realSafe){
        this.realSafe = realSafe;
    }

    @Override
    void start() {
        active = true;
        realSafe.logger.realSafe(this.realSafe, "G3 --- Started 10s ---");
        timer = new Timer();
        timer.schedule(new TimerTask(){
            @Override
            public void run(){
                onTimeout();
            }
        }, 10000);
    }

    void onTimeout() {
        GuardMovementMonitor gmm = (GuardMovementMonitor) realSafe.get(GuardMovementMonitor.class);
        if (!gmm.active) {
            gmm.start();
        }
        reset();
    }

    @Override
    void reset() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        // AverageMagnitudeMonitor starts a new wait only while this flag is false.
        active = false;
        realSafe.logger.realSafe(this.realSafe, "G3 --- Deactivated 10s ---");
    }

    @Override
    public void onSensorEvent(SensorEvent event) {

    }

    @Override
    void onLocation(Location location) {

    }
}

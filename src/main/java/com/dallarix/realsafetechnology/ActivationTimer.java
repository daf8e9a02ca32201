/*
 * Runs the final countdown before an alert. start begins a once-a-second tick on a Timer thread
 * that tells the user how many seconds are left. The tick sends the crash alert when the count
 * reaches duration and resets on the tick after that. reset cancels the timer and zeroes the
 * count. GuardMovementMonitor starts it when no movement is seen, and AutoPauseMonitor reads
 * active.
 */
package com.dallarix.realsafetechnology;

import android.hardware.SensorEvent;
import android.location.Location;

import java.util.Timer;
import java.util.TimerTask;

class ActivationTimer extends Guard {
    private RealsafeTechnology realSafe;
    private Timer timer;
    boolean active = false;
    private int currentSecond = 0;
    private int duration = 120;

    ActivationTimer(RealsafeTechnology realSafe){
        this.realSafe = realSafe;
    }

    @Override
    void start(){
        active = true;
        realSafe.notifyUserGuard(RSTUserGuard.activated);
        timer = new Timer();
        timer.schedule(new TimerTask(){
            @Override
            public void run(){
                tick();
            }
        }, 1000, 1000);
        realSafe.logger.realSafe(this.realSafe, "G5 --- Activated ---");
    }

    /**
     * With duration 120 the first tick, one second after start, reports 120 seconds left; the
     * alert goes out on the 121st tick and reset follows one second later.
     */
    private void tick() {
        if (currentSecond > duration) {
            reset();
        } else if (currentSecond == duration) {
            realSafe.sendCrashAlert();
            realSafe.notifyUserGuard(RSTUserGuard.end);
        } else {
            realSafe.notifyUserGuard(RSTUserGuard.waiting, this.duration - currentSecond);
        }

        currentSecond++;
    }

    @Override
    void reset() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }

        active = false;
        currentSecond = 0;
        realSafe.notifyUserGuard(RSTUserGuard.reset);
        realSafe.logger.realSafe(this.realSafe, "G5 --- DeActivated ---");
    }

    @Override
    void onLocation(Location location) {

    }

    @Override
    void onSensorEvent(SensorEvent event) {

    }
}

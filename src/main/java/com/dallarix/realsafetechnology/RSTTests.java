/*
 * Test hooks that force a guard to start or a crash alert to be sent. Each hook returns at once
 * for a null engine or any mode other than testing. Guards are found through get by their exact
 * class and are started only when not already active. The delayed variant schedules that same
 * start on a Timer thread.
 */
package com.dallarix.realsafetechnology;

import java.util.Timer;
import java.util.TimerTask;

public class RSTTests {

    public static void movementGuardTest(RealsafeTechnology rstf) {
        if (rstf == null) return;
        if (rstf.configuration.mode != RSTMode.testing) return;
        // get returns a guard only for this exact class, and guards are registered in initialize.
        GuardMovementMonitor gmm = (GuardMovementMonitor) rstf.get(GuardMovementMonitor.class);
        if (!gmm.active)
            gmm.start();
    }

    public static void userGuardTest(RealsafeTechnology rstf) {
        if (rstf == null) return;
        if (rstf.configuration.mode != RSTMode.testing) return;
        ActivationTimer ug = (ActivationTimer) rstf.get(ActivationTimer.class);
        if (!ug.active)
            ug.start();
    }

    public static void sendCrashAlertTest(RealsafeTechnology rstf) {
        if (rstf == null) return;
        if (rstf.configuration.mode != RSTMode.testing) return;
        rstf.sendCrashAlert();
    }

    /**
     * Holds only the most recent timer; each delayed call replaces it.
     */
    private static Timer timer;

    public static void userGuardTest(final RealsafeTechnology rstf, int delaySeconds) {
        if (rstf == null) return;
        if (rstf.configuration.mode != RSTMode.testing) return;
        timer = new Timer();
        // The delay is in milliseconds, so a delaySeconds value of 5 schedules the start 5000 ms
        // later.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                activateUserGuard(rstf);
            }
        }, delaySeconds * 1000);
    }

    private static void activateUserGuard(RealsafeTechnology rstf) {
        ActivationTimer ug = (ActivationTimer) rstf.get(ActivationTimer.class);
        if (!ug.active)
            ug.start();
    }
}

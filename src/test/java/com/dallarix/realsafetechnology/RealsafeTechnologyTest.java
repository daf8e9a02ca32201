/*
 * Drives the engine under Robolectric by feeding made-up GPS fixes and accelerometer events
 * straight into onLocationChanged and onSensorChanged, then checks what the configured callbacks
 * recorded. setUp builds a configuration whose logger, state observer, alert and guard callbacks
 * append to the shared lists. Each test therefore reads its outcome from those lists, or from
 * engine components fetched with get. The helpers fix, impact, still and sensor each advance their
 * own clock, so fixes stay 3 s apart and sensor timestamps only grow within a test. waitFor runs
 * the main looper until a recorded condition holds, and tearDown stops monitoring after every
 * test.
 */
package com.dallarix.realsafetechnology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Sensor;
import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * The engine's two jobs: activation behind the licence check, and the guards' crash sequence.
 * Nothing answers on r1..r3.service.example here: stubs/hosts points them at this machine, and this
 * class starts no stand-in there.
 */
@RunWith(RobolectricTestRunner.class)
public class RealsafeTechnologyTest {
    private static final long SECOND_NS = 1_000_000_000L;

    private Activity activity;
    private RSTConfiguration config;
    private RealsafeTechnology rst;
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    /**
     * The configuration callbacks write these lists and the test thread reads them, also between
     * waitFor's looper runs and sleeps. guardStates keeps every guard state in arrival order, so
     * tests can compare positions in it.
     */
    private final List<RSTUserGuard> guardStates = new CopyOnWriteArrayList<>();
    private final List<Integer> remaining = new CopyOnWriteArrayList<>();
    private final List<Boolean> alertsDelivered = new CopyOnWriteArrayList<>();
    private final List<RSTState> states = new CopyOnWriteArrayList<>();
    private final List<String> log = new CopyOnWriteArrayList<>();

    /**
     * These are the test-side clocks: sensorTime in nanoseconds starting at one second, fixTime in
     * milliseconds, and latitude in degrees. The helpers move each one forward after every event
     * they send.
     */
    private long sensorTime = SECOND_NS;
    private long fixTime = 1_000_000L;
    private double latitude = 51.5;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // one second of watching for movement instead of 240
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("rst_guard_movement_duration", "1").commit();

        // One alert retry in testing mode. The medical data source builds a new record on each
        // call.
        config = new RSTConfiguration();
        config.numberOfAlertRetries = 1;
        config.mode = RSTMode.testing;
        config.logger = (r, line) -> log.add(line);
        config.stateObserver = (r, state) -> states.add(state);
        config.emergencyAlert = (r, delivered, error) -> alertsDelivered.add(delivered);
        config.userGuard = (r, state, left) -> {
            guardStates.add(state);
            // Only waiting reports add to remaining, so with ActivationTimer set to 2 s the crash
            // test expects exactly [2, 1].
            if (state == RSTUserGuard.waiting) remaining.add(left);
        };
        config.medicalDataSource = r -> {
            RSTMedicalData data = new RSTMedicalData();
            data.firstName = "Ann";
            data.phoneNumber = "+447700900123";
            return data;
        };
        // The engine is built after the movement-duration preference is committed. The auto-pause
        // test likewise rebuilds the engine after changing a preference.
        rst = new RealsafeTechnology(activity, config);
    }

    @After
    public void tearDown() {
        // cancels the guards' timers
        rst.stopMonitoring();
    }

    @Test
    public void activationIsRefusedWhileTheLicenceHostRefuses() {
        AtomicReference<RSTActivationState> result = new AtomicReference<>();

        // The answer comes through the callback. waitFor allows up to 10 s for it, and if none
        // arrives the null check reports the missing answer.
        rst.activate("ACTIVATION-CODE", result::set);
        waitFor(() -> result.get() != null, 10_000);

        assertNotNull("no answer from activate", result.get());
        assertNotEquals(RSTActivationState.authorized, result.get());
        // getFileStreamPath resolves token.json in the activity's private files directory, so a
        // refused activation must leave no file there.
        assertFalse("a token was stored", activity.getFileStreamPath("token.json").exists());
    }

    @Test
    public void aHardImpactWithoutMovementCountsDownAndSendsTheAlert() {
        beginCrashSequence();
        // Ten resting samples, 200 ms in all, once the movement watch has begun.
        still(10);

        waitFor(() -> states.contains(RSTState.stopped), 10_000);

        // indexOf returns the first occurrence of each state, or -1 when the state is absent. So
        // end > activated requires the countdown to have started before it ended.
        int activated = guardStates.indexOf(RSTUserGuard.activated);
        int end = guardStates.indexOf(RSTUserGuard.end);
        assertTrue("countdown not started: " + guardStates, activated >= 0);
        assertTrue("countdown not ended: " + guardStates, end > activated);
        assertEquals(java.util.Arrays.asList(2, 1), remaining);
        // The test expects exactly one alert callback, and that callback must report delivery.
        assertEquals(java.util.Collections.singletonList(true), alertsDelivered);
        assertFalse(rst.isMonitoring);
    }

    @Test
    public void movementAfterTheImpactCancelsTheAlertAndMonitoringGoesOn() {
        beginCrashSequence();
        // Fetched before the shaking starts, so that it can be checked after the reset.
        GuardMovementMonitor movement = (GuardMovementMonitor) rst.get(GuardMovementMonitor.class);
        for (int i = 0; i < 20; i++) {
            // Forty samples, 20 ms apart, alternate rest with (4, 3, 15) m/s², whose magnitude is
            // √250 ≈ 15.8 m/s². That shakes the phone for 0.8 s.
            sensor(0f, 0f, 9.81f, 20);
            sensor(4f, 3f, 15f, 20);
        }

        waitFor(() -> guardStates.contains(RSTUserGuard.reset), 5_000);
        assertFalse("still watching for movement", movement.active);
        assertFalse(guardStates.contains(RSTUserGuard.activated));
        assertTrue(alertsDelivered.isEmpty());

        // a later crash is still noticed
        fastFix();
        impact();
        assertTrue(((TenSecondTimer) rst.get(TenSecondTimer.class)).active);
    }

    @Test
    public void stepsTakenAfterOneImpactDoNotCountAsMovementAfterTheNext() {
        beginCrashSequence();
        // walking away: 20 pushes 320 ms apart
        for (int step = 0; step < 20; step++) {
            // Each step is four 16 m/s² samples followed by twelve resting ones: 16 × 20 ms = 320
            // ms per step, so the 20 steps span 6.4 s.
            for (int i = 0; i < 4; i++) sensor(0f, 0f, 16f, 20);
            still(12);
        }
        waitFor(() -> guardStates.contains(RSTUserGuard.reset), 5_000);
        // A logger line ending in "activated: true" is taken as the sign that the steps counted as
        // movement.
        assertTrue("no steps counted", log.stream().anyMatch(line -> line.endsWith("activated: true")));

        // a later crash, and the phone lies still
        fastFix();
        impact();
        // This repeats beginCrashSequence's rest-then-timeout. The test then expects the
        // countdown, so the earlier steps must not count as movement this time.
        still(60);
        ((TenSecondTimer) rst.get(TenSecondTimer.class)).onTimeout();
        still(10);
        waitFor(() -> guardStates.contains(RSTUserGuard.activated), 5_000);
        assertTrue("countdown not started: " + guardStates, guardStates.contains(RSTUserGuard.activated));
    }

    @Test
    public void pullingAwayEachFixIsJudgedAgainstTheLastOneTaken() {
        rst.startMonitoring();
        // 5 m/s up to 17 m/s, a fix every 3 s
        fix(5f, 19.5);
        fix(8f, 28.5);
        fix(11f, 37.5);
        fix(14f, 46.5);
        fix(17f, 51);

        // Five fixes form four consecutive pairs, hence four accurate points.
        assertEquals(4, log.stream().filter("--- Accurate GPS POINT ---"::equals).count());
        assertFalse(log.contains("--- NOT Accurate GPS POINT ---"));
    }

    @Test
    public void slowFixesPauseTheImpactCheckUntilFourFastOnesInARow() {
        rst.startMonitoring();
        // 3 m/s is 10.8 km/h, and 9 m = 3 m/s × 3 s, which keeps position and speed consistent.
        for (int i = 0; i < 5; i++) fix(3f, 9);  // about 11 km/h
        fix(8f, 24);                              // 29 km/h, once
        impact();
        TenSecondTimer tenSeconds = (TenSecondTimer) rst.get(TenSecondTimer.class);
        assertFalse("noticed while paused", tenSeconds.active);

        // Three more 8 m/s fixes make four in a row together with the single one above.
        for (int i = 0; i < 3; i++) fix(8f, 24);
        impact();
        assertTrue(tenSeconds.active);
    }

    @Test
    public void withAutoPauseOffSlowDrivingKeepsTheImpactCheck() {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("rst_autopause_enabled", false).commit();
        // The engine is rebuilt so that it starts with auto-pause turned off.
        rst = new RealsafeTechnology(activity, config);
        rst.startMonitoring();
        for (int i = 0; i < 6; i++) fix(3f, 9);
        impact();
        assertTrue(((TenSecondTimer) rst.get(TenSecondTimer.class)).active);
    }

    @Test
    public void aKnockShorterThanASecondIsAveragedOverTheSampleTime() {
        rst.startMonitoring();
        fastFix();
        fastFix();
        // 0.2 s of 4 g amid 1 g, a sample every 100 ms
        for (int i = 0; i < 5; i++) sensor(0f, 0f, 9.81f, 100);
        for (int i = 0; i < 2; i++) sensor(0f, 0f, 40f, 100);
        for (int i = 0; i < 8; i++) sensor(0f, 0f, 9.81f, 100);
        // The timer must arm even though only two of the fifteen samples are strong.
        assertTrue(((TenSecondTimer) rst.get(TenSecondTimer.class)).active);
    }

    /** Driving fast, a hard impact, the ten seconds after it; ends watching for movement. */
    private void beginCrashSequence() {
        // ActivationTimer's 120 s countdown has no setting: 2 s here
        ReflectionHelpers.setField(rst.get(ActivationTimer.class), "duration", 2);
        rst.startMonitoring();
        // Three consistent 15 m/s fixes come before the impact.
        fastFix();
        fastFix();
        fastFix();
        impact();
        TenSecondTimer tenSeconds = (TenSecondTimer) rst.get(TenSecondTimer.class);
        assertTrue("the impact was not noticed", tenSeconds.active);
        // the phone lies still, so the gravity filter settles before movement is judged
        still(60);
        // onTimeout is called directly instead of waiting out the ten seconds. The movement
        // monitor must be active afterwards.
        tenSeconds.onTimeout();
        assertTrue(((GuardMovementMonitor) rst.get(GuardMovementMonitor.class)).active);
    }

    /** 54 km/h northwards, a fix every 3 s. */
    private void fastFix() {
        fix(15f, 45);
    }

    /** A fix at speed m/s; the next is metres northwards, 3 s later. */
    private void fix(float speed, double metres) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(-0.12);
        location.setAccuracy(5f);
        location.setSpeed(speed);
        location.setTime(fixTime);
        rst.onLocationChanged(location);
        // 111,195 m is one degree of latitude on a sphere of 6,371 km radius, so the next fix
        // lands the given number of metres north.
        latitude += metres / 111_195.0;
        fixTime += 3000;
    }

    /** One second of 4 g. */
    private void impact() {
        // 40 m/s² is about 4.08 g. Three samples 500 ms apart span one second from first to last,
        // and the clock then moves on another 500 ms.
        for (int i = 0; i < 3; i++) sensor(0f, 0f, 40f, 500);
    }

    private void still(int samples) {
        // 9.81 m/s² on z alone is a phone lying at rest. Samples are 20 ms apart, so 60 of them
        // cover 1.2 s.
        for (int i = 0; i < samples; i++) sensor(0f, 0f, 9.81f, 20);
    }

    private void sensor(float x, float y, float z, long thenMs) {
        rst.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer)
                .setValues(new float[] {x, y, z})
                .setTimestamp(sensorTime)
                .build());
        // Event timestamps are in nanoseconds, so the millisecond gap is multiplied by 10^6 and
        // the next event gets the later time.
        sensorTime += thenMs * 1_000_000L;
    }

    private static void waitFor(BooleanSupplier done, long ms) {
        long deadline = System.currentTimeMillis() + ms;
        // Runs pending main-looper work, then sleeps 10 ms, until the condition holds or the
        // deadline passes. A timeout returns quietly, leaving the assertions that follow to report
        // the failure.
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interruption fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}

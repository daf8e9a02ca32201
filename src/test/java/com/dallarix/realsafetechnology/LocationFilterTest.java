package com.dallarix.realsafetechnology;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric provides a working Location off a device.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationFilterTest {
    private final LocationFilter filter = new LocationFilter();
    /** 10 m accuracy, 15 m/s, at t = 100 s. */
    private final Location best = fix(0, 10f, 15f, 100_000);

    /** metresNorth of the best fix. */
    private static Location fix(double metresNorth, float accuracy, float speed, long timeMs) {
        Location location = new Location("gps");
        // 111,195 m is one degree of latitude on a sphere of mean Earth radius, so metresNorth
        // moves the fix that many metres north.
        location.setLatitude(51.5 + metresNorth / 111_195.0);
        location.setLongitude(-0.12);
        location.setAccuracy(accuracy);
        location.setSpeed(speed);
        location.setTime(timeMs);
        return location;
    }

    /**
     * Uses a 30 m accuracy limit and a 15 s window. At 15 m/s, 3 s covers about 45 m, far less
     * than the 50 km in the last case.
     */
    @Test
    public void aFixIsBetterByAgeThenAccuracyThenPlausibleTravel() {
        // too coarse for the minimum, or not moving: never better
        assertFalse(filter.isBetterLocation(fix(45, 30f, 15f, 103_000), best, 30));
        assertFalse(filter.isBetterLocation(fix(45, 5f, 0f, 103_000), best, 30));
        // more than 15 s apart, age alone decides
        assertTrue(filter.isBetterLocation(fix(240, 25f, 15f, 116_000), best, 30));
        assertFalse(filter.isBetterLocation(fix(-240, 2f, 15f, 84_000), best, 30));
        // within 15 s, an earlier fix is better only when it is more accurate
        assertFalse(filter.isBetterLocation(fix(-45, 20f, 15f, 97_000), best, 30));
        assertTrue(filter.isBetterLocation(fix(-45, 4f, 15f, 97_000), best, 30));
        // a later fix farther away than the speed allows in those seconds is not
        assertFalse(filter.isBetterLocation(fix(50_000, 4f, 15f, 103_000), best, 30));
    }
}

/*
 * Decides whether a new GPS fix should replace the current best one. Fixes that are not accurate
 * enough, or have no speed, are rejected. A fix more than 15 s newer wins, and one more than 15 s
 * older loses. Within that window a fix must be plausible against the best fix's speed, and must
 * be either more accurate or newer and at most 50 m less accurate.
 */
package com.dallarix.realsafetechnology;

import android.location.Location;

class LocationFilter {
    private int maxTimeDeltaMs            = 15000;
    private int maxDistanceToTimeDeltaRatio = 2;

    boolean isBetterLocation(Location location, Location currentBestLocation, int minimumAccuracy) {
        // currentBestLocation must not be null, since its distance, time, accuracy and speed are
        // all read below.
        if (location.getAccuracy() >= minimumAccuracy || (location.getSpeed() <= 0) ) {
            return false;
        }

        double distance     = location.distanceTo(currentBestLocation);
        long timeDelta      = (location.getTime() - currentBestLocation.getTime());
        boolean isNewer     = timeDelta > maxTimeDeltaMs;
        boolean isOlder     = timeDelta < -maxTimeDeltaMs;
        boolean isFuture    = timeDelta > 0;
        boolean isMoreAccurate  = (location.getAccuracy() - currentBestLocation.getAccuracy()) < 0;
        boolean isLessAccurate  = (location.getAccuracy() - currentBestLocation.getAccuracy()) > 0;
        boolean isSignificantlyLessAccurate = (location.getAccuracy() - currentBestLocation.getAccuracy()) > 50;

        if (isNewer) {
            return true;
        } else if (isOlder) {
            return false;
        }

        // This compares the distance moved with the distance expected from the best fix's speed.
        // Speed is in m/s and the time in seconds, so a 10 m jump at 5 m/s over 2000 ms gives 1.
        double s = distance / (currentBestLocation.getSpeed() * timeDelta / 1000.0);
        // If the best fix has zero speed or both times are equal, the divisor is zero, s is
        // infinite or NaN, and no branch accepts.
        if (isMoreAccurate && s < maxDistanceToTimeDeltaRatio) {
            return true;
        } else if (isFuture && !isLessAccurate && s < maxDistanceToTimeDeltaRatio) {
            return true;
        } else if (isFuture && !isSignificantlyLessAccurate && s < maxDistanceToTimeDeltaRatio) {
            return true;
        }

        return false;
    }
}

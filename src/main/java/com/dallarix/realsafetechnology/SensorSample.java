/*
 * Holds one accelerometer reading's x, y and z values and timestamp, copied from a SensorEvent or
 * from a raw array that must hold at least three values.
 */
package com.dallarix.realsafetechnology;

import android.hardware.SensorEvent;

// one accelerometer reading
class SensorSample {
    public double accelerationX;
    public double accelerationY;
    public double accelerationZ;
    public long timestamp;

    public SensorSample(SensorEvent event) {
        accelerationX = event.values[0];
        accelerationY = event.values[1];
        accelerationZ = event.values[2];
        timestamp = event.timestamp;
    }

    public SensorSample(float[] values, long timestamp) {
        accelerationX = values[0];
        accelerationY = values[1];
        accelerationZ = values[2];
        this.timestamp = timestamp;
    }
}

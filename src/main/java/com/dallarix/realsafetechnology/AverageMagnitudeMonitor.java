/*
 * Detects a possible impact by averaging acceleration magnitude over short windows of sensor
 * events. While active, each event is added to the window. Once the span from the window's first
 * event to the current one exceeds sampleTime, the mean magnitude is compared with threshold. If
 * it is above and no TenSecondTimer is running, one is started, and the window is emptied.
 * AutoPauseMonitor turns this monitor on and off through start and reset.
 */
package com.dallarix.realsafetechnology;

import android.hardware.SensorEvent;
import android.location.Location;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

class AverageMagnitudeMonitor extends Guard {
    private RealsafeTechnology realSafe;
    private ArrayList<SensorSample> samples = new ArrayList<SensorSample>();
    boolean active = false;
    /**
     * Seconds per window; the elapsed time is measured in milliseconds against it.
     */
    Double sampleTime = 0.377777777;
    Double threshold = 18.0;

    AverageMagnitudeMonitor(RealsafeTechnology realSafe){
        this.realSafe = realSafe;

        // Zero, negative or absent preferences keep the defaults, and text that parseDouble cannot
        // read throws.
        Double _sampleTime = Double.parseDouble(
                realSafe.preferences.getString("rst_algorithm_sample_time", "0"));
        if (_sampleTime > 0) {
            this.sampleTime = _sampleTime;
        }

        Double _threshold = Double.parseDouble(
                realSafe.preferences.getString("rst_algorithm_threshold", "0"));
        if (_threshold > 0 ) {
            this.threshold = _threshold;
        }
    }

    @Override
    void start() {
        active = true;
        samples.clear();
    }

    @Override
    void reset() {
        active = false;
        samples.clear();

    }

    @Override
    void onLocation(Location location) {

    }

    @Override
    void onSensorEvent(SensorEvent event) {
        if (!active) {
            return;
        }

        SensorSample sample = new SensorSample(event);

        TenSecondTimer tsc = (TenSecondTimer) realSafe.get(TenSecondTimer.class);

        samples.add(sample);

        SensorSample oldestSample = samples.get(0);
        if (oldestSample == null) {
            return;
        }

        // Timestamps are treated as nanoseconds: with the default window, events 400,000,000 ns
        // apart give 400 ms, which is above 377.78 ms, so the window is evaluated.
        long timeInSamples = AverageMagnitudeMonitor.elapsedTime(oldestSample.timestamp, event.timestamp, TimeUnit.MILLISECONDS);
        if (timeInSamples > sampleTime * 1000) {
            ArrayList<Double> magnitudes = new ArrayList<Double>();
            // The event that crossed the boundary belongs to the window it closes; each magnitude
            // is the length of its x, y, z vector.
            for(SensorSample sample2: samples) {
                Double mag = Math.sqrt(
                                (sample2.accelerationX * sample2.accelerationX) +
                                (sample2.accelerationY * sample2.accelerationY) +
                                (sample2.accelerationZ * sample2.accelerationZ));
                magnitudes.add(mag);
            }

            double magnitudeTotal = 0;
            for (Double magnitude: magnitudes) {
                magnitudeTotal = magnitudeTotal + magnitude;
            }

            double magnitudeAverage = magnitudeTotal / magnitudes.size();
            if (!tsc.active && (magnitudeAverage > threshold)) {
                tsc.start();
            }

            if (magnitudeAverage > threshold) {
                realSafe.logger.realSafe(realSafe, String.format("G2 AVE: %f", magnitudeAverage));
            }

            // Clearing here makes windows run back to back, so the next event starts a new one.
            samples.clear();
        }
    }

    /**
     * The order of the two timestamps does not matter because of the absolute value; convert
     * truncates, so 999,999 ns gives 0 ms.
     */
    static long elapsedTime(long t1, long t2, TimeUnit timeUnit) {
        long diff = Math.abs(t2 - t1);
        return timeUnit.convert(diff, TimeUnit.NANOSECONDS);
    }
}

/*
 * Decides whether the device is being moved during the movement check by high-pass filtering
 * accelerometer readings and averaging their size. onSensorEvent updates a gravity estimate on
 * every event. Only while GuardMovementMonitor is active does it record the remaining deltas and
 * recompute detected from the mean magnitude of all deltas recorded since the last start or reset.
 * GuardMovementMonitor calls start and reset, and reads detected when its check times out.
 */
package com.dallarix.realsafetechnology;

import android.hardware.SensorEvent;
import android.location.Location;

import java.util.ArrayList;

class AccelerometerMovementDetector extends Guard {
	private RealsafeTechnology realSafe;

	boolean detected = false;

	private float[] smoothed = new float[3];
	private float[] deltas   = new float[3];

	private ArrayList<SensorSample> history = new ArrayList<SensorSample>();

	double threshold = 0.3;

	AccelerometerMovementDetector(RealsafeTechnology realSafe){
		this.realSafe = realSafe;

		// A zero, negative or absent preference keeps the default of 0.3, and a string parseDouble
		// cannot read throws, so construction fails.
		Double _threshold = Double.parseDouble(
				realSafe.preferences.getString("rst_guard_movement_accelerometer_threshold", "0"));
		if (_threshold > 0 ) {
			this.threshold = _threshold;
		}
	}

	@Override
	void start() {
		history.clear();
	}

	@Override
	void reset() {
		history.clear();
	}

	@Override
	void onLocation(Location location) {

	}

	@Override
	void onSensorEvent(SensorEvent event) {
		float kFilteringFactor = 1.0f - 0.8f;

		// Low-pass filter: each axis keeps 80% of its previous value and takes 20% of the new
		// reading, so from rest a steady z reading of 10 gives 2, then 3.6.
		smoothed[0] = (0.8f * smoothed[0]) + (kFilteringFactor * event.values[0]);
		smoothed[1] = (0.8f * smoothed[1]) + (kFilteringFactor * event.values[1]);
		smoothed[2] = (0.8f * smoothed[2]) + (kFilteringFactor * event.values[2]);

		// Subtracting the smoothed part leaves only the quick changes: the two readings above give
		// z deltas of 8 and then 6.4.
		deltas[0] = event.values[0] - smoothed[0];
		deltas[1] = event.values[1] - smoothed[1];
		deltas[2] = event.values[2] - smoothed[2];

		SensorSample sample = new SensorSample(deltas, event.timestamp);
		GuardMovementMonitor gmm = (GuardMovementMonitor)realSafe.get(GuardMovementMonitor.class);

		// The filter above runs even while the check is inactive, so its gravity estimate is
		// already settled when a check begins.
		if (!gmm.active) {
			return;
		}

		history.add(sample);

		ArrayList<SensorSample> copy  = new ArrayList<SensorSample>(history);
		ArrayList<Double>       mags = new ArrayList<Double>();
		for(SensorSample sample2: copy) {
			if (sample2 == null) {
				continue;
			}

			Double mag = Math.sqrt(
					(sample2.accelerationX * sample2.accelerationX) +
							(sample2.accelerationY * sample2.accelerationY) +
							(sample2.accelerationZ * sample2.accelerationZ));
			mags.add(mag);
		}

		double magnitudeTotal = 0;
		for (Double magnitude: mags) {
			magnitudeTotal = magnitudeTotal + magnitude;
		}

		double magnitudeAverage = magnitudeTotal / mags.size();
		// The average spans the whole history since start, so one sharp jolt is diluted as quiet
		// samples build up.
		detected = magnitudeAverage > threshold;
	}
}

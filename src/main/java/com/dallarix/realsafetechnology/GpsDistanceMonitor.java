/*
 * Measures how far the user walks during the movement check, using GPS fixes. While
 * GuardMovementMonitor is active, each fix is stored. evaluate then recomputes the path length
 * over the fixes whose accuracy radius is below accuracyThreshold, and sets thresholdExceeded once
 * that length passes 20 m. start and reset empty the list and re-evaluate, which clears the flag.
 */
package com.dallarix.realsafetechnology;

import android.hardware.SensorEvent;
import android.location.Location;

import java.util.ArrayList;

class GpsDistanceMonitor extends Guard {
	private RealsafeTechnology realSafe;
	private double accuracyThreshold = 20.0;

	boolean thresholdExceeded = false;
	private ArrayList<Location> locations = new ArrayList<Location>();

	GpsDistanceMonitor(RealsafeTechnology realSafe){
		this.realSafe = realSafe;

		Double _threshold = Double.parseDouble(
				realSafe.preferences.getString("rst_guard_movement_distance_filter", "0"));
		if (_threshold > 0 ) {
			this.accuracyThreshold = _threshold;
		}
	}

	@Override
	void start() {
		locations.clear();
		evaluate();
	}

	@Override
	void reset() {
		locations.clear();
		evaluate();
	}

	private void evaluate() {
		double distance = this.totalDistance(this.filterByAccuracy(locations));

		this.thresholdExceeded = distance > 20.0;
		realSafe.logger.realSafe(realSafe, String.format("G4_2 Disance:%f", distance));
	}

	private ArrayList<Location> filterByAccuracy(ArrayList<Location> locations) {
		ArrayList<Location> filtered = new ArrayList<Location>();

		for (Location location: locations) {
			if (location.getAccuracy() < accuracyThreshold) {
				filtered.add(location);
			}
		}

		return filtered;
	}

	private double totalDistance(ArrayList<Location> locations) {
		// Fewer than three accurate fixes count as no distance, so two fixes 30 m apart give 0.
		// Fixes 8 m apart give 16 m at three fixes and 24 m at four, the first total above 20.
		if (locations.isEmpty() || locations.size() < 3) {
			return 0.0;
		}

		double totalDistance = 0.0;
		for (int i = 1; i < locations.size(); i++) {
			Location l1 = locations.get(i);
			Location l0 = locations.get(i - 1);

			totalDistance = totalDistance + l1.distanceTo(l0);
		}

		return totalDistance;
	}

	@Override
	void onLocation(Location location) {
		GuardMovementMonitor gmm =
				(GuardMovementMonitor)realSafe.get(GuardMovementMonitor.class);

		if (!gmm.active) {
			return;
		}

		locations.add(location);
		evaluate();
	}

	@Override
	void onSensorEvent(SensorEvent event) {

	}
}

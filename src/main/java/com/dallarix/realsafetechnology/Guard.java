/*
 * Base for monitors that RealsafeTechnology feeds accelerometer events and accepted GPS fixes, and
 * resets together.
 */
package com.dallarix.realsafetechnology;

import android.hardware.SensorEvent;
import android.location.Location;

abstract class Guard {

	abstract void start();

	abstract void onSensorEvent(SensorEvent event);

	abstract void onLocation(Location location);

	// reset the class
	abstract void reset();

}

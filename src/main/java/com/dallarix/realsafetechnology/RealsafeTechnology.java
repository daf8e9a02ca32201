/*
 * Central engine that ties the configuration delegates, a fixed list of guards and the
 * accelerometer and fused-location inputs together. Construction reads the GPS filter preference
 * and registers the guards. activate fetches medical data and runs an activation task whose
 * listener stores the token only when the server authorizes and the data validates. While
 * monitoring, each accelerometer event reaches every guard, but a location fix reaches them only
 * if it passes the filter against the previous accepted fix. The delegates are copied at
 * initialize time and called without null checks, so the configuration must set them beforehand.
 */
package com.dallarix.realsafetechnology;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.preference.PreferenceManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * RSTF is the main engine of the SDK. Create an instance and use start/stop/reset with an valid RSTConfiguration settings.
 * */
// Custom GPS filter can be set through the "rst_gps_filter" preference.
public class RealsafeTechnology implements SensorEventListener {

    /**
     * Context for preferences, sensors, location and both helper objects.
     */
    private Activity activity;
    /**
     * Set by activate and handed to the alert task by sendCrashAlert; null until activate runs.
     */
    private String activationCode;

    /**
     * Captured by activate from the medical data source and sent with crash alerts.
     */
    RSTMedicalData medicalData;
    RSTLoggerDelegate logger;
    RSTStateObserverDelegate stateObserver;
    RSTUserGuardDelegate userGuard;
    RSTEmergencyAlertDelegate emergencyAlert;
    RSTMedicalInformationSource medicalDataSource;

    /**
     * Handed to ActivationTask as its verifier in activate.
     */
    TokenVerifier alertSender;
    AlertSender sosSender;

    /**
     * Stored only after an authorized activation with valid medical data.
     */
    private TokenInfo activation;

    /**
     * True between startMonitoring and stopMonitoring; the sensor and location handlers ignore
     * input while it is false.
     */
    public boolean isMonitoring;

    // location
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;

    /**
     * currentLocation tracks every fix, while previousLocation is the last accepted fix used as
     * the filter reference and becomes null after a rejection.
     */
    Location currentLocation, previousLocation;
    /**
     * Both intervals are in milliseconds and are applied to the location request in
     * startMonitoring.
     */
    long locationInterval = 3000; // 3 seconds.
    long fastestLocationInterval = 2000; // 2 seconds.
    /**
     * Threshold passed to LocationFilter; a positive rst_gps_filter preference replaces it.
     */
    int gpsFilter = 30;

    // sensor
    private SensorManager sensorManager;
    private Sensor accelerometer;

    private LocationFilter locationFilter = new LocationFilter();

    final RSTConfiguration configuration;

    /**
     * Registration order is the order in which guards receive events and resets.
     */
    public ArrayList<Guard> guards = new ArrayList<Guard>();

    SharedPreferences preferences;

    /**
     * configuration is assigned before initialize runs, because initialize copies the delegates
     * from it.
     */
    public RealsafeTechnology(Activity activity, RSTConfiguration config) {
        configuration = config;
        this.activity = activity;
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this.activity);
        alertSender = new TokenVerifier(this.activity);
        sosSender = new AlertSender(this.activity);
        initialize();
    }

    public void initialize() {
        // user defined settings
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The preference is stored as a string. The default "0", or any value of zero or less,
        // keeps 30, while "50" sets the filter to 50. A non-numeric value makes parseInt throw
        // NumberFormatException.
        Integer filter = Integer.parseInt(preferences.getString("rst_gps_filter", "0"));
        if (filter > 0) gpsFilter = filter;

        logger = configuration.logger;
        stateObserver = configuration.stateObserver;
        userGuard = configuration.userGuard;
        emergencyAlert = configuration.emergencyAlert;
        medicalDataSource = configuration.medicalDataSource;

        // register guards
        guards.add(new AutoPauseMonitor(this));
        guards.add(new AverageMagnitudeMonitor(this));
        guards.add(new TenSecondTimer(this));
        guards.add(new GuardMovementMonitor(this));
        guards.add(new AccelerometerMovementDetector(this));
        guards.add(new GpsDistanceMonitor(this));
        guards.add(new StepCountMonitor(this));
        guards.add(new ActivationTimer(this));
    }

    /**
     * Linear search by exact runtime class that returns the first match, or null when no guard of
     * that class is registered.
     */
    public Guard get(Type type) {
        for (Guard g : guards) {
            if (g.getClass() == type) return g;
        }
        return null;
    }

    /**
     * Shorthand that reports zero remaining.
     */
    void notifyUserGuard(RSTUserGuard state) {
        notifyUserGuard(state, 0);
    }

    /**
     * Calls the delegate first, then writes one log line for the state; only waiting includes the
     * interval.
     */
    void notifyUserGuard(RSTUserGuard state, int interval) {
        userGuard.realSafe(this, state, interval);
        if (state == RSTUserGuard.activated)
            logger.realSafe(this, "--- USER GUARD, ACTIVATED ---");
        else if (state == RSTUserGuard.reset)
            logger.realSafe(this, "--- USER GUARD, RESET ---");
        else if (state == RSTUserGuard.waiting)
            logger.realSafe(this, "--- USER GUARD, REMAINING:(" + interval + ") ---");
        else if (state == RSTUserGuard.end)
            logger.realSafe(this, "--- USER GUARD, FINISHED ---");
    }

    /**
     * Hands the stored activation code and medical data to AlertSendTask; both are null until
     * activate sets them.
     */
    void sendCrashAlert() {
        new AlertSendTask(this.activationCode, this).execute(medicalData);
    }

    // if activated main alert will be sent
    public void activate(final String activationCode, final IRSTActivateCallback callback) {
        // The data is fetched before the request, so the listener validates this snapshot, not
        // later data.
        this.medicalData = medicalDataSource.realSafe(this);
        this.activationCode = activationCode;

        // The listener checks in order. A non-authorized result passes through unchanged. An
        // authorized result still becomes invalidMedicalData when the data is null or lacks a
        // first name or phone number. Only otherwise is the token stored.
        new ActivationTask(this.configuration, this.alertSender, new ActivationListener() {
            @Override
            public void onStateChanged(RSTActivationState state, TokenInfo activation) {
              if (state != RSTActivationState.authorized)
                  callback.realSafe(state);
              else if (medicalData == null || !medicalData.validate()) {
                  callback.realSafe(RSTActivationState.invalidMedicalData);
              }
              else {
                  setActivation(activation);
                  callback.realSafe(RSTActivationState.authorized);
              }
            }
        }).execute(activationCode);
    }

    // callback
    void setActivation(TokenInfo activation) { this.activation = activation; }

    /**
     * Resets the guards in registration order, then reports reset with zero remaining; listeners
     * and isMonitoring stay as they are.
     */
    public void reset() {
        for (Guard g : guards)
            g.reset();
        userGuard.realSafe(this, RSTUserGuard.reset, 0);
        logger.realSafe(this, "--- RESET ---");
    }

    public void startMonitoring() {
        // A restart first unregisters the old listeners, resets the guards and reports stopped, so
        // listeners are not registered twice.
        if (isMonitoring) stopMonitoring(); // clear monitoring

        isMonitoring = true;

        // sensor manager
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);

        // accelerometer
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // Events arrive in onSensorChanged because this object is the listener; without an
            // accelerometer only location drives the guards.
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }

        // location updates
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // One result can hold several fixes, and each is filtered in order.
                for (Location location : locationResult.getLocations())
                    onLocationChanged(location);
            }
        };

        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(locationInterval);
        locationRequest.setFastestInterval(fastestLocationInterval);
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
    }

    /**
     * currentLocation is updated even when not monitoring; only filtering and dispatch are
     * skipped.
     */
    public void onLocationChanged(Location newLocation) {
        currentLocation = newLocation;
        if (!isMonitoring) return;
        // The first fix after a start or after a rejection only seeds the reference and reaches no
        // guard.
        if (previousLocation == null) {
            previousLocation = newLocation;
            return;
        }

        // An accepted point becomes the reference the next point is compared with.
        if (locationFilter.isBetterLocation(newLocation, previousLocation, gpsFilter)) {
            previousLocation = newLocation;
            logger.realSafe(this, "--- Accurate GPS POINT ---");
            for (Guard g : guards)
                g.onLocation(newLocation);
        }
        else {
            logger.realSafe(this, "--- NOT Accurate GPS POINT ---");
            // Clearing the reference makes the next fix a new seed. For example, if A is accepted
            // and B rejected, C only seeds the reference and D is compared with C.
            previousLocation = null;
        }
    }

    /**
     * Does nothing unless monitoring. isMonitoring is cleared last, after the guards reset and the
     * observer is told stopped.
     */
    public void stopMonitoring() {
        if (!isMonitoring) return;
        sensorManager.unregisterListener(this);
        fusedLocationClient.removeLocationUpdates(locationCallback);
        reset();
        stateObserver.realSafe(this, RSTState.stopped);
        isMonitoring = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events are dropped while not monitoring.
        if (!isMonitoring) return;
        // Only accelerometer events are passed to the guards.
        Sensor sensor = event.sensor;
        if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            for (Guard g : guards)
                g.onSensorEvent(event);
        }
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

}

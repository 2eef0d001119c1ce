/*
 * Exposes device sensors to the page by registering this object as a listener for chosen sensor
 * types and forwarding each reading's value array to a per-type callback name. init must run
 * first, because every start, stop, pause, resume and device query goes through the SensorManager
 * it obtains. registeredSensors records each started type with its sampling value; onPause
 * detaches the listener for each entry while keeping the map, and onResume reattaches them with
 * the same sampling. onSensorChanged routes events by sensor type to the callback fields, which
 * the page sets beforehand.
 */
package com.vw.plugins.sensor;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.vw.plugins.Plugin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Sensor extends Plugin implements SensorEventListener {
    /**
     * Null until init succeeds; start, stop, getDeviceSensors and the pause and resume handlers
     * dereference it.
     */
    private SensorManager sensorManager;
    /**
     * Keyed by sensor type, so each type can be started once. The entries outlive pauses so
     * onResume knows what to restore.
     */
    private HashMap<Integer, RegisteredSensor> registeredSensors = new HashMap<>();

    /**
     * Callback names that onSensorChanged sends readings to, one per forwarded type; each stays
     * null until its setter is called.
     */
    private String accelerometerCallback;
    private String ambientTemperatureCallback;
    private String gameRotationVectorCallback;
    private String geomagneticRotationVectorCallback;
    private String gravityCallback;
    private String gyroscopeCallback;
    private String gyroscopeUncalibratedCallback;
    private String lightCallback;
    private String linearAccelerationCallback;
    private String magneticFieldCallback;
    private String magneticFieldUncalibratedCallback;
    private String pressureCallback;
    private String proximityCallback;
    private String relativeHumidityCallback;
    private String rotationVectorCallback;

    public Sensor(Activity context) {
        super(context);
    }

    /**
     * Must be called before any sensor is started. If getting the service throws, the exception is
     * logged and the manager stays null.
     */
    public void init() {
        try {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only the listener is detached; the entries stay in the map so onResume can register the
        // same sensors again.
        for (Map.Entry<Integer, RegisteredSensor> sensor : registeredSensors.entrySet()) {
            unregister(sensor.getValue().sensor);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        for (Map.Entry<Integer, RegisteredSensor> sensor : registeredSensors.entrySet()) {
            // The result of register is ignored here, so an entry whose registration now fails
            // stays in the map.
            register(sensor.getValue().sensor, sensor.getValue().sampling);
        }
    }

    /**
     * SensorManager returns false when it cannot attach the listener, which start uses to undo its
     * bookkeeping.
     */
    private boolean register(android.hardware.Sensor sensor, int sampling) {
        return sensorManager.registerListener(
                this,
                sensor,
                sampling
        );
    }

    private void unregister(android.hardware.Sensor sensor) {
        sensorManager.unregisterListener(
                this,
                sensor
        );
    }

    /**
     * Starts the device's default sensor of a supported type at the given sampling value. An
     * unsupported type logs an error; a supported type the device lacks makes getDefaultSensor
     * return null, and the call then does nothing without logging.
     */
    public void start(int type, int sampling) {
        android.hardware.Sensor sensor = null;
        switch (type) {
            case android.hardware.Sensor.TYPE_ACCELEROMETER:
            case android.hardware.Sensor.TYPE_AMBIENT_TEMPERATURE:
            case android.hardware.Sensor.TYPE_GYROSCOPE:
            case android.hardware.Sensor.TYPE_LIGHT:
            case android.hardware.Sensor.TYPE_MAGNETIC_FIELD:
            case android.hardware.Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED:
            case android.hardware.Sensor.TYPE_GYROSCOPE_UNCALIBRATED:
            case android.hardware.Sensor.TYPE_PRESSURE:
            case android.hardware.Sensor.TYPE_PROXIMITY:
            case android.hardware.Sensor.TYPE_RELATIVE_HUMIDITY:
            case android.hardware.Sensor.TYPE_ROTATION_VECTOR:
            case android.hardware.Sensor.TYPE_SIGNIFICANT_MOTION:
            case android.hardware.Sensor.TYPE_STEP_DETECTOR:
            case android.hardware.Sensor.TYPE_STEP_COUNTER:
            case android.hardware.Sensor.TYPE_HEART_RATE:
            case android.hardware.Sensor.TYPE_GRAVITY:
            case android.hardware.Sensor.TYPE_LINEAR_ACCELERATION:
            case android.hardware.Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR:
            case android.hardware.Sensor.TYPE_GAME_ROTATION_VECTOR:
                sensor = sensorManager.getDefaultSensor(type);
                break;
            default:
                logError("Sensor type '" + type + "' not found");
                break;
        }

        if (sensor != null) {
            // A repeat start only warns; the first sampling value stays in effect.
            if (isRunning(type)) {
                logWarning("Sensor '" + type + "' already registered.");
            } else {
                // The entry is added before registering and removed if registration fails, so the
                // map only keeps sensors whose listener attached.
                registeredSensors.put(type, new RegisteredSensor(sensor, sampling));
                // A one-shot sensor such as significant motion takes no listener, so it is not
                // kept.
                if (!register(sensor, sampling)) {
                    registeredSensors.remove(type);
                }
            }
        }
    }

    public boolean isRunning(int type) {
        return registeredSensors.containsKey(type);
    }

    /**
     * Detaches the listener for one started type and forgets it, so a later pause and resume won't
     * bring it back; stopping an unstarted type only warns.
     */
    public void stop(int type) {
        if (!isRunning(type)) {
            logWarning("Sensor '" + type + "' is not registered.");
        } else {
            RegisteredSensor registered = registeredSensors.get(type);
            unregister(registered.sensor);

            registeredSensors.remove(type);
        }
    }

    /**
     * Returns one type number per sensor the device reports, so a type appears more than once when
     * the device has several sensors of that type.
     */
    public int[] getDeviceSensors() {
        List<android.hardware.Sensor> sensors = sensorManager.getSensorList(android.hardware.Sensor.TYPE_ALL);
        int[] deviceSensors = new int[sensors.size()];

        int i = 0;
        for (android.hardware.Sensor sensor : sensors) {
            deviceSensors[i++] = sensor.getType();
        }

        return deviceSensors;
    }

    public void setAccelerometerCallback(String callback) {
        this.accelerometerCallback = callback;
    }

    public void setAmbientTemperatureCallback(String callback) {
        this.ambientTemperatureCallback = callback;
    }

    public void setGameRotationVectorCallback(String callback) {
        this.gameRotationVectorCallback = callback;
    }

    public void setGeomagneticRotationVectorCallback(String callback) {
        this.geomagneticRotationVectorCallback = callback;
    }

    public void setGravityCallback(String callback) {
        this.gravityCallback = callback;
    }

    public void setGyroscopeCallback(String callback) {
        this.gyroscopeCallback = callback;
    }

    public void setGyroscopeUncalibratedCallback(String callback) {
        this.gyroscopeUncalibratedCallback = callback;
    }

    public void setLightCallback(String callback) {
        this.lightCallback = callback;
    }

    public void setLinearAccelerationCallback(String callback) {
        this.linearAccelerationCallback = callback;
    }

    public void setMagneticFieldCallback(String callback) {
        this.magneticFieldCallback = callback;
    }

    public void setMagneticFieldUncalibratedCallback(String callback) {
        this.magneticFieldUncalibratedCallback = callback;
    }

    public void setPressureCallback(String callback) {
        this.pressureCallback = callback;
    }

    public void setProximityCallback(String callback) {
        this.proximityCallback = callback;
    }

    public void setRelativeHumidityCallback(String callback) {
        this.relativeHumidityCallback = callback;
    }

    public void setRotationVectorCallback(String callback) {
        this.rotationVectorCallback = callback;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Types that start accepts but that have no case here (significant motion, step detector,
        // step counter, heart rate) have their events dropped. The raw values array is sent
        // unchanged.
        switch (event.sensor.getType()) {
            case android.hardware.Sensor.TYPE_ACCELEROMETER:
                sendMessage(accelerometerCallback, event.values);
                break;
            case android.hardware.Sensor.TYPE_AMBIENT_TEMPERATURE:
                sendMessage(ambientTemperatureCallback, event.values);
                break;
            case android.hardware.Sensor.TYPE_GYROSCOPE:
                sendMessage(gyroscopeCallback, event.values);
                break;
            case android.hardware.Sensor.TYPE_LIGHT:
                sendMessage(lightCallback, event.values);
                break;
            case android.hardware.Sensor.TYPE_MAGNETIC_FIELD:
                sendMessage(magneticFieldCallback, event.values);
                break;
            case android.hardware.Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED:
                sendMessage(magneticFieldUncalibratedCallback, event.values);
                break;
            case android.hardware.Sensor.TYPE_GYROSCOPE_UNCALIBRATED:
                sendMessage(gyroscopeUncalibratedCallback, event.values);
                break;
            case android.hardware.Sensor.TYPE_PRESSURE:
                sendMessage(pressureCallback, event.values);
                break;
            case android.hardware.Sensor.TYPE_PROXIMITY:
                sendMessage(proximityCallback, event.values);
                break;
            case android.hardware.Sensor.TYPE_RELATIVE_HUMIDITY:
                sendMessage(relativeHumidityCallback, event.values);
                break;
            case android.hardware.Sensor.TYPE_ROTATION_VECTOR:
                sendMessage(rotationVectorCallback, event.values);
                break;
            case android.hardware.Sensor.TYPE_GRAVITY:
                sendMessage(gravityCallback, event.values);
                break;
            case android.hardware.Sensor.TYPE_LINEAR_ACCELERATION:
                sendMessage(linearAccelerationCallback, event.values);
                break;
            case android.hardware.Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR:
                sendMessage(geomagneticRotationVectorCallback, event.values);
                break;
            case android.hardware.Sensor.TYPE_GAME_ROTATION_VECTOR:
                sendMessage(gameRotationVectorCallback, event.values);
                break;
        }
    }

    @Override
    public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) {}

    /**
     * Pairs a registered sensor with the sampling value it was started with, so onResume can pass
     * that same value to registerListener again.
     */
    private class RegisteredSensor {
        public android.hardware.Sensor sensor;
        public int sampling;

        public RegisteredSensor(android.hardware.Sensor sensor, int sampling) {
            this.sensor = sensor;
            this.sampling = sampling;
        }
    }
}

/*
 * Connects Android hardware sensors to Unity. init fetches the SensorManager, start looks up and
 * registers the default sensor of a type with this object as the listener, stop unregisters it,
 * and onSensorChanged sends each reading's values to the Unity method name set for that type. init
 * must run before any other call that uses sensorManager. The sensors map caches default sensors
 * by type, and registeredSensors records which types are currently running, which is what
 * isRunning and stop rely on.
 */
package com.tordaria.supersensor;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.HashMap;
import java.util.List;

public class Sensor extends Plugin implements SensorEventListener {

	// Managers and data containers
	private SensorManager sensorManager;
	/**
	 * Holds getDefaultSensor results by type, including null for a type the device lacks; HashMap
	 * keeps a null value, so containsKey stays true and the manager is not asked again.
	 */
	private HashMap<Integer, android.hardware.Sensor> sensors = new HashMap<Integer, android.hardware.Sensor>();
	/**
	 * Keys are the types currently registered with the manager; isRunning, start and stop keep
	 * this map in step with the actual registrations.
	 */
	private HashMap<Integer, RegisteredSensor> registeredSensors = new HashMap<Integer, RegisteredSensor>();
	
	// Callback messages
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
	 * If getSystemService throws, the exception is only logged and sensorManager stays null, so
	 * later calls that use the manager depend on this having succeeded.
	 */
	public void init() {
		try {
			sensorManager = (SensorManager)this.context.getSystemService(Context.SENSOR_SERVICE);
		} catch(Exception e) {
			logException(e);
		}
	}

	/**
	 * getDefaultSensor returns null when the device has no sensor of that type, and that null is
	 * cached like any other result.
	 */
	private android.hardware.Sensor getSensor(int sensorType) {
		if(!sensors.containsKey(sensorType)) {
			sensors.put(sensorType, this.sensorManager.getDefaultSensor(sensorType));
		}
		return sensors.get(sensorType);
	}

	/**
	 * Returns false when the manager refuses the registration; sampling is passed as the rate,
	 * either a SensorManager.SENSOR_DELAY_ constant or a period in microseconds.
	 */
	private boolean register(android.hardware.Sensor sensor, int sampling) {
		return sensorManager.registerListener(this, sensor, sampling);
	}

	private void unregister(android.hardware.Sensor sensor) {
		sensorManager.unregisterListener(this, sensor);
	}

	public void start(int sensorType, int sampling) {
		android.hardware.Sensor sensor = null;

		switch(sensorType) {
			case android.hardware.Sensor.TYPE_ACCELEROMETER:    			// Accelerometer
			case android.hardware.Sensor.TYPE_MAGNETIC_FIELD:   			// Magnetic Field
			case android.hardware.Sensor.TYPE_GYROSCOPE: 					// Gyroscope
			case android.hardware.Sensor.TYPE_LIGHT:             			// Light
			case android.hardware.Sensor.TYPE_PRESSURE:          			// Pressure
			case android.hardware.Sensor.TYPE_PROXIMITY:         			// Proximity
			case android.hardware.Sensor.TYPE_GRAVITY:           			// Gravity
			case android.hardware.Sensor.TYPE_LINEAR_ACCELERATION:			// Linear Acceleration
			case android.hardware.Sensor.TYPE_ROTATION_VECTOR:          	// Rotation Vector
			case android.hardware.Sensor.TYPE_RELATIVE_HUMIDITY:			// Relative Humidity
			case android.hardware.Sensor.TYPE_AMBIENT_TEMPERATURE:			// Ambient Temperature
			case android.hardware.Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED:	// Magnetic Field Uncalibrated
			case android.hardware.Sensor.TYPE_GAME_ROTATION_VECTOR:			// Rotation Vector Uncalibrated
			case android.hardware.Sensor.TYPE_GYROSCOPE_UNCALIBRATED:		// Gyroscope Unacalibrated
			case android.hardware.Sensor.TYPE_SIGNIFICANT_MOTION:			// Significant Motion
			case android.hardware.Sensor.TYPE_STEP_DETECTOR:				// Step Detector
			case android.hardware.Sensor.TYPE_STEP_COUNTER:					// Step Counter
			case android.hardware.Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR:	// Geomagnetic Rotation Vector
			case android.hardware.Sensor.TYPE_HEART_RATE:					// Heart Rate
				sensor = getSensor(sensorType);
				break;
			default:
				logError("Sensor type '" + sensorType + "' not found");
				break;
		}

		// sensor is null either for a type outside the list above, which was logged, or for a
		// listed type the device lacks, which returns without any message.
		if(sensor != null) {
			if(!isRunning(sensorType)) {
				// The entry is stored before registering and removed if registration fails, so a
				// failed start leaves isRunning false and a later start may try again.
				registeredSensors.put(sensorType, new RegisteredSensor(sensor, sampling));
				// A one-shot sensor such as significant motion takes no listener, so it is not kept.
				if(!register(sensor, sampling)) {
					registeredSensors.remove(sensorType);
				}
			} else {
				// A second start for a running type keeps the first sampling rate; to change the
				// rate, call stop and then start.
				logWarning("Sensor '" + sensorType + "' already registered.");
			}
		}
	}

	public boolean isRunning(int sensorType) {
		return registeredSensors.containsKey(sensorType);
	}

	/**
	 * Unregisters only this type's sensor from this listener, so the other running types keep
	 * delivering readings.
	 */
	public void stop(int sensorType) {
		if(!isRunning(sensorType)) {
			logWarning("Sensor '" + sensorType + "' is not registered.");
		} else {
			RegisteredSensor registeredSensor = registeredSensors.get(sensorType);
			unregister(registeredSensor.sensor);
			registeredSensors.remove(sensorType);
		}
	}
	
	/**
	 * Lists the type code of every sensor the device reports, not only the defaults, so a device
	 * with two sensors of one type lists that type twice.
	 */
	public int[] getDeviceSensors() {
		List<android.hardware.Sensor> deviceSensors = sensorManager.getSensorList(android.hardware.Sensor.TYPE_ALL);
		int[] listSensors = new int[deviceSensors.size()];

		int i = 0;
		for(android.hardware.Sensor s : deviceSensors) {
			listSensors[i++] = s.getType();
		}

		return listSensors;
	}
	
	/**
	 * These getters read the default sensor of the type, whether or not it has been started. A type
	 * the device lacks gives 0, or a null vendor.
	 */
	public float getMaximumRange(int sensorType) {
		// The second getSensor call is answered from the cache, so the manager is queried at most
		// once for each type.
		return getSensor(sensorType) == null ? 0 : getSensor(sensorType).getMaximumRange();
	}

	public float getPower(int sensorType) {
		return getSensor(sensorType) == null ? 0 : getSensor(sensorType).getPower();
	}
	
	public float getResolution(int sensorType) {
		return getSensor(sensorType) == null ? 0 : getSensor(sensorType).getResolution();
	}
	
	public String getVendor(int sensorType) {
		return getSensor(sensorType) == null ? null : getSensor(sensorType).getVendor();
	}
	
	public int getVersion(int sensorType) {
		return getSensor(sensorType) == null ? 0 : getSensor(sensorType).getVersion();
	}
	
	// Callback setters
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
		// Each case sends the readings to the method name stored for that type; for example an
		// accelerometer event with values {0.1, 9.8, 0.3} reaches Unity as "0.1,9.8,0.3", while a
		// light event carries a single value.
		switch (event.sensor.getType()) {
			case android.hardware.Sensor.TYPE_ACCELEROMETER:
				sendMessage(accelerometerCallback, event.values);
				break;
			case android.hardware.Sensor.TYPE_MAGNETIC_FIELD:
				sendMessage(magneticFieldCallback, event.values);
				break;
			case android.hardware.Sensor.TYPE_GYROSCOPE:
				sendMessage(gyroscopeCallback, event.values);
				break;
			case android.hardware.Sensor.TYPE_LIGHT:
				sendMessage(lightCallback, event.values);
				break;
			case android.hardware.Sensor.TYPE_PRESSURE:
				sendMessage(pressureCallback, event.values);
				break;
			case android.hardware.Sensor.TYPE_PROXIMITY:
				sendMessage(proximityCallback, event.values);
				break;
			case android.hardware.Sensor.TYPE_GRAVITY:
				sendMessage(gravityCallback, event.values);
				break;
			case android.hardware.Sensor.TYPE_LINEAR_ACCELERATION:
				sendMessage(linearAccelerationCallback, event.values);
				break;
			case android.hardware.Sensor.TYPE_ROTATION_VECTOR:
				sendMessage(rotationVectorCallback, event.values);
				break;
			case android.hardware.Sensor.TYPE_RELATIVE_HUMIDITY:
				sendMessage(relativeHumidityCallback, event.values);
				break;
			case android.hardware.Sensor.TYPE_AMBIENT_TEMPERATURE:
				sendMessage(ambientTemperatureCallback, event.values);
				break;
			case android.hardware.Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED:
				sendMessage(magneticFieldUncalibratedCallback, event.values);
				break;
			case android.hardware.Sensor.TYPE_GAME_ROTATION_VECTOR:
				sendMessage(gameRotationVectorCallback, event.values);
				break;
			case android.hardware.Sensor.TYPE_GYROSCOPE_UNCALIBRATED:
				sendMessage(gyroscopeUncalibratedCallback, event.values);
				break;
			case android.hardware.Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR:
				sendMessage(geomagneticRotationVectorCallback, event.values);
				break;
			// Step detector, step counter, significant motion and heart rate can be passed to
			// start but land here, so none of their readings are sent.
			default:
				break;
		}
	}

	/**
	 * Accuracy changes are ignored, and no message about them is sent to Unity.
	 */
	@Override
	public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) { }

	/**
	 * Pairs the Sensor object that was registered with the rate it was started at; stop reads the
	 * sensor field so it unregisters that same object.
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

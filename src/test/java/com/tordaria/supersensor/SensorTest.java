/*
 * Robolectric tests of the Sensor plug-in: starting and stopping sensor types through the
 * activity's SensorManager, reading a sensor's facts, and the messages it sends to Unity's
 * listener. Setup gives the device an accelerometer with set facts and a step counter, names the
 * plug-in's listener, calls init, and sets a callback for the accelerometer only. Readings are
 * pushed with sendSensorEventToListeners, so they reach the plug-in only while it is registered.
 */
package com.tordaria.supersensor;

import static com.vw.plugins.UnityHost.received;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.SensorManager;

import com.vw.plugins.UnityHost;
import com.vw.plugins.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SensorTest {
    private static final int ACCELEROMETER = android.hardware.Sensor.TYPE_ACCELEROMETER;
    private static final int STEP_COUNTER = android.hardware.Sensor.TYPE_STEP_COUNTER;

    private ShadowSensorManager device;
    private android.hardware.Sensor accelerometer;
    private android.hardware.Sensor stepCounter;
    private Sensor sensor;

    @Before
    public void createPlugin() {
        UnityPlayerActivity activity = UnityHost.launch(UnityPlayerActivity.class, null).get();
        // The shadow of the same SensorManager the plug-in registers with; it is used to add
        // sensors and send events.
        device = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(ACCELEROMETER);
        shadowOf(accelerometer).setMaximumRange(19.6f);
        // The shadow sets only the maximum range, so power, resolution, vendor and version are
        // written straight into the sensor's fields.
        ReflectionHelpers.setField(accelerometer, "mPower", 0.25f);
        ReflectionHelpers.setField(accelerometer, "mResolution", 0.01f);
        ReflectionHelpers.setField(accelerometer, "mVendor", "Acme");
        ReflectionHelpers.setField(accelerometer, "mVersion", 3);
        // The accelerometer is added first, which is the order getDeviceSensors returns.
        device.addSensor(accelerometer);
        stepCounter = ShadowSensor.newInstance(STEP_COUNTER);
        device.addSensor(stepCounter);
        // Names the listener so that messages can be read back with received().
        sensor = UnityHost.listen(new Sensor(activity));
        sensor.init();
        sensor.setAccelerometerCallback("OnAcceleration");
    }

    private void send(android.hardware.Sensor from, float... values) {
        // Reaches only the listeners registered at that time, so nothing arrives after stop.
        device.sendSensorEventToListeners(SensorEventBuilder.newBuilder(from, values).build());
    }

    @Test
    public void readingsReachCallbackUntilStopped() {
        sensor.start(ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);
        assertTrue(sensor.isRunning(ACCELEROMETER));
        send(accelerometer, 1f, 2.5f, -9.8f);
        sensor.stop(ACCELEROMETER);
        // Sent after stop, so only the first reading appears below.
        send(accelerometer, 0f, 0f, 0f);

        assertFalse(sensor.isRunning(ACCELEROMETER));
        assertFalse(device.hasListener(sensor));
        assertArrayEquals(new int[] {ACCELEROMETER, STEP_COUNTER}, sensor.getDeviceSensors());
        assertEquals(19.6f, sensor.getMaximumRange(ACCELEROMETER), 0f);
        assertEquals(0.25f, sensor.getPower(ACCELEROMETER), 0f);
        assertEquals(0.01f, sensor.getResolution(ACCELEROMETER), 0f);
        assertEquals("Acme", sensor.getVendor(ACCELEROMETER));
        assertEquals(3, sensor.getVersion(ACCELEROMETER));
        // Each value is printed as a float and joined with commas.
        assertEquals(Arrays.asList("OnAcceleration: 1.0,2.5,-9.8"), received());
    }

    @Test
    public void startAcceptsOnlyListedTypesTheDeviceHas() {
        // 12345 is no sensor type, and the device has no gyroscope, so neither registers; stopping
        // a type that was never started is allowed.
        sensor.start(12345, SensorManager.SENSOR_DELAY_GAME);
        sensor.start(android.hardware.Sensor.TYPE_GYROSCOPE, SensorManager.SENSOR_DELAY_GAME);
        sensor.stop(android.hardware.Sensor.TYPE_GYROSCOPE);

        assertFalse(sensor.isRunning(12345));
        assertFalse(sensor.isRunning(android.hardware.Sensor.TYPE_GYROSCOPE));
        assertTrue(device.getListeners().isEmpty());
        // The device has no gyroscope, so its facts are empty.
        assertEquals(0f, sensor.getMaximumRange(android.hardware.Sensor.TYPE_GYROSCOPE), 0f);
        assertNull(sensor.getVendor(android.hardware.Sensor.TYPE_GYROSCOPE));
    }

    @Test
    public void secondStartOfRunningTypeOnlyWarns() {
        sensor.start(ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);
        // A second start of a running type changes nothing except a log line, so one stop then
        // unregisters it.
        sensor.start(ACCELEROMETER, SensorManager.SENSOR_DELAY_FASTEST);
        sensor.stop(ACCELEROMETER);

        assertFalse(sensor.isRunning(ACCELEROMETER));
        // 1 is the accelerometer's type value, and the warning is the first log under the Unity
        // tag.
        assertEquals("Sensor '1' already registered.", ShadowLog.getLogsForTag("Unity").get(0).msg);
    }

    @Test
    public void readingOfTypeWithoutCallbackSendsNothing() {
        sensor.start(STEP_COUNTER, SensorManager.SENSOR_DELAY_NORMAL);
        // The step counter has no callback, so the reading is dropped even though the sensor stays
        // registered.
        send(stepCounter, 42f);

        assertTrue(sensor.isRunning(STEP_COUNTER));
        assertEquals(0, received().size());
    }

    @Test
    public void valuesAreJoinedWithCommas() {
        sensor.sendMessage("OnValues", new float[] {1f, 2.5f});
        // An empty array gives empty text after the callback name.
        sensor.sendMessage("OnValues", new float[0]);

        assertEquals(Arrays.asList("OnValues: 1.0,2.5", "OnValues: "), received());
    }
}

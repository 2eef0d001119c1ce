/*
 * Runs the Sensor plugin through one activity lifecycle against Robolectric's sensor manager,
 * which offers a fake accelerometer and light sensor. The test starts a sensor and sends a reading
 * through the shadow. It then checks that pausing unregisters the listener while isRunning still
 * reports the sensor, so resuming can register it again. Stopping clears both.
 */
package com.vw.plugins.sensor;

import static com.vw.plugins.UnityHost.received;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.SensorManager;

import com.vw.plugins.UnityHost;
import com.vw.plugins.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SensorTest {

    @Test
    public void readingsFollowStartStopPauseAndResume() {
        ActivityController<UnityPlayerActivity> controller = UnityHost.launch(UnityPlayerActivity.class, null);
        ShadowSensorManager device = shadowOf((SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE));
        // The reference is kept so the test can send events for this sensor and ask whether the
        // plugin listens to it.
        android.hardware.Sensor accelerometer = ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER);
        device.addSensor(accelerometer);
        device.addSensor(ShadowSensor.newInstance(android.hardware.Sensor.TYPE_LIGHT));
        Sensor sensor = UnityHost.listen(new Sensor(controller.get()));
        sensor.init();
        sensor.setAccelerometerCallback("OnAcceleration");

        sensor.start(android.hardware.Sensor.TYPE_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);
        // The device offers no gyroscope, so this start has no effect and isRunning stays false
        // for it.
        sensor.start(android.hardware.Sensor.TYPE_GYROSCOPE, SensorManager.SENSOR_DELAY_GAME);
        assertTrue(sensor.isRunning(android.hardware.Sensor.TYPE_ACCELEROMETER));
        assertFalse(sensor.isRunning(android.hardware.Sensor.TYPE_GYROSCOPE));
        // Sensor types come back in the order they were added to the device.
        assertArrayEquals(new int[] {android.hardware.Sensor.TYPE_ACCELEROMETER, android.hardware.Sensor.TYPE_LIGHT},
                sensor.getDeviceSensors());
        // The three values reach Unity joined by commas in Float's string form, as "1.0,2.5,-9.8".
        device.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {1f, 2.5f, -9.8f}).build());

        // Pausing the activity unregisters the plugin's listener, but the sensor is still counted
        // as running.
        controller.pause();
        assertFalse(device.hasListener(sensor, accelerometer));
        assertTrue(sensor.isRunning(android.hardware.Sensor.TYPE_ACCELEROMETER));
        controller.resume();
        assertTrue(device.hasListener(sensor, accelerometer));

        // stop, unlike pause, both unregisters the listener and clears the running state.
        sensor.stop(android.hardware.Sensor.TYPE_ACCELEROMETER);
        assertFalse(device.hasListener(sensor, accelerometer));
        assertFalse(sensor.isRunning(android.hardware.Sensor.TYPE_ACCELEROMETER));
        // Exactly one message is expected across start, pause, resume and stop: the single reading
        // that was sent.
        assertEquals(Arrays.asList("OnAcceleration: 1.0,2.5,-9.8"), received());
    }
}

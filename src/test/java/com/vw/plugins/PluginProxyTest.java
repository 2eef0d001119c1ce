/*
 * Robolectric tests that PluginProxy passes UnityPlayerActivity's pause, resume, new-intent, key
 * and result events to a registered listener in the order they happen, and that Device reads facts
 * from the launched activity.
 */
package com.vw.plugins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;

import com.vw.plugins.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginProxyTest {

    @Test
    public void activityEventsReachEveryListener() {
        // The launch clears earlier listeners and completes create, start and resume before the
        // listener is added, so only the later resume is recorded.
        ActivityController<UnityPlayerActivity> controller = UnityHost.launch(UnityPlayerActivity.class, null);
        final List<String> events = new ArrayList<>();
        PluginProxy.addListener(new PluginProxy.ActivityListener() {
            public void onActivityResult(int requestCode, int resultCode, Intent data) { events.add("result " + requestCode + " " + resultCode); }
            public void onPause() { events.add("pause"); }
            public void onResume() { events.add("resume"); }
            public void onNewIntent(Intent intent) { events.add("intent " + intent.getAction()); }
            public void onKeyDown(int keyCode, KeyEvent event) { events.add("down " + keyCode); }
            public void onKeyUp(int keyCode, KeyEvent event) { events.add("up " + keyCode); }
        });
        UnityPlayerActivity activity = controller.get();

        // onStop, onStart and onRestart have no PluginProxy method and are passed over.
        controller.pause().stop().restart().start().resume().newIntent(new Intent("NEW"));
        // KEYCODE_A is 29, as the expected text shows.
        activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        Intent started = new Intent("PICK");
        activity.startActivityForResult(started, 7);
        // A cancelled result has code 0, which gives result 7 0 for request code 7.
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);

        assertEquals("[pause, resume, intent NEW, down 29, up 29, result 7 0]", events.toString());
    }

    @Test
    public void deviceFacts() {
        Device device = new Device(UnityHost.launch(UnityPlayerActivity.class, null).get());

        // Robolectric runs the activity under the package com.vw.plugins.
        assertEquals("com.vw.plugins", device.getPackageName());
        assertEquals(0, device.getDefaultDisplayRotation());
        // With no configuration set, the shadow display is unrotated and in portrait.
        assertEquals(Configuration.ORIENTATION_PORTRAIT, device.getConfigurationOrientation());
    }
}

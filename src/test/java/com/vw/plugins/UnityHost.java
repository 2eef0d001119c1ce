package com.vw.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays Unity's part in the tests: launches an activity, names a plug-in's listener as Unity's JNI
 * call does, and reads what UnityPlayer.UnitySendMessage received.
 */
public final class UnityHost {
    public static final String LISTENER = "Game";

    /** Launches the activity with no plug-ins from earlier tests left in PluginProxy. */
    public static <T extends Activity> ActivityController<T> launch(Class<T> activity, Intent intent) {
        ((List<?>) ReflectionHelpers.getStaticField(PluginProxy.class, "listeners")).clear();
        return Robolectric.buildActivity(activity, intent).setup();
    }

    public static <T extends com.tordaria.supersensor.Plugin> T listen(T plugin) {
        ReflectionHelpers.callInstanceMethod(com.tordaria.supersensor.Plugin.class, plugin, "setListenerName",
                ReflectionHelpers.ClassParameter.from(String.class, LISTENER));
        return plugin;
    }

    /** Each message as "callback: message", in the order Unity received them. */
    public static List<String> received() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            messages.add(item.msg.substring(LISTENER.length() + 1));
        }
        return messages;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Base class for Unity-facing plugins. It keeps the host Activity and the name of a Unity game
 * object, and sends messages to that object through UnityPlayer.UnitySendMessage, turning float
 * arrays into comma-separated text first. Static helpers log at the error, info and warning levels
 * under one tag.
 */
package com.tordaria.supersensor;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class Plugin {
    protected Activity context;
    private final static String TAG = "Unity";

    /**
     * Starts empty until a subclass calls setListenerName; every message from both sendMessage
     * overloads is addressed to this object name.
     */
    private String listenerName = "";

    public Plugin(Activity context) {
        this.context = context;
    }

    public Activity getContext() {
        return this.context;
    }

    protected void setListenerName(String listenerName) {
        this.listenerName = listenerName;
    }

    /**
     * A comma goes only between elements, so {1.0f, 2.5f} becomes "1.0,2.5" and an empty array
     * sends "".
     */
    protected void sendMessage(String methodName, float[] values) {
        String value = "";

        for (int i = 0; i < values.length; i++) {
            value += values[i];
            if (i + 1 < values.length)
                value += ",";
        }

        sendMessage(methodName, value);
    }

    protected void sendMessage(String methodName, String message) {
        UnityPlayer.UnitySendMessage(listenerName, methodName, message);
    }

    protected String getListenerName() {
        return listenerName;
    }

    protected void logException(Exception e) {
        logError(e.getMessage());
        e.printStackTrace();
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static void logInfo(String message) {
        Log.i(TAG, message);
    }

    public static void logWarning(String message) {
        Log.w(TAG, message);
    }
}

// Stand-in for Unity's UnityPlayer (Unity is the host and is not rebuilt here): it only logs
// what Unity would receive, under the tag "UnityPlayer", as "gameObject.method: message".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "UnityPlayer";

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i(TAG, gameObject + "." + methodName + ": " + message);
    }
}

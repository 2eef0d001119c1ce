// Stand-in for Unity's UnityPlayerActivity (Unity is the host and is not rebuilt here): a plain
// Activity that the project's activities extend.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}

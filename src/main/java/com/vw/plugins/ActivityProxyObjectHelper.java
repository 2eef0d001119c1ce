package com.vw.plugins;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Hands the activity's callbacks to the PluginProxy static method of the same name and
 * parameters. Callbacks that PluginProxy has no method for do nothing.
 */
public class ActivityProxyObjectHelper {

	public ActivityProxyObjectHelper(Activity activity) {}

	public void onCreate(Bundle savedInstanceState) {}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		PluginProxy.onActivityResult(requestCode, resultCode, data);
	}

	public void onNewIntent(Intent intent) {
		PluginProxy.onNewIntent(intent);
	}

	/**
	 * Calls the PluginProxy method with that name and no parameters, if there is one.
	 */
	public void invokeZeroParameterMethod(String methodName) {
		try {
			PluginProxy.class.getMethod(methodName).invoke(null);
		} catch (NoSuchMethodException e) {
			// PluginProxy has no method for this callback.
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {}

	public void onRestoreInstanceState(Bundle savedInstanceState) {}

	public void onConfigurationChanged(Configuration newConfig) {}

	public void onWindowFocusChanged(boolean hasFocus) {}

	public void onKeyDown(int keyCode, KeyEvent event) {
		PluginProxy.onKeyDown(keyCode, event);
	}

	public void onKeyUp(int keyCode, KeyEvent event) {
		PluginProxy.onKeyUp(keyCode, event);
	}

	public void onTrimMemory(int level) {}
}

/*
 * Reads device facts through the host activity: the application package name, the default
 * display's rotation and the configuration orientation. Each getter logs any exception and returns
 * a fallback, which is null for the name and -1 for the numbers.
 */
package com.vw.plugins.device;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.WindowManager;

import com.vw.plugins.Plugin;

public class Device extends Plugin {

	public Device(Activity context) {
		super(context);
	}

	public String getPackageName() {
		String result = null;
		try {
			result = context.getApplicationContext().getPackageName();
		} catch (Exception ex) {
			logException(ex);
		}
		return result;
	}

	public int getDefaultDisplayRotation() {
		// -1 lies outside the Surface rotation constants 0 to 3, so a caller can tell a failure
		// from a real rotation.
		int result = -1;
		try {
			WindowManager wm = (WindowManager) context
					.getSystemService(Activity.WINDOW_SERVICE);
			result = wm.getDefaultDisplay().getRotation();
		} catch (Exception ex) {
			logException(ex);
		}
		return result;
	}

	public int getConfigurationOrientation() {
		int result = -1;
		try {
			Configuration config = context.getResources().getConfiguration();
			result = config.orientation;
		} catch (Exception ex) {
			logException(ex);
		}

		return result;
	}
}

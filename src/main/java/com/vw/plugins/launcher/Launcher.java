/*
 * Wraps PackageManager and startActivity so the plugin side can check for, open, install from the
 * store and search for apps, list the packages that handle an intent, and launch intents built by
 * IntentCreator. Most methods catch exceptions, log them and report failure as false, null or an
 * empty string instead of throwing. The lifecycle overrides keep the intent from the latest
 * onNewIntent in newIntent until the next onPause, and getNewIntentData reads it.
 */
package com.vw.plugins.launcher;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.vw.plugins.Plugin;
import com.vw.plugins.intent.IntentCreator;

import java.util.List;

public class Launcher extends Plugin {

	private Intent newIntent;

	// Actions -----------------------------------------------------------------

	public Launcher(Activity context) {
		super(context);
	}
	
	public boolean launch(String appName) {
		boolean result = false;
		// Both this check and getInstalledApp use getLaunchIntentForPackage, so a package without
		// a launcher activity counts as not installed and launch returns false.
		if (hasAppInstalled(appName)) {
			try {
				context.startActivity(getInstalledApp(appName));
				result = true;
			} catch (Exception ex) {
				logException(ex);
			}
		}
		return result;
	}

	public boolean install(String appName) {
		// The initial true is always overwritten, either by launchIntent's result or by false in
		// the catch.
		boolean result = true;
		String markerDetalhes = "market://details?id=" + appName;

		try {
			// Empty arrays add no extras, and -1 adds no flags.
			result = launchIntent(markerDetalhes, Intent.ACTION_VIEW, new String[0],
					new String[0], -1);
		} catch (Exception ex) {
			logException(ex);
			result = false;
		}

		return result;
	}

	public void search(String appName) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String market = "market://search?q=" + appName;
			intent.setData(Uri.parse(market));
			context.startActivity(intent);
		} catch (Exception ex) {
			logException(ex);
		}
	}
	
	// Util --------------------------------------------------------------------
	
	public boolean hasAppInstalled(String appName) {
		boolean result = false;
		try {
			// getLaunchIntentForPackage returns null for unknown packages.
			result = context.getPackageManager().getLaunchIntentForPackage(appName) != null;
		} catch (Exception ex) {
			logException(ex);
		}

		return result;
	}
	
	private Intent getInstalledApp(String appName) {
		Intent intent = null;
		try {
			intent = context.getPackageManager()
					.getLaunchIntentForPackage(appName);
		} catch (Exception ex) {
			logException(ex);
		}

		return intent;
	}
	
	public String[] queryIntentActivities(String action, String type, String[] keys, String[] values, int flags) {
		String[] activities = null;
		PackageManager pm = null;

		try {
			// An empty data string makes IntentCreator set only the MIME type; MATCH_DEFAULT_ONLY
			// keeps only activities that accept CATEGORY_DEFAULT, the ones startActivity can
			// resolve.
			Intent queryIntent = IntentCreator.create("", action, type, keys, values, flags);
			
			pm = context.getPackageManager();
			List<ResolveInfo> activitiesList = pm.queryIntentActivities(
					queryIntent, PackageManager.MATCH_DEFAULT_ONLY);

			// There is one entry per matching activity, so a package with two matching activities
			// appears twice; on any exception the result stays null.
			activities = new String[activitiesList.size()];
			int j = 0;
			for (ResolveInfo info : activitiesList)
				activities[j++] = info.activityInfo.packageName;
		} catch (Exception ex) {
			logException(ex);
		}

		return activities;
	}
	
	public String getAppName(String pkgName) {
		PackageManager pm = null;
		ApplicationInfo ai = null;

		String appName = null;
		try {
			pm = context.getPackageManager();
			// Only NameNotFoundException is caught, and an unknown package returns null.
			ai = pm.getApplicationInfo(pkgName, 0);
			appName = pm.getApplicationLabel(ai).toString();
		}

		catch (final PackageManager.NameNotFoundException ex) {
			logException(ex);
		}
		return appName;
	}
	
	// Intents -----------------------------------------------------------------
	
	public String getIntentData() {
		String result = "";
		try {
			Uri data = context.getIntent().getData();
			// With no data Uri, toString() throws, the exception is logged and the empty-string
			// default is returned.
			result = data.toString();
		} catch (Exception ex) {
			logException(ex);
		}
		return result;
	}
	
	public String getNewIntentData() {
		String result = "";
		try {
			// newIntent is set only between onNewIntent and the next onPause, and outside that
			// window this returns "".
			if (newIntent != null) {
				Uri data = newIntent.getData();
				result = data.toString();
			}
		} catch (Exception ex) {
			logException(ex);
		}
		return result;
	}
	
	public boolean launchIntent(String action, String[] keys, String[] values,
			int flags) {
		boolean result = false;
		try {
			// All launchIntent overloads differ only in the IntentCreator.create overload they
			// call; each returns true once startActivity returns, and false if building or
			// starting throws, e.g. ActivityNotFoundException when nothing handles the intent.
			Intent intent = IntentCreator.create(action, keys, values, flags);

			context.startActivity(intent);
			result = true;
		} catch (Exception ex) {
			logException(ex);
		}

		return result;
	}

	public boolean launchIntent(String data, String action, String[] keys,
			String[] values, int flags) {
		boolean result = false;
		try {
			Intent intent = IntentCreator.create(data, action, keys, values, flags);

			context.startActivity(intent);
			result = true;
		} catch (Exception ex) {
			logException(ex);
		}

		return result;
	}
	
	public boolean launchIntent(String data, String action, String type, String[] keys,
			String[] values, int flags) {
		boolean result = false;
		try {
			Intent intent = IntentCreator.create(data, action, type, keys, values, flags);

			context.startActivity(intent);
			result = true;
		} catch (Exception ex) {
			logException(ex);
		}

		return result;
	}
	
	public boolean launchChooser(String title, String action, String type, String[] keys,
			String[] values, int flags) {
		boolean result = false;
		try {			
			// The chooser wraps the typed intent, and the title heads the picker.
			Intent intent = IntentCreator.createChooser(title, action, type, keys, values, flags);
			
			context.startActivity(intent);
			result = true;
		} catch (Exception ex) {
			logException(ex);
		}

		return result;
	}
	
	// Lifecycle ---------------------------------------------------------------

	@Override
	public void onPause() {
		super.onPause();
		// Clearing here means getNewIntentData returns "" after a pause until another intent
		// arrives.
		newIntent = null;
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Intent já salvo pra ser verificado depois pelo método
		// getNewIntentData do plugin
		newIntent = intent;
	}
}

package com.vw.plugins;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Base of every com.vw.plugins plug-in. It adds itself to PluginProxy when created, so each
 * plug-in receives the activity's events; the plug-ins override the ones they need.
 */
public class Plugin extends com.tordaria.supersensor.Plugin implements PluginProxy.ActivityListener {

	public Plugin(Activity context) {
		super(context);
		PluginProxy.addListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	@Override
	public void onPause() {}

	@Override
	public void onResume() {}

	@Override
	public void onNewIntent(Intent intent) {}

	@Override
	public void onKeyDown(int keyCode, KeyEvent event) {}

	@Override
	public void onKeyUp(int keyCode, KeyEvent event) {}
}

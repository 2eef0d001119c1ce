/*
 * A subclass of Unity's player activity that passes lifecycle, input, saved-state and
 * configuration callbacks on to an ActivityProxyObjectHelper created in onCreate. Most handlers
 * call the superclass first and then the helper, but onSaveInstanceState, onKeyDown and onKeyUp
 * call the helper first. Lifecycle events that take no arguments are passed to the helper as a
 * method-name string through invokeZeroParameterMethod.
 */
package com.vw.plugins;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

public class UnityPlayerActivity extends com.unity3d.player.UnityPlayerActivity {

	/**
	 * If creating the helper throws, the error is only logged and this stays null, and every later
	 * callback here uses it, so they all rely on onCreate having succeeded.
	 */
	private ActivityProxyObjectHelper _proxyHelper;

	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		try
        {
			_proxyHelper = new ActivityProxyObjectHelper(this);
			_proxyHelper.onCreate(savedInstanceState);
		}
        catch(Exception e)
        {
			Log.i("Prime31", "Failed to create proxyHelper: " + e.getMessage());
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		_proxyHelper.onActivityResult(requestCode, resultCode, data);
	}

	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		// Replaces the stored intent so that getIntent returns this newest one before the helper
		// receives it.
		setIntent(intent);
		_proxyHelper.onNewIntent(intent);
	}

	protected void onStart() 
	{
		super.onStart();
		// The event is passed as a method-name string rather than as a typed call, so the compiler
		// does not check this name.
		_proxyHelper.invokeZeroParameterMethod("onStart");
	}

	protected void onStop() 
	{
		super.onStop();
		_proxyHelper.invokeZeroParameterMethod("onStop");
	}

	protected void onDestroy() 
	{
		super.onDestroy();
		_proxyHelper.invokeZeroParameterMethod("onDestroy");
	}

	protected void onRestart() 
	{
		super.onRestart();
		_proxyHelper.invokeZeroParameterMethod("onRestart");
	}

	public void onPause() 
	{
		super.onPause();
		_proxyHelper.invokeZeroParameterMethod("onPause");
	}

	public void onResume() 
	{
		super.onResume();
		_proxyHelper.invokeZeroParameterMethod("onResume");
	}

	public void onBackPressed() 
	{
		super.onBackPressed();
		_proxyHelper.invokeZeroParameterMethod("onBackPressed");
	}

	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
	    // Unlike the other handlers, the helper runs before the superclass here, and both write
	    // into the same Bundle.
	    _proxyHelper.onSaveInstanceState(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    _proxyHelper.onRestoreInstanceState(savedInstanceState);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		_proxyHelper.onConfigurationChanged(newConfig);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		_proxyHelper.onWindowFocusChanged(hasFocus);
	}

	/**
	 * The helper's result is ignored, so the returned value comes only from the superclass and the
	 * helper cannot consume the key.
	 */
	public boolean onKeyDown(int keycode, KeyEvent event) {
		_proxyHelper.onKeyDown(keycode, event);
		return super.onKeyDown(keycode, event);
	}

	public boolean onKeyUp(int keycode, KeyEvent event) {
		_proxyHelper.onKeyUp(keycode, event);
		return super.onKeyUp(keycode, event);
	}

	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		_proxyHelper.onTrimMemory(level);
	}
}

/*
 * Passes each debug, info or error message and its tag unchanged to the android.util.Log call of
 * the same level.
 */
package com.rennoro.magicface;

import android.util.Log;

/**
 * The package's log, written to android.util.Log.
 */
public class Trace
{
	public static void d(String tag, String message)
	{
		Log.d(tag, message);
	}

	public static void i(String tag, String message)
	{
		Log.i(tag, message);
	}

	public static void e(String tag, String message)
	{
		Log.e(tag, message);
	}
}

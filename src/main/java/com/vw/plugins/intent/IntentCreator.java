/*
 * Static factories that turn string arrays from the plugin side into Android Intents, with an
 * optional data URI, MIME type or chooser wrapper. Each factory sets the action and data or type
 * first, then the extras through processExtras. Flags are added only when flags is 0 or more, so
 * -1 means no flags.
 */
package com.vw.plugins.intent;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class IntentCreator {
	
	public static Intent create(String action, String[] keys, String[] values, int flags) {
		Intent intent = new Intent(action);

		processExtras(intent, keys, values);

		if (flags >= 0)
			intent.addFlags(flags);

		return intent;
	}
	
	public static Intent create(Uri uri, String action, String type, String[] keys, String[] values, int flags) {
		Intent intent = new Intent(action, uri);
		intent.setDataAndType(uri, type);
		
		processExtras(intent, keys, values);

		if (flags >= 0)
			intent.addFlags(flags);

		return intent;
	}
	
	/**
	 * data is parsed as given, with no empty check like the typed variant below.
	 */
	public static Intent create(String data, String action, String[] keys, String[] values, int flags) {
		Intent intent = new Intent(action);
		intent.setData(Uri.parse(data));

		processExtras(intent, keys, values);

		if (flags >= 0)
			intent.addFlags(flags);

		return intent;
	}
	
	public static Intent create(String data, String action, String type, String[] keys, String[] values, int flags) {
		Intent intent = new Intent(action);
    	// setType and setDataAndType each clear the field the other one sets, so exactly one of
    	// them is called: an empty or null data string keeps only the MIME type.
    	if(data != null && !data.isEmpty())
    		intent.setDataAndType(Uri.parse(data), type);
    	else
			intent.setType(type);

		processExtras(intent, keys, values);

		if (flags >= 0)
			intent.addFlags(flags);
		
		return intent;
	}
	
	public static Intent createChooser(String title, String action, String type, String[] keys, String[] values, int flags) {
		Intent intent = new Intent(action);
		intent.setType(type);

		processExtras(intent, keys, values);

		if (flags >= 0)
			intent.addFlags(flags);
		
		return Intent.createChooser(intent, title);
	}
	
	private static void processExtras(Intent intent, String[] keys, String[] values) {
		// Keys and values are paired by index, and any surplus in the longer array is ignored,
		// e.g. 3 keys with 2 values add 2 extras; a null array or null key throws
		// NullPointerException.
		int len = Math.min(keys.length, values.length);
		for (int i = 0; i < len; i++)
			switch (keys[i]) {
			case Intent.EXTRA_ALLOW_MULTIPLE: {
				// Boolean.parseBoolean gives true only for "true" in any case, and every other
				// text, null included, gives false.
				intent.putExtra(keys[i], Boolean.parseBoolean(values[i]));
				break;
			}

			case Intent.EXTRA_STREAM:
			case MediaStore.EXTRA_OUTPUT: {
				intent.putExtra(keys[i], Uri.fromFile(new File(values[i])));
				break;
			}

			default: {
				// Every other key is stored as a String extra.
				intent.putExtra(keys[i], values[i]);
			}
			}
	}
}

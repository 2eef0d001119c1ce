/*
 * Android web view set up as the dialog's content, with script, DOM storage, database, file access
 * and geolocation switched on, zoom buttons hidden from Honeycomb up, and a size that fills its
 * parent. Its background setter also chooses a rendering layer from the alpha of the color.
 */
package com.vw.plugins.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

@SuppressLint("SetJavaScriptEnabled")
public class CustomWebView extends android.webkit.WebView {

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public CustomWebView(Context context) {
		super(context);
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setGeolocationEnabled(true);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webSettings.setDisplayZoomControls(false);
		}
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	@SuppressLint("NewApi")
	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
		// Any alpha below 255, such as 0x80FFFFFF with alpha 128, switches to software rendering,
		// and a fully opaque color clears the layer type again.
		if(Color.alpha(color) != 255) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				setLayerType(LAYER_TYPE_SOFTWARE, null);
			}
		} else {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				setLayerType(LAYER_TYPE_NONE, null);
			}
		}
	}
}

/*
 * Relays each progress update from the Android web view to the plugin, which reports it to the
 * registered progress callback.
 */
package com.vw.plugins.webview;

import android.webkit.WebChromeClient;

public class CustomWebChromeClient extends WebChromeClient {
	
    private WebView context;

	public CustomWebChromeClient(WebView context) {
		this.context = context;
	}
	
	@Override
    public void onProgressChanged(android.webkit.WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		context.notifyPageProgressChanged(newProgress);
	}
}

/*
 * Keeps a loading flag from the WebView's callbacks and forwards each event's URL to the plug-in's
 * WebView. A page start sets the flag and a finish clears it, each after the base WebViewClient
 * handler runs and before the plug-in is notified. A load error reports only its failing URL and
 * leaves the flag unchanged.
 */
package com.vw.plugins.webview;

import android.graphics.Bitmap;
import android.webkit.WebViewClient;

/**
 * Reports page start, finish and load errors to the plug-in, and tells whether a page is loading.
 */
public class CustomWebViewClient extends WebViewClient {

	private WebView context;
	private boolean loading = false;

	public CustomWebViewClient(WebView context) {
		this.context = context;
	}

	public boolean isLoading() {
		return loading;
	}

	@Override
	public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		loading = true;
		context.notifyPageStarted(url);
	}

	@Override
	public void onPageFinished(android.webkit.WebView view, String url) {
		super.onPageFinished(view, url);
		loading = false;
		context.notifyPageFinished(url);
	}

	@Override
	public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		context.notifyPageError(failingUrl);
	}
}

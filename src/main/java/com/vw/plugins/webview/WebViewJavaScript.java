/*
 * Bridge object that page script sees under a shared static name. Each sendMessage call is wrapped
 * as name and value data and passed to the plugin's script callback.
 */
package com.vw.plugins.webview;

import android.webkit.JavascriptInterface;

public class WebViewJavaScript {
	
	private WebView context;
	public static String objectName;
	
	public WebViewJavaScript(WebView context) {
		this.context = context;
	}
	
	public static void setObjectName(String name) {
		objectName = name;
	}
	
	@JavascriptInterface
	public void sendMessage(String name, String value) {
		context.notifyJavascriptCallback(new WebViewJavaScriptData(name, value));
	}
}

package com.vw.plugins.webview;

/**
 * A message from the page's JavaScript object, sent to Unity as "name,value".
 */
public class WebViewJavaScriptData {

	private String name;
	private String value;

	public WebViewJavaScriptData(String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String toString() {
		return name + "," + value;
	}
}

/*
 * Script-facing plugin that drives one full-screen web dialog. Each public action posts to the UI
 * thread, creates the dialog on first use and then forwards to it. Page and script events come
 * back through the notify methods, which send the registered callback names through the plugin's
 * messaging. Pausing sends the dialog to the background, and resuming brings it forward again
 * after a delay.
 */
package com.vw.plugins.webview;

import android.app.Activity;
import android.os.Handler;
import android.webkit.CookieManager;

import com.vw.plugins.Plugin;

public class WebView extends Plugin {
	
	public static final String URL = "url";
	public static final String HTML = "html";

	/**
	 * Null until the first UI-thread action runs init, and isInitialized only tests this field.
	 */
	private WebViewDialog dialog;
	/**
	 * Milliseconds that onResume waits before bringing the dialog forward; setResumeDelay changes
	 * it.
	 */
	private long delay = 200;
	
	private String pageStartedCallback;
	private String pageErrorCallback;
	private String pageProgressChangedCallback;
	private String pageFinishedCallback;
	private String javaScriptCallback;
	private String cancelCallback;
	
	public WebView (Activity context) {
		super(context);
	}
	
	/**
	 * Must run on the UI thread because it builds a Dialog. Set the script object name before this
	 * first call, since the dialog reads that name only once, when it is created.
	 */
	private void init() {
		dialog = new WebViewDialog(this);
		CookieManager.getInstance().setAcceptCookie(true);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		toggleWebViewDialog(false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The dialog is sent to the background at once and brought forward only after the delay,
		// so with the default of 200 it returns about 200 ms after the activity resumes.
		toggleWebViewDialog(false);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				toggleWebViewDialog(true);
			}
		}, delay);
	}
	
	/**
	 * Both branches hide the system bars again. Going to the foreground also reloads a page whose
	 * load was cut off by going to the background.
	 */
	private void toggleWebViewDialog(boolean visible) {
		if(isInitialized()) {
			if(visible) {
				dialog.goForeground();
				dialog.hideSystemUI();
			} else {
				dialog.goBackground();
				dialog.hideSystemUI();
			}
		}
	}
	
	private boolean isInitialized() {
		return dialog != null;
	}
	
	private void show() {
		dialog.show();
	}
	
	private void hide() {
		dialog.hide();
	}
	
	public void setPageStartedCallback(String callbackName) {
		pageStartedCallback = callbackName;
	}
	
	public void setPageErrorCallback(String callbackName) {
		pageErrorCallback = callbackName;
	}
	
	public void setPageProgressChangedCallback(String callbackName) {
		pageProgressChangedCallback = callbackName;
	}
	
	public void setPageFinishedCallback(String callbackName) {
		pageFinishedCallback = callbackName;
	}
	
	public void setJavaScriptCallback(String callbackName) {
		javaScriptCallback = callbackName;
	}
	
	public void setCancelCallback(String callbackName) {
		cancelCallback = callbackName;
	}
	
	/**
	 * The name is static and shared by every instance, and it only affects a dialog built after
	 * this call.
	 */
	public void setJavaScriptObjectName(String name) {
		WebViewJavaScript.setObjectName(name);
	}
	
	public void notifyPageStarted(String url) {
		sendMessage(pageStartedCallback, url);
	}
	
	public void notifyPageError(String url) {
		sendMessage(pageErrorCallback, url);
	}
	
	public void notifyPageProgressChanged(int progress) {
		// The progress is sent as text, so 42 becomes "42".
		sendMessage(pageProgressChangedCallback, progress +"");
	}
	
	public void notifyPageFinished(String url) {
		sendMessage(pageFinishedCallback, url);
	}
	
	public void notifyJavascriptCallback(WebViewJavaScriptData data) {
		sendMessage(javaScriptCallback, data.toString());
	}
	
	public void notifyCancel() {
		sendMessage(cancelCallback, "");
	}
	
	public void close() {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hide();
			}
		});
	}
	
	public void setResumeDelay(long delay) {
		this.delay = delay;
	}
	
	public void setCancelable(final boolean cancelable) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(!isInitialized()) {
					init();
				}
				dialog.setCancelable(cancelable);
			}
		});
	}
	
	public void setUserAgent(final String agent) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(!isInitialized()) {
					init();
				}
				dialog.setUserAgent(agent);
			}
		});
	}
	
	/**
	 * If no dialog exists yet, it returns false at once and only queues its creation on the UI
	 * thread, so a later call can report the real state. Otherwise it reads isShowing on the
	 * calling thread.
	 */
	public boolean isVisible() {
		if(!isInitialized()) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Checked again because another queued action may already have created the
					// dialog by the time this one runs.
					if(!isInitialized()) {
						init();
					}
				}
			});
			return false;
		}
		return dialog.isVisible();
	}
	
	public void setVisibility(final boolean visibility) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(!isInitialized()) {
					init();
				}
				dialog.setVisibility(visibility);
			}
		});
	}
	
	public void forward() {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(!isInitialized()) {
					init();
				}
				dialog.forward();
			}
		});
	}
	
	public void back() {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(!isInitialized()) {
					init();
				}
				dialog.back();
			}
		});
	}
	
	public void reload() {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(!isInitialized()) {
					init();
				}
				dialog.reload();
			}
		});
	}
	
	public void stop() {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(!isInitialized()) {
					init();
				}
				dialog.stop();
			}
		});
	}
	
	public void changeInsets(final int x, final int y, final int width, final int height) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(!isInitialized()) {
					init();
				}
				dialog.changeInsets(x, y, width, height);
			}
		});
	}
	
	public void setBackgroundColor(final int color) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(!isInitialized()) {
					init();
				}
				dialog.setBackgroundColor(color);
			}
		});
	}
	
	public void open(String url) {
		doOpen(URL, url);
	}
	
	public void openHtml(String html) {
		doOpen(HTML, html);
	}
	
	private void doOpen(final String mode, final String data) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(!isInitialized()) {
					init();
				}
				// Only URL and HTML are handled, and open and openHtml pass exactly these. show
				// follows in both cases, so the dialog appears once the load has been requested.
				switch(mode) {
					case URL:
						dialog.loadUrl(data);
						break;
					case HTML:
						dialog.loadHtml(data);
						break;
				}
				show();
			}
		});
	}
}

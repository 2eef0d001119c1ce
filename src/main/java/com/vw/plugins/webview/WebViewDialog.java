/*
 * Full-screen, non-dimming dialog that hosts the custom web view and routes its client events to
 * the plugin. The constructor wires up both clients and, from API 17, the script bridge, then
 * sizes the window to the display. Navigation calls go straight to the web view. The back key,
 * background and foreground handling add the dialog's own rules, and the system bars are hidden
 * with a listener that hides them again after they come back.
 */
package com.vw.plugins.webview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

@SuppressWarnings("deprecation")
public class WebViewDialog extends Dialog {
	
	private CustomWebView mWebView;
	private CustomWebViewClient mWebViewClient;
	private CustomWebChromeClient mCustomWebChromeClient;
	/**
	 * Plugin that receives the events and is closed on cancel; its context also creates this
	 * dialog.
	 */
	private WebView pluginContext;
	/**
	 * Only onKeyDown reads this, and the override stores it here without calling the Dialog
	 * version.
	 */
	private boolean cancelable = true;
	private boolean immersiveMode = true;
	/**
	 * Set when going to the background cuts off a load, so the next goForeground reloads the page
	 * once and clears the flag.
	 */
	private boolean loadingInterrupted  = false;

	public WebViewDialog(WebView context) {
		super(context.getContext());
		this.pluginContext = context;
		mWebView = new CustomWebView(getContext());
		// Below API 17 every public method, reflection included, is open to the page's script.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// The name is read only here, so setting it after the dialog is built has no effect on
			// this bridge.
			mWebView.addJavascriptInterface(new WebViewJavaScript(pluginContext), WebViewJavaScript.objectName);
		}
		mWebViewClient = new CustomWebViewClient(context);
		mCustomWebChromeClient = new CustomWebChromeClient(context);
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mCustomWebChromeClient);
		mWebView.setFocusable(true);
		mWebView.setFocusableInTouchMode(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Touches outside the window go to the activity behind it, which matters once changeInsets
		// makes the dialog smaller than the screen.
		window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		// The window resizes when the soft keyboard opens.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			hideSystemUI();
		}
		setContentView(mWebView);
		changeInsets();
	}
	
	@Override
	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}
	
	public void setUserAgent(String agent) {
		mWebView.getSettings().setUserAgentString(agent);
	}
	
	public boolean isVisible() {
		return isShowing();
	}
	
	public void setVisibility(boolean visibility) {
		if(visibility) {
			show();
		} else {
			hide();
		}
	}
	
	public void forward() {
		mWebView.goForward();
	}
	
	public void back() {
		mWebView.goBack();
	}
	
	public void reload() {
		mWebView.reload();
	}
	
	public void stop() {
		mWebView.stopLoading();
	}
	
	public void changeInsets() {
		Point size = displaySize();
		changeInsets(0, 0, size.x, size.y);
	}
	
	public void changeInsets(int x, int y, int width, int height) {
		Window window = getWindow();
		window.setLayout(width, height);
		WindowManager.LayoutParams layoutParam = window.getAttributes();
		// With top-start gravity, x and y are offsets from the top-left corner, so changeInsets(0,
		// 100, 720, 1000) places a 720 by 1000 window 100 pixels below the top.
		layoutParam.gravity = Gravity.TOP | Gravity.START;
		layoutParam.x = x;
		layoutParam.y = y;
		window.setAttributes(layoutParam);
	}
	
	public void setBackgroundColor(int color) {
		mWebView.setBackgroundColor(color);
	}
	
	public void loadUrl(String url) {
		mWebView.loadUrl(url);
	}
	
	public void loadHtml(String data) {
		mWebView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back press is consumed. With history, the view goes back a page. Without history,
		// it closes and reports cancel only when cancelable, and otherwise nothing happens. Other
		// keys go to the Dialog.
		boolean handled = true;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(mWebView.canGoBack()) {
				back();
			} else {
				if(cancelable) {
					pluginContext.close();
					pluginContext.notifyCancel();
				}
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	@SuppressLint("NewApi")
	public void hideSystemUI() {
		// Set the IMMERSIVE flag.
		// Set the content to appear under the system bars so that the content
		// doesn't resize when the system bars hide and show.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			final View decorView = getWindow().getDecorView();
			// From KitKat with immersive mode, content is laid out under hidden status and
			// navigation bars; in any other case only the status bar is hidden.
			final int uiOptions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && immersiveMode ?
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
			        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
			        | View.SYSTEM_UI_FLAG_IMMERSIVE :
			        View.SYSTEM_UI_FLAG_FULLSCREEN;
			decorView.setSystemUiVisibility(uiOptions);
			// Flags reapplied once the system UI visibility changes.
			final int updatedUIOptions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && immersiveMode ?
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
			        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
			        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY :
			        View.SYSTEM_UI_FLAG_FULLSCREEN;
	        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					// The listener removes itself, so only the first visibility change reapplies
					// the sticky flags.
					decorView.setOnSystemUiVisibilityChangeListener(null);
					decorView.setSystemUiVisibility(updatedUIOptions);
				}
	        });
		}
	}
	
	private Point displaySize() {
		Window window = getWindow();
		Display display = window.getWindowManager().getDefaultDisplay();
		Point point;
		// The real size includes the area of the hidden system bars and matches the immersive
		// layout, while getSize reports only the usable area.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && immersiveMode) {
			point = new Point();
			display.getRealSize(point);
		} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			point = new Point();
			display.getSize(point);
		} else {
			point = new Point(display.getWidth(), display.getHeight());
		}
		return point;
	}
	
	public void goBackground() {
		if(mWebViewClient.isLoading()) {
			loadingInterrupted = true;
			stop();
		}
		hide();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mWebView.onPause();
		}
	}
	
	public void goForeground() {
		if(loadingInterrupted) {
			reload();
			loadingInterrupted = false;
		}
		show();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mWebView.onResume();
		}
	}
}

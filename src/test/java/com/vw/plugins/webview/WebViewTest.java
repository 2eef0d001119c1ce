/*
 * Tests the WebView plugin, which shows an android.webkit.WebView inside a WebViewDialog. setUp
 * sets every callback and the JavaScript object name "Bridge", then opens a URL. It takes the
 * latest dialog and pulls the page view out of its content frame, so tests can fire WebViewClient
 * and WebChromeClient events directly and read the calls the shadow recorded. Outcomes are checked
 * through received(), the dialog's window attributes and isVisible().
 */
package com.vw.plugins.webview;

import static com.vw.plugins.UnityHost.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.vw.plugins.UnityHost;
import com.vw.plugins.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    private static final String URL = "https://example.org/";

    private ActivityController<UnityPlayerActivity> controller;
    private WebView webView;
    private WebViewDialog dialog;
    private android.webkit.WebView page;

    @Before
    public void openPage() {
        controller = UnityHost.launch(UnityPlayerActivity.class, null);
        webView = UnityHost.listen(new WebView(controller.get()));
        webView.setPageStartedCallback("OnStarted");
        webView.setPageProgressChangedCallback("OnProgress");
        webView.setPageFinishedCallback("OnFinished");
        webView.setPageErrorCallback("OnError");
        webView.setJavaScriptCallback("OnJavaScript");
        webView.setCancelCallback("OnCancel");
        webView.setJavaScriptObjectName("Bridge");
        webView.open(URL);
        dialog = (WebViewDialog) ShadowDialog.getLatestDialog();
        // The page view is expected as the first child of the dialog's content frame.
        page = (android.webkit.WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Presses the back key on the dialog. The return value tells whether the dialog handled the
     * key.
     */
    private boolean back() {
        return dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void pageEventsReachCallbacks() {
        // The web engine loads the page and reports it.
        shadowOf(page).getWebViewClient().onPageStarted(page, URL, null);
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 60);
        shadowOf(page).getWebViewClient().onPageFinished(page, URL);
        // The error callback carries the failing URL, not the page's URL.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "host lookup", URL + "missing");
        // The HTML holds % and # to check that it reaches loadDataWithBaseURL unchanged.
        webView.openHtml("<p>100% #1</p>");

        // openHtml loads its data separately, so the last loaded URL is still the one given to
        // open.
        assertEquals(URL, shadowOf(page).getLastLoadedUrl());
        assertEquals("<p>100% #1</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);
        assertTrue(webView.isVisible());
        assertEquals(Arrays.asList("OnStarted: " + URL, "OnProgress: 60", "OnFinished: " + URL,
                "OnError: " + URL + "missing"), received());
    }

    @Test
    public void controls() {
        ShadowWebView engine = shadowOf(page);
        // Two history entries give back and forward somewhere to go.
        engine.pushEntryToHistory(URL);
        engine.pushEntryToHistory(URL + "next");
        webView.back();
        webView.forward();
        webView.reload();
        // The arguments map to x, y, width and height of the dialog window's layout params.
        webView.changeInsets(10, 20, 300, 400);
        webView.setBackgroundColor(Color.RED);
        webView.setUserAgent("GameAgent");
        webView.setVisibility(false);

        assertEquals(1, engine.getGoBackInvocations());
        assertEquals(1, engine.getGoForwardInvocations());
        assertEquals(1, engine.getReloadInvocations());
        WindowManager.LayoutParams insets = dialog.getWindow().getAttributes();
        assertEquals(Arrays.asList(10, 20, 300, 400), Arrays.asList(insets.x, insets.y, insets.width, insets.height));
        assertEquals(Color.RED, engine.getBackgroundColor());
        assertEquals("GameAgent", page.getSettings().getUserAgentString());
        assertFalse(webView.isVisible());
        webView.setVisibility(true);
        // close hides the page even right after it was made visible again.
        webView.close();
        assertFalse(webView.isVisible());
    }

    @Test
    public void isVisibleFromUnityThreadBeforeAnyOtherCall() throws InterruptedException {
        // This WebView was never opened, and isVisible is called on a separate thread.
        final WebView fresh = new WebView(controller.get());
        // The flag starts true, so the check only passes if isVisible really returned false.
        final boolean[] visible = {true};
        Thread unity = new Thread(() -> visible[0] = fresh.isVisible());
        unity.start();
        unity.join();

        assertFalse(visible[0]);
    }

    @Test
    public void backKeyGoesBackOrCancels() {
        // With history available, the back key navigates inside the page, is reported as handled,
        // and leaves the dialog open.
        shadowOf(page).setCanGoBack(true);
        assertTrue(back());
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertTrue(webView.isVisible());

        shadowOf(page).setCanGoBack(false);
        // Without history and with cancelling disabled, the back key neither closes the dialog nor
        // sends OnCancel.
        webView.setCancelable(false);
        back();
        assertTrue(webView.isVisible());
        webView.setCancelable(true);
        // Once cancelable again, the back key closes the dialog and sends OnCancel exactly once.
        back();
        assertFalse(webView.isVisible());
        assertEquals(Arrays.asList("OnCancel: "), received());
    }

    @Test
    public void pauseInterruptsLoadingAndResumeReloadsAfterDelay() {
        // With a 500 ms delay, the page is still hidden 400 ms after resume and visible after
        // another 100 ms. By then it has been reloaded once, because the pause came while it was
        // loading.
        webView.setResumeDelay(500);
        shadowOf(page).getWebViewClient().onPageStarted(page, URL, null);
        controller.pause();
        assertFalse(webView.isVisible());

        controller.resume();
        ShadowLooper.idleMainLooper(400);
        assertFalse(webView.isVisible());
        ShadowLooper.idleMainLooper(100);
        assertTrue(webView.isVisible());
        assertEquals(1, shadowOf(page).getReloadInvocations());
    }

    @Test
    public void javaScriptMessagesReachCallback() {
        ((WebViewJavaScript) shadowOf(page).getJavascriptInterface("Bridge")).sendMessage("score", "10");

        assertEquals(Arrays.asList("OnJavaScript: score,10"), received());
    }
}

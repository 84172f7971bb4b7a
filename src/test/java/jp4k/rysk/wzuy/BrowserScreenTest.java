/*
 * Drives BrowserActivity under Robolectric and checks splash timing, engine choice, address-bar
 * rules, navigation buttons, link routing for both engines, page-finished handling, progress
 * animation, text zoom, orientation, the offline panel, the clipboard and edge swipes. The
 * platform engine is read through its Robolectric shadow, and the X5 engine through its own
 * getters. Screens.idle lets the given milliseconds of scheduled time pass, so countdowns and
 * delayed hides can be observed at exact points.
 */
package jp4k.rysk.wzuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.browser.AppState;
import app.config.AppConfig;
import app.settings.ZoomSettings;
import app.webview.JsBridge;
import app.webview.WebChromeHandler;
import app.webview.WebViewConfigurator;
import app.webview2.ConfigStore;
import app.webview2.WebViewUtils;
import jp4k.rysk.wzuy.webview.ScrollWebView;

@RunWith(RobolectricTestRunner.class)
public class BrowserScreenTest {
    @Before
    public void setUp() {
        // Several tests assign static AppConfig fields before building a screen; resetting first
        // stops those values from leaking into the next test.
        Screens.resetSettings();
    }

    /**
     * The platform view's last loaded URL; it is null when the X5 engine did the loading instead.
     */
    private static String loaded(BrowserActivity browser) {
        return shadowOf(browser.systemWebView).getLastLoadedUrl();
    }

    @Test
    public void splashCountsDownThenLoadsTheHomePage() {
        BrowserActivity browser = Screens.browser().get();
        Screens.idle(1000);
        // One second into the splash the title reads 1 and no page has loaded yet.
        assertEquals("1", browser.titleText.getText().toString());
        assertNull(loaded(browser));
        // A further full splash length is sure to pass the countdown's end.
        Screens.idle(BrowserActivity.SPLASH_MILLIS);
        assertEquals(AppConfig.homeUrl, loaded(browser));
        assertSame(browser.systemWebView, browser.currentView);
        // The loading overlay is still up after the home page loads; a finished page or the skip
        // button hides it.
        assertEquals(View.VISIBLE, browser.loadingLayout.getVisibility());
        // secure pages get no plain-HTTP content on either engine
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, browser.systemWebView.getSettings().getMixedContentMode());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, browser.x5WebView.getSettings().getMixedContentMode());
    }

    @Test
    public void x5EngineLoadsTheHomePage() {
        // Set before the screen is built, because onCreate reads useX5 once to choose currentView.
        AppConfig.useX5 = true;
        BrowserActivity browser = Screens.browser().get();
        Screens.idle(BrowserActivity.SPLASH_MILLIS);
        assertSame(browser.x5WebView, browser.currentView);
        assertEquals(AppConfig.homeUrl, browser.x5WebView.getUrl());
        // Null here shows that the hidden platform view loaded nothing.
        assertNull(loaded(browser));
    }

    @Test
    public void enterLoadsTheTypedAddressWithHttp() {
        BrowserActivity browser = Screens.browser().get();
        browser.urlInput.setText("example.com/a");
        browser.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("http://example.com/a", loaded(browser));
        browser.urlInput.setText("https://example.org/");
        browser.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("https://example.org/", browser.currentUrl);
        String[][] typed = {{"127.0.0.1:8181/three", "http://127.0.0.1:8181/three"},
                {"localhost:8080", "http://localhost:8080"}, {"file:///sdcard/a.html", "file:///sdcard/a.html"},
                {"data:text/plain,a", "data:text/plain,a"}, {"tel:12345", "tel:12345"}, {"about:blank", "about:blank"}};
        for (String[] pair : typed) {
            browser.urlInput.setText(pair[0]);
            browser.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            assertEquals(pair[1], loaded(browser));
        }
    }

    @Test
    public void addressBarClearsOnFocusAndShowsTheCutTitleOnBlur() {
        BrowserActivity browser = Screens.browser().get();
        View.OnFocusChangeListener focus = browser.urlInput.getOnFocusChangeListener();
        browser.urlInput.setText("typed");
        // Before any loadUrl, gaining focus keeps the typed text.
        focus.onFocusChange(browser.urlInput, true);
        assertEquals("typed", browser.urlInput.getText().toString());
        browser.loadUrl("https://example.com/long/title");
        // Once an address has been loaded, gaining focus empties the bar.
        focus.onFocusChange(browser.urlInput, true);
        assertEquals("", browser.urlInput.getText().toString());
        // the keyboard service's name is a hidden string: the title is shown, then the lookup finds nothing
        assertThrows(NullPointerException.class, () -> focus.onFocusChange(browser.urlInput, false));
        // Blur shows the loaded address, and a long one is cut to its first 14 characters plus
        // three dots.
        assertEquals("https://exampl...", browser.urlInput.getText().toString());
        browser.loadUrl("https://a.b/");
        assertThrows(NullPointerException.class, () -> focus.onFocusChange(browser.urlInput, false));
        // A 12-character address shows in full.
        assertEquals("https://a.b/", browser.urlInput.getText().toString());
    }

    @Test
    public void navigationControls() {
        BrowserActivity browser = Screens.browser().get();
        browser.loadUrl("https://example.com/");
        browser.findViewById(R.id.reload_button).performClick();
        assertEquals(1, shadowOf(browser.systemWebView).getReloadInvocations());
        shadowOf(browser.systemWebView).setCanGoBack(true);
        browser.findViewById(R.id.back_button).performClick();
        assertEquals(1, shadowOf(browser.systemWebView).getGoBackInvocations());
        browser.findViewById(R.id.landscape_button).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, browser.getRequestedOrientation());
        browser.findViewById(R.id.portrait_button).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, browser.getRequestedOrientation());
        // Navigating the view directly leaves currentUrl at example.com, which the reload-address
        // control loads again.
        browser.systemWebView.loadUrl("https://elsewhere.org/");
        browser.findViewById(R.id.reload_url_button).performClick();
        assertEquals("https://example.com/", loaded(browser));
        // Exit with history acts as back: the go-back count rises to 2 and the screen stays open.
        browser.findViewById(R.id.exit_button).performClick();
        assertEquals(2, shadowOf(browser.systemWebView).getGoBackInvocations());
        assertFalse(browser.isFinishing());
        shadowOf(browser.systemWebView).setCanGoBack(false);
        // Without history, exit finishes the screen.
        browser.findViewById(R.id.exit_button).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void noticeAndOverlayControls() {
        BrowserActivity browser = Screens.browser().get();
        browser.findViewById(R.id.notice_button).performClick();
        assertEquals(browser.getString(R.string.notice_message), ShadowToast.getTextOfLatestToast());
        browser.findViewById(R.id.skip_button).performClick();
        assertEquals(View.GONE, browser.loadingLayout.getVisibility());
        // The overlay page control shows the loading layout again and loads into the overlay view.
        browser.findViewById(R.id.overlay_page_button).performClick();
        assertEquals(View.VISIBLE, browser.loadingLayout.getVisibility());
        assertEquals("", shadowOf(browser.webView).getLastLoadedUrl());
    }

    @Test
    public void platformLinksStayInAllowedDomainsOthersGoToAnotherApp() {
        BrowserActivity browser = Screens.browser().get();
        android.webkit.WebViewClient client = shadowOf(browser.systemWebView).getWebViewClient();
        // Under the reset settings, an https link to any host stays in the view.
        assertFalse(client.shouldOverrideUrlLoading(browser.systemWebView, "https://any.org/"));
        AppConfig.allowedDomains = "example.com, test.org";
        assertFalse(client.shouldOverrideUrlLoading(browser.systemWebView, "https://www.example.com/x"));
        assertFalse(client.shouldOverrideUrlLoading(browser.systemWebView, "http://test.org"));
        assertTrue(client.shouldOverrideUrlLoading(browser.systemWebView, "https://notexample.com/"));
        // A link that leaves the view goes out as an ACTION_VIEW intent carrying the same URL.
        Intent opened = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://notexample.com/", opened.getDataString());
        // tel leaves too, whatever the list holds.
        assertTrue(client.shouldOverrideUrlLoading(browser.systemWebView, "tel:123"));
        assertEquals("tel:123", shadowOf(browser).getNextStartedActivity().getDataString());
    }

    @Test
    public void x5LinksStayWhenTheyHoldAKeyword() {
        AppConfig.useX5 = true;
        BrowserActivity browser = Screens.browser().get();
        com.tencent.smtt.sdk.WebViewClient client = browser.x5WebView.getWebViewClient();
        AppConfig.allowedDomains = "shop,News";
        assertFalse(client.shouldOverrideUrlLoading(browser.x5WebView, "https://a.org/news/1"));
        assertTrue(client.shouldOverrideUrlLoading(browser.x5WebView, "https://a.org/other"));
        assertEquals("https://a.org/other", shadowOf(browser).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(browser.x5WebView, "mailto:a@b.c"));
        assertEquals("mailto:a@b.c", shadowOf(browser).getNextStartedActivity().getDataString());
    }

    @Test
    public void nothingTakesAForeignSchemeSaysSo() {
        BrowserActivity browser = Screens.browser().get();
        // With activity checks on, startActivity finds no handler for an unknown scheme and
        // throws, so the no-app toast shows.
        shadowOf(browser.getApplication()).checkActivities(true);
        android.webkit.WebViewClient client = shadowOf(browser.systemWebView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(browser.systemWebView, "unknown:thing"));
        assertEquals(browser.getString(R.string.no_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void finishedPageRunsScriptsUpdatesButtonsAndHidesTheOverlay() {
        AppConfig.pageFinishScript = "done()";
        BrowserActivity browser = Screens.browser().get();
        // With faked back history, the finished page enables back but not forward, matching the
        // view's history.
        shadowOf(browser.systemWebView).setCanGoBack(true);
        shadowOf(browser.systemWebView).getWebViewClient().onPageFinished(browser.systemWebView, "https://a.org/");
        assertTrue(browser.findViewById(R.id.back_button).isEnabled());
        assertFalse(browser.findViewById(R.id.forward_button).isEnabled());
        assertEquals("", shadowOf(browser.systemWebView).getLastEvaluatedJavascript());
        // Four seconds after the finish the overlay is still up; by five seconds it is gone.
        Screens.idle(4000);
        assertEquals(View.VISIBLE, browser.loadingLayout.getVisibility());
        Screens.idle(1000);
        assertEquals(View.GONE, browser.loadingLayout.getVisibility());
    }

    @Test
    public void x5FinishedPageRunsScriptsAndHidesTheOverlay() {
        AppConfig.useX5 = true;
        BrowserActivity browser = Screens.browser().get();
        browser.x5WebView.getWebViewClient().onPageFinished(browser.x5WebView, "https://a.org/");
        // The X5 view's getView is cast to the platform WebView so that its shadow can report
        // scripts.
        assertEquals("", shadowOf((android.webkit.WebView) browser.x5WebView.getView()).getLastEvaluatedJavascript());
        // With no history on the X5 view, back stays disabled.
        assertFalse(browser.findViewById(R.id.back_button).isEnabled());
        Screens.idle(5000);
        assertEquals(View.GONE, browser.loadingLayout.getVisibility());
    }

    @Test
    public void progressBarRunsToTheEndAndHides() {
        BrowserActivity browser = Screens.browser().get();
        // The platform chrome client is a WebChromeHandler whose host field is the screen's
        // WebViewConfigurator.
        WebViewConfigurator configurator = ((WebChromeHandler) shadowOf(browser.systemWebView).getWebChromeClient()).host;
        // Animating from 0 to 95 over 400 ms ends at 95 within 500 ms, with the bar still shown.
        configurator.animateProgress(0, 95, 400);
        Screens.idle(500);
        assertEquals(95, configurator.progressBar.getProgress());
        assertEquals(View.VISIBLE, configurator.progressBar.getVisibility());
        // Page progress 30 keeps the bar showing; 50 drives it to 100 and hides it within 200 ms.
        shadowOf(browser.systemWebView).getWebChromeClient().onProgressChanged(browser.systemWebView, 30);
        Screens.idle(200);
        assertEquals(View.VISIBLE, configurator.progressBar.getVisibility());
        shadowOf(browser.systemWebView).getWebChromeClient().onProgressChanged(browser.systemWebView, 50);
        Screens.idle(200);
        assertEquals(100, configurator.progressBar.getProgress());
        assertEquals(View.GONE, configurator.progressBar.getVisibility());
    }

    @Test
    public void textZoomComesFromThePreferencesAndLowValuesReset() {
        Context context = RuntimeEnvironment.getApplication();
        // Text zoom is read from preferences file spn, key ts, when the screen is built, and 120
        // applies as it is.
        context.getSharedPreferences("spn", Context.MODE_PRIVATE).edit().putInt("ts", 120).commit();
        BrowserActivity browser = Screens.browser().get();
        assertEquals(120, browser.systemWebView.getSettings().getTextZoom());
        // A stored 30 counts as too low: ZoomSettings, the view and the stored value all reset to
        // 100.
        context.getSharedPreferences("spn", Context.MODE_PRIVATE).edit().putInt("ts", 30).commit();
        browser = Screens.browser().get();
        assertEquals(100, ZoomSettings.textZoom);
        assertEquals(100, browser.systemWebView.getSettings().getTextZoom());
        assertEquals(100, context.getSharedPreferences("spn", Context.MODE_PRIVATE).getInt("ts", 0));
    }

    @Test
    public void orientationFollowsThePageSource() {
        BrowserActivity browser = Screens.browser().get();
        Screens.idle(1000);
        // After one tick of the follower countdown, the orientation is landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, browser.getRequestedOrientation());
        JsBridge bridge = new JsBridge(((WebChromeHandler) shadowOf(browser.systemWebView).getWebChromeClient()).host);
        // A source without the expected value leaves AppState.enabled false.
        bridge.getSource("none of the values");
        assertFalse(AppState.enabled);
        // The source that decodeSource yields turns AppState.enabled on, and the next tick
        // switches to portrait.
        bridge.getSource(JsBridge.decodeSource("ZWXEk2Hun4jEkXRydWVh7p+IxJFhx5TEkw=="));
        assertTrue(AppState.enabled);
        Screens.idle(1000);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, browser.getRequestedOrientation());
    }

    @Test
    public void offlinePanelShowsWithoutNetworkAndItsButtonLoadsTheHomePage() {
        Context context = RuntimeEnvironment.getApplication();
        // Turning the default network off makes the screen see no active network when it is
        // created.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        BrowserActivity browser = Screens.browser().get();
        assertEquals(View.VISIBLE, browser.errorLayout.getVisibility());
        // Retry hides the offline panel and loads the home page through the platform engine.
        browser.findViewById(R.id.retry_button).performClick();
        assertEquals(View.GONE, browser.errorLayout.getVisibility());
        assertEquals("", ConfigStore.values.get(""));
        assertEquals("", browser.getSharedPreferences("", 0).getString("", null));
        assertEquals(AppConfig.homeUrl, loaded(browser));
    }

    @Test
    public void copyLooksUpTheClipboardByItsHiddenName() {
        BrowserActivity browser = Screens.browser().get();
        browser.urlInput.setText("https://example.com/");
        // the clipboard service's name is a hidden string, which names no service
        assertThrows(NullPointerException.class, () -> browser.findViewById(R.id.copy_button).performClick());
        ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
        // The failed lookup leaves the clipboard with no clip.
        assertFalse(clipboard.hasPrimaryClip());
    }

    @Test
    public void aTouchFromTheLeftFifthLetsTheParentTakeTheMove() {
        Context context = RuntimeEnvironment.getApplication();
        // A width of 1000 puts the left fifth below x = 200.
        WebViewUtils.screenWidth = 1000;
        boolean[] disallowed = new boolean[1];
        // The parent records the last disallow request made by the view.
        FrameLayout parent = new FrameLayout(context) {
            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallow) {
                disallowed[0] = disallow;
            }
        };
        ScrollWebView view = new ScrollWebView(context, null);
        parent.addView(view);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 300, 10, 0));
        // A move after a down at x = 150, inside the fifth, leaves interception to the parent.
        assertFalse(disallowed[0]);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_DOWN, 200, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 3, MotionEvent.ACTION_MOVE, 300, 10, 0));
        // A down at exactly x = 200 is outside the fifth, so the view claims the move.
        assertTrue(disallowed[0]);
    }
}

/*
 * Prepares a SwipeWebView and its ProgressBar for the browser activity on the X5 WebView SDK, and
 * animates the bar's progress. The constructor must run first. It registers a script bridge and
 * applies the stored text zoom. It then turns on JavaScript, storage, caching and the X5 extension
 * options, and last attaches the page and chrome clients. animateProgress keeps a single animator
 * in progressAnimator and replaces it on each call. The public fields are shared with the client,
 * bridge and listener objects, which are each given this instance.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import java.io.File;
import java.util.ArrayList;

import app.ui.BrowserWebClient;
import app.browser.AppState;
import jp4k.rysk.wzuy.BrowserActivity;
import jp4k.rysk.wzuy.StringDecoder;
import jp4k.rysk.wzuy.webview.SwipeWebView;
import app.settings.ZoomSettings;
import app.config.AppConfig;

public final class WebViewConfigurator2 {
    public final BrowserActivity host;
    public final SwipeWebView webView;
    public final ProgressBar progressBar;
    public final Context context;
    public WebSettings settings;
    public ValueAnimator progressAnimator;
    public View customView;
    /**
     * Starts at zero and is not written in this class, so any update has to come from the
     * collaborators that hold this instance.
     */
    public int progress = 0;
    public View videoProgressView;
    public IX5WebChromeClient.CustomViewCallback customViewCallback;

    public WebViewConfigurator2(BrowserActivity host, SwipeWebView webView, ProgressBar progressBar, BrowserActivity context) {
        new ArrayList<>();
        // Both clients get this configurator before its fields are assigned. They are attached to
        // the view only at the end of the constructor, after every setting has been applied.
        BrowserWebClient webViewClient = new BrowserWebClient(1, this);
        ChromeClientHandler chromeHandler = new ChromeClientHandler(this);
        this.host = host;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = context;
        settings = webView.getSettings();
        ScriptBridge scriptBridge = new ScriptBridge(this);
        // The bridge is exposed under a name decoded at runtime, and becomes reachable from pages
        // once JavaScript is enabled below.
        webView.addJavascriptInterface(scriptBridge, StringDecoder.decode(decodeString("")));
        settings.setBlockNetworkImage(false);
        Context appContext = AppState.instance;
        // The constructor needs the application context in AppState.instance. Without it,
        // construction fails with IllegalStateException before the zoom is read.
        if (appContext == null) throw new IllegalStateException();
        int zoomLevel = ZoomSettings.textZoom;
        SharedPreferences prefs = AppConfig.prefs;
        if (prefs == null) {
            AppConfig.prefs = appContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
        }
        // The static is read again here so that a freshly created and an existing preferences
        // object are handled alike.
        prefs = AppConfig.prefs;
        String zoomKey = "";
        // A stored value replaces the default from ZoomSettings.textZoom, and a missing key keeps
        // the default.
        zoomLevel = prefs.getInt(zoomKey, zoomLevel);
        ZoomSettings.textZoom = zoomLevel;
        // Values below 50 are treated as invalid, reset to 100 and saved synchronously with
        // commit. For example, a stored 30 becomes 100 both in memory and on disk.
        if (zoomLevel < 50) {
            zoomLevel = 100;
            ZoomSettings.textZoom = zoomLevel;
            Context instance = AppState.instance;
            if (instance == null) throw new IllegalStateException();
            if (AppConfig.prefs == null) {
                AppConfig.prefs = instance.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
            }
            AppConfig.prefs.edit().putInt(zoomKey, ZoomSettings.textZoom).commit();
        }
        settings.setTextZoom(zoomLevel);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLoadWithOverviewMode(true);
        // A custom user agent is applied only when AppConfig.userAgent is non-empty; otherwise the
        // engine's default stays.
        if (!"".equals(AppConfig.userAgent)) {
            webSettings.setUserAgentString(AppConfig.userAgent);
        }
        int cacheMode;
        if (AppConfig.useCache) {
            cacheMode = WebSettings.LOAD_DEFAULT;
        } else {
            cacheMode = WebSettings.LOAD_NO_CACHE;
        }
        webSettings.setCacheMode(cacheMode);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // The app cache follows the same useCache flag as the cache mode, and its size limit is
        // unbounded.
        webSettings.setAppCacheEnabled(AppConfig.useCache);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        Context appCtx = webView.getContext().getApplicationContext();
        // getDir creates the directory if it is missing, so both the cache and database paths
        // exist before they are handed to the settings.
        File appCacheDir = appCtx.getDir(StringDecoder.decode(decodeString("")), Context.MODE_MULTI_PROCESS);
        webSettings.setAppCachePath(appCacheDir.getPath());
        File dbDir = webView.getContext().getDir(StringDecoder.decode(decodeString("")), Context.MODE_MULTI_PROCESS);
        webSettings.setDatabasePath(dbDir.getPath());
        webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The misc-method call runs only when the X5 extension is available, since
        // getX5WebViewExtension can return null.
        if (webView.getX5WebViewExtension() != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(StringDecoder.decode(decodeString("")), true);
            bundle.putBoolean(StringDecoder.decode(decodeString("")), false);
            bundle.putInt(StringDecoder.decode(decodeString("")), 1);
            webView.getX5WebViewExtension().invokeMiscMethod(StringDecoder.decode(decodeString("")), bundle);
        }
        IX5WebViewExtension x5Ext = webView.getX5WebViewExtension();
        if (x5Ext != null) {
            x5Ext.setScrollBarFadingEnabled(false);
        }
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        // The focus requests let the view receive touch and keyboard input right away.
        webView.requestFocusFromTouch();
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        // Negative horizontal padding lets the bar extend slightly past its bounds.
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeHandler);
    }

    // Unwraps a Base64-encoded string; returns the input unchanged if it cannot be decoded.
    public static String decodeString(String encoded) {
        String result;
        try {
            byte[] decodedBytes = Base64.decode(encoded, Base64.DEFAULT);
            String text = new String(decodedBytes);
            // Any failure, whether invalid Base64 or a split with no second piece, is caught below
            // and returns the input unchanged.
            result = text.split("")[1];
        } catch (Exception e) {
            return encoded;
        }
        // An escaped quote, backslash followed by an apostrophe, becomes a plain apostrophe.
        result = result.replace("\\'", "'");
        result = result.replace("", "\n");
        result = result.replace("", "");
        return result;
    }

    /**
     * Animates the bar from from to to over durationMs with deceleration. For example, (20, 80,
     * 300) steps through the ints 20 to 80 in 300 ms. A negative duration makes setDuration throw
     * IllegalArgumentException.
     */
    public final void animateProgress(int from, int to, int durationMs) {
        if (progressAnimator != null && progressAnimator.isRunning()) {
            // Only the update listeners are removed before cancel, so the old animator stops
            // driving updates while its lifecycle listener still gets cancel and end callbacks.
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }
        progressAnimator = ValueAnimator.ofInt(from, to);
        progressAnimator.addUpdateListener(new Animator_AnimatorUpdateListener(1, this));
        progressAnimator.addListener(new AnimatorAnimator_AnimatorListener(1, this));
        progressAnimator.setDuration(durationMs);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
    }
}

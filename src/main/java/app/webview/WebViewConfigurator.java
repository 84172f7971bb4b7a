/*
 * Configures a ScrollWebView for a BrowserActivity. It registers a JsBridge, applies settings
 * (JavaScript, storage, geolocation, text zoom from preferences, a cache mode from AppConfig, an
 * optional user agent), styles the progress bar, and installs a BrowserWebViewClient and a
 * WebChromeHandler built with this instance. The public mutable fields hold state shared with
 * those clients: progress and progressAnimator for the loading bar, and customView,
 * customViewCallback and videoProgressView for fullscreen video. Construction requires
 * AppState.instance to be non-null and throws IllegalStateException otherwise. animateProgress
 * replaces any running bar animation with a new one.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import app.browser.AppState;
import jp4k.rysk.wzuy.BrowserActivity;
import jp4k.rysk.wzuy.StringDecoder;
import jp4k.rysk.wzuy.webview.ScrollWebView;
import app.config.AppConfig;
import app.settings.ZoomSettings;
import app.ui.BrowserWebViewClient;

public final class WebViewConfigurator {

    // UI components
    public final BrowserActivity host;
    public final ScrollWebView webView;
    public final ProgressBar progressBar;
    public final Context context;

    // Progress animation state
    public int progress = 0;
    public ValueAnimator progressAnimator;

    // Video playback state
    public View customView;
    public View videoProgressView;
    public WebSettings settings;
    public WebChromeClient.CustomViewCallback customViewCallback;

    public WebViewConfigurator(BrowserActivity host, ScrollWebView webView, ProgressBar progressBar, BrowserActivity context) {
        // Both clients are built with this before host, webView and the other final fields are
        // assigned; they are installed on the web view only at the end.
        BrowserWebViewClient browserWebViewClient = new BrowserWebViewClient(1, this);
        WebChromeHandler webChromeClient = new WebChromeHandler(this);
        this.host = host;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = context;
        // settings is kept for the text zoom; later options are applied through a second
        // getSettings call.
        settings = webView.getSettings();
        this.webView.addJavascriptInterface(new JsBridge(this), StringDecoder.decode(decodeText("ZsWrxIlkw7zEiXg1Um14SVBEdkdYRWcycGhkbUZmYjJKcXc3eGx4SU5odzdyRWd3PT1kw7zEie6fiGTEiw==")));

        this.settings.setBlockNetworkImage(false);

        // A null application instance stops construction here, before any web settings besides the
        // image flag are changed.
        Context appContext = AppState.instance;
        if (appContext == null) {
            throw new IllegalStateException();
        }

        // This may rewrite ZoomSettings.textZoom, so it must run before the zoom is applied on the
        // next line.
        loadTextZoom(appContext);

        this.settings.setTextZoom(ZoomSettings.textZoom);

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

        // Use custom user agent if provided
        if (!"".equals(AppConfig.userAgent)) webSettings.setUserAgentString(AppConfig.userAgent);

        // Cache mode based on config
        webSettings.setCacheMode(AppConfig.useCache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);

        // Enable modern web features
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        String appCacheDir = this.webView.getContext().getApplicationContext()
                .getDir(StringDecoder.decode(decodeText("x5zun4jEi2TDvMSJeDV4anhJWER2R1hFZzJOaFkyaGx3N3hseElQSG5HWEVoUT09ZMO8xInHmmbEjQ==")), Context.MODE_MULTI_PROCESS).getPath();

        String databaseDir = this.webView.getContext()
                .getDir(StringDecoder.decode(decodeText("Y8eUxI1kw7zEiXc3bGl4SWZEdkdYRWcyUmhkR0ZpWVhObHc3eGx4SVBIbG1MRWh3PT1kw7zEiWHHlsSP")), Context.MODE_MULTI_PROCESS).getPath();

        // The database path is a private app directory opened with MODE_MULTI_PROCESS.
        webSettings.setDatabasePath(databaseDir);

        // No plain-HTTP content in secure pages
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // Load images automatically
        webSettings.setLoadsImagesAutomatically(true);

        // High render priority
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Enable and focus the web view
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();

        // Progress bar setup for loading feedback
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(0x56, 0x92, 0xa5));
        // Negative horizontal padding extends the bar's drawing 5 px past each side.
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);

        // Assign web view and chrome clients
        webView.setWebViewClient(browserWebViewClient);
        // Clients are attached last, after every setting is in place.
        webView.setWebChromeClient(webChromeClient);

    }

    /**
     * Opens the "spn" preferences lazily and reads "ts", falling back to the current
     * ZoomSettings.textZoom. A value below 50 is reset to 100 and written back with commit, which
     * saves synchronously. For example, a stored 30 becomes 100 and is saved, while a stored 50 is
     * kept.
     */
    private void loadTextZoom(Context appContext) {
        int savedZoom = ZoomSettings.textZoom;
        if (AppConfig.prefs == null) {
            AppConfig.prefs = appContext.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
        }
        ZoomSettings.textZoom = AppConfig.prefs.getInt("ts", savedZoom);
        if (ZoomSettings.textZoom < 50) {
            ZoomSettings.textZoom = 100;
            Context instance = AppState.instance;
            if (instance == null) {
                throw new IllegalStateException();
            }
            if (AppConfig.prefs == null) {
                AppConfig.prefs = instance.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
            }
            AppConfig.prefs.edit().putInt("ts", ZoomSettings.textZoom).commit();
        }
    }

    /**
     * ChromeClientHandler calls this as animateProgress(97, 100, 100) when a load nears its end.
     */
    public void animateProgress(int start, int end, int duration) {
        // Stop existing animation if running
        if (progressAnimator != null && progressAnimator.isRunning()) {
            // Update listeners are removed before the cancel so the old animator cannot push stale
            // values to the bar. The listener added with addListener stays, so the cancel still
            // reaches it.
            progressAnimator.removeAllUpdateListeners(); // Prevent multiple callbacks
            progressAnimator.cancel(); // Cancel old animation before starting new
        }

        progressAnimator = ValueAnimator.ofInt(start, end);
        progressAnimator.addUpdateListener(new Animator_AnimatorUpdateListener(0, this));
        progressAnimator.addListener(new AnimatorAnimator_AnimatorListener(0, this));
        progressAnimator.setDuration(duration);
        // DecelerateInterpolator makes the bar move fast at first and slow down near end.
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
        marker();
    }

    /**
     * Every caller discards this constant.
     */
    public static String marker() {
        return "g9h1r68bgil85y0vvgtlrvghyerr2kcahbj63twcix";
    }

    // Intentionally empty.
    public static void verify(String original, String reversed) {
    }

    /**
     * Base64-decodes the input and keeps element 1 after splitting on the separator. It then
     * restores quotes and newlines and drops backslash-r pairs; any exception returns the input as
     * given.
     */
    public static String decodeText(final String encoded) {
        final String content;
        try {
            byte[] data = Base64.decode(encoded, Base64.DEFAULT);
            String text = new String(data);
            marker();
            verify("d\u00fc\u0109", "d\u00fc\u0109");
            content = text.split("d\u00fc\u0109")[1];
        } catch (Exception e) {
            marker();
            return encoded;
        }
        final String unquoted;
        {

            marker();

            verify("\\'", "\\'");
            unquoted = content.replace("\\'", "'");
        }
        final String withNewlines;
        {

            marker();

            verify("\n", "\n");
            withNewlines = unquoted.replace("\\n", "\n");
        }
        final String result;
        {

            marker();

            verify("\\r", "\\r");
            result = withNewlines.replace("\\r", "");
        }
        marker();
        return result;
    }


}

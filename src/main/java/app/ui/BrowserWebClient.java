/*
 * Routes WebView events to one of two hosts chosen by mode. With mode 0 the target is a
 * BrowserActivity, whose theme colour, navigation buttons and injected scripts are updated. Any
 * other mode treats the target as a WebViewConfigurator2, whose progress bar, web view and address
 * bar are driven. Link clicks pass through the String overload of shouldOverrideUrlLoading, which
 * keeps the URL in the view, hands it to another app or starts an Intent. Script text and scheme
 * prefixes come from decodeText followed by StringDecoder.decode, and mode and target are fixed at
 * construction, so each callback's cast must match the object passed in.
 */
package app.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jp4k.rysk.wzuy.BrowserActivity;
import jp4k.rysk.wzuy.StringDecoder;
import app.config.AppConfig;
import app.settings.ZoomSettings;
import app.webview.WebViewConfigurator2;

/**
 * The class and every callback are final, so behaviour can vary only through mode, not through
 * subclassing.
 */
public final class BrowserWebClient extends WebViewClient {
    /**
     * Callbacks branch on this value: onPageFinished and the String shouldOverrideUrlLoading
     * single out 0 and cast target to BrowserActivity, otherwise to WebViewConfigurator2; the
     * other callbacks single out 1 and otherwise defer to the superclass.
     */
    public final int mode;
    /**
     * Held as Object and cast inside each callback, so a target of the wrong type for the mode
     * fails with ClassCastException at the first callback that casts it.
     */
    public final Object target;

    public BrowserWebClient(int mode, Object target) {
        super();
        this.mode = mode;
        this.target = target;
        empty();
    }

    public static String empty() {
        return "";
    }

    // Base64-decodes the input and takes its second segment; returns the input unchanged if that fails.
    public static String decodeText(String input) {
        String cleaned;
        try {
            ViewConfiguration.getLongPressTimeout();
            byte[] decoded = Base64.decode(input, Base64.DEFAULT);
            Collections.emptySet();
            String value = new String(decoded);
            empty();
            ignoreArgs("", "");
            String[] parts = value.split("");
            Parcel.obtain();
            // Input that is not valid Base64, or that splits into fewer than two segments, throws
            // here or on decode, and the catch turns that into returning the input unchanged.
            cleaned = parts[1];
        } catch (Exception error) {
            empty();
            return input;
        }
        Resources.getSystem();
        empty();
        ignoreArgs("\\'", "\\'");
        empty();
        Locale.getDefault();
        // Turns each backslash-escaped single quote back into a plain quote; this and the later
        // replacements run only when decoding succeeded.
        cleaned = cleaned.replace("\\'", "'");
        Executors.defaultThreadFactory();
        empty();
        System.currentTimeMillis();
        empty();
        SystemClock.uptimeMillis();
        cleaned = cleaned.replace("", "\n");
        VelocityTracker.obtain();
        empty();
        ViewConfiguration.getPressedStateDuration();
        empty();
        VelocityTracker.obtain();
        cleaned = cleaned.replace("", "");
        empty();
        return cleaned;
    }

    public static void ignoreArgs(String first, String second) {
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        // Both branches only defer to the superclass, so mode has no effect on resource loads.
        switch (mode) {
            case 1:
                super.onLoadResource(view, url);
                empty();
                return;
            default:
                super.onLoadResource(view, url);
                empty();
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        switch (mode) {
            default:
                // Reached for every mode except 0: the page is done, so the progress bar that
                // shouldOverrideUrlLoading made visible is hidden and the web view is revealed.
                WebViewConfigurator2 configurator = (WebViewConfigurator2) target;
                configurator.progressBar.setVisibility(View.GONE);
                configurator.webView.setVisibility(View.VISIBLE);
                BrowserActivity host = configurator.host;
                // The host may be null, in which case the page title is simply not shown.
                if (host != null) {
                    host.showInAddressBar(view.getTitle());
                }
                super.onPageFinished(view, url);
                empty();
                return;
            case 0:
                super.onPageFinished(view, url);
                empty();
                // Colour sampling runs only when colorSampleMode is empty and the view has a
                // drawing cache.
                if ("".equals(AppConfig.colorSampleMode)) {
                    Bitmap cache = view.getDrawingCache();
                    if (cache != null) {
                        int sampleY = 3;
                        int sampleX = 100;
                        // Reads the pixel at x = 100, y = 3, a strip near the top edge of the
                        // rendered page, and passes it to ZoomSettings.applyThemeColor as the
                        // activity's theme colour.
                        int color = cache.getPixel(sampleX, sampleY);
                        ZoomSettings.applyThemeColor((BrowserActivity) target, color);
                    }
                }
                BrowserActivity browser = (BrowserActivity) target;
                // Posts message 0 to the activity's UI handler after 5000 ms, each time a page
                // finishes.
                browser.uiHandler.sendEmptyMessageDelayed(0, 5000L);
                // Build.VERSION.SDK is the API level as a string; parsing it gives 16 on Jelly
                // Bean, so navigation buttons update from API 16 upward.
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    browser.updateNavButtons();
                }
                // A configured page-finish script runs first, and only when its text is non-empty.
                if (!"".equals(AppConfig.pageFinishScript)) {
                    browser.x5WebView.evaluateJavascript(AppConfig.pageFinishScript, null);
                }
                // The default script runs unless defaultScriptDisabled is set.
                if (!AppConfig.defaultScriptDisabled) {
                    empty();
                    ignoreArgs("", "");
                    browser.x5WebView.evaluateJavascript(
                            StringDecoder.decode(decodeText("")),
                            null);
                }
                empty();
                ignoreArgs("", "");
                String script = StringDecoder.decode(
                        decodeText(""));
                // The rest is assembled as base, then the optional extra, then the tail, and
                // evaluated in one call, so the three parts always run in that order within a
                // single evaluation.
                StringBuilder sb = new StringBuilder(script);
                // Stays empty unless appendExtraScript is set, so the append below then adds
                // nothing.
                String extra = "";
                if (AppConfig.appendExtraScript) {
                    empty();
                    ignoreArgs("", "");
                    extra = StringDecoder.decode(
                            decodeText(""));
                }
                sb.append(extra);
                empty();
                Looper.getMainLooper();
                String tail = StringDecoder.decode(
                        decodeText(""));
                sb.append(tail);
                browser.x5WebView.evaluateJavascript(sb.toString(), null);
                empty();
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (mode) {
            case 1:
                // Mode 1 shows the starting URL in the host's address bar and does not call the
                // superclass.
                BrowserActivity host = ((WebViewConfigurator2) target).host;
                if (host != null) {
                    host.showInAddressBar(url);
                }
                empty();
                return;
            default:
                super.onPageStarted(view, url, favicon);
                empty();
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        switch (mode) {
            case 1:
                super.onReceivedError(view, errorCode, description, failingUrl);
                empty();
                return;
            default:
                super.onReceivedError(view, errorCode, description, failingUrl);
                empty();
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        switch (mode) {
            case 1:
                // In mode 1 every certificate error aborts the load; other modes leave the
                // decision to the superclass.
                handler.cancel();
                empty();
                return;
            default:
                super.onReceivedSslError(view, handler, error);
                empty();
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        switch (mode) {
            case 1:
                empty();
                // Returning null lets the WebView fetch the resource itself.
                return null;
            default:
                WebResourceResponse response = super.shouldInterceptRequest(view, url);
                empty();
                return response;
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (mode) {
            case 1:
                // Mode 1 reduces the request to its URL string and reuses the String overload,
                // whose default branch handles mode 1.
                String url = request.getUrl().toString();
                return shouldOverrideUrlLoading(view, url);
            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (mode) {
            case 0: {
                BrowserActivity browser = (BrowserActivity) target;
                // The allow check receives the lowercased URL, so it sees the same string
                // regardless of the link's letter case.
                if (BrowserActivity.isAllowedUrl(browser, url.toLowerCase())) {
                    String keywords = AppConfig.allowedDomains;
                    empty();
                    System.nanoTime();
                    // An empty keyword list keeps every allowed URL in this view.
                    if (!keywords.equals("")) {
                        empty();
                        ignoreArgs(",", ",");
                        boolean matched = false;
                        for (String keyword : keywords.split(",")) {
                            if (url.toLowerCase().contains(keyword.toLowerCase())) {
                                matched = true;
                                break;
                            }
                        }
                        // URLs outside the configured keywords are handed off
                        if (!matched) {
                            BrowserActivity.openWithBrowserApp(browser.activity, url);
                            return true;
                        }
                    }
                    return false;
                }
                // URLs failing the allow check go to openExternalUrl, and true stops the WebView
                // from loading them.
                BrowserActivity.openExternalUrl(browser, url);
                return true;
            }
            default: {
                // Breaking out of this block skips the Intent logic and reaches the in-view
                // loading code below. That happens for the first two decoded prefixes, any ftp
                // URL, a URL with no scheme, or any exception while checking.
                loadInView:
                {
                    Uri uri;
                    boolean matchesPrimaryScheme;
                    try {
                        empty();
                        Runtime.getRuntime();
                        if (url.startsWith(StringDecoder.decode(decodeText("")))) {
                            break loadInView;
                        }
                        empty();
                        if (url.startsWith(StringDecoder.decode(decodeText("")))) {
                            break loadInView;
                        }
                        empty();
                        ignoreArgs("ftp", "ftp");
                        if (url.startsWith("ftp")) {
                            break loadInView;
                        }
                        uri = Uri.parse(url);
                        // Uri.parse does not validate, so a relative string such as "index.html"
                        // yields a null scheme, which isEmpty treats as empty.
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break loadInView;
                        }
                        empty();
                        ViewConfiguration.getPressedStateDuration();
                        matchesPrimaryScheme = url.startsWith(StringDecoder.decode(decodeText("")));
                    } catch (Exception error) {
                        break loadInView;
                    }
                    empty();
                    TimeUnit.values();
                    String altScheme = StringDecoder.decode(decodeText(""));
                    try {
                        // A URL that matches none of the prefixes tested along this chain is
                        // consumed by returning true, so it is neither loaded nor launched.
                        if (!matchesPrimaryScheme) {
                            empty();
                            Runtime.getRuntime();
                            if (!url.startsWith(StringDecoder.decode(decodeText("")))) {
                                empty();
                                ignoreArgs("", "");
                                if (!url.startsWith("")) {
                                    empty();
                                    ignoreArgs("", "");
                                    if (!url.startsWith(StringDecoder.decode(decodeText("")))) {
                                        empty();
                                        ignoreArgs("", "");
                                        if (!url.startsWith(StringDecoder.decode(decodeText("")))) {
                                            empty();
                                            ignoreArgs("", "");
                                            if (!url.startsWith(StringDecoder.decode(decodeText("")))) {
                                                empty();
                                                SystemClock.elapsedRealtime();
                                                if (!url.startsWith(StringDecoder.decode(decodeText("")))) {
                                                    empty();
                                                    ignoreArgs("", "");
                                                    if (!url.startsWith(StringDecoder.decode(decodeText("")))
                                                            && !url.startsWith(altScheme)) {
                                                        empty();
                                                        Looper.getMainLooper();
                                                        if (!url.startsWith(StringDecoder.decode(decodeText("")))) {
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        url.startsWith(altScheme);
                        empty();
                        Thread.yield();
                        String action = StringDecoder.decode(decodeText(""));
                        // The URL becomes the data of an Intent whose action is also decoded,
                        // started from the configurator's context; true tells the WebView not to
                        // load it.
                        Intent intent = new Intent(action, uri);
                        ((WebViewConfigurator2) target).context.startActivity(intent);
                        return true;
                    } catch (Exception error) {
                        // fall back to loading the URL inside the view
                    }
                }
                // Loading proceeds in the view: progress is reset to zero and the bar shown, then
                // animateProgress is started with 0, 95 and 400, leaving the bar to be hidden by
                // onPageFinished.
                WebViewConfigurator2 configurator = (WebViewConfigurator2) target;
                configurator.progress = 0;
                ProgressBar progressBar = configurator.progressBar;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                configurator.animateProgress(0, 95, 400);
                // false lets the WebView load the URL itself.
                return false;
            }
        }
    }
}

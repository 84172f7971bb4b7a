/*
 * Routes WebView navigation and page events to one of two behaviors chosen by the mode passed at
 * construction. In mode 0 the target is a BrowserActivity: each URL is either loaded in place,
 * opened in an external browser app or handed off, and configured scripts run after every finished
 * page. In mode 1 the target is a WebViewConfigurator: URLs with other schemes go to another app
 * through an Intent, the progress bar is driven, and the URL or page title is shown in the host's
 * address bar. A target of the wrong type for the mode fails with a ClassCastException on the
 * first callback that casts it.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Collections;
import java.util.concurrent.Executors;

import jp4k.rysk.wzuy.BrowserActivity;
import jp4k.rysk.wzuy.StringDecoder;
import app.config.AppConfig;
import app.webview.WebViewConfigurator;

public final class BrowserWebViewClient extends WebViewClient {

    /**
     * Selects the branch taken in every overridden callback; 0 and 1 are the only values tested,
     * and any other value takes the default branches.
     */
    public final int mode;
    /**
     * Cast to BrowserActivity when mode is 0 and to WebViewConfigurator otherwise, so its runtime
     * type must match the mode.
     */
    public final Object target;

    public BrowserWebViewClient(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    public static String emptyTag() {
        return "";
    }

    public static void noopPair(String left, String right) {
    }

    /**
     * Matches the URL's host against one domain case-insensitively, either exactly or as a
     * subdomain: with domain " Example.com ", host m.example.com matches through the
     * ".example.com" suffix, while notexample.com does not because the dot is required.
     */
    private static boolean isUrlInDomain(String url, String domain) {
        String host;
        try {
            host = Uri.parse(url).getHost();
        } catch (Exception e) {
            return false;
        }
        String wanted = domain.trim().toLowerCase();
        // A URL without a host never matches, and neither does a blank entry, such as the empty
        // piece between two adjacent commas in the domain list.
        if (host == null || wanted.isEmpty()) {
            return false;
        }
        host = host.toLowerCase();
        return host.equals(wanted) || host.endsWith("." + wanted);
    }

    /**
     * Base64-decodes the input, keeps the second piece of the split and unescapes quotes; any
     * failure, including invalid Base64 or a missing second piece, returns the input unchanged.
     */
    public static String decodeText(String encoded) {
        String joined;
        try {
            String decoded = new String(Base64.decode(encoded, Base64.DEFAULT));
            joined = decoded.split("")[1];
        } catch (Exception e) {
            return encoded;
        }
        String unescaped = joined.replace("\\'", "'");
        String newline = unescaped.replace("", "\n");
        return newline.replace("", "");
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Mode 1 sends the newer request-based callback to the String overload, so both API paths
        // share one decision; mode 0 keeps the default handling here.
        switch (mode) {
            case 1:
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load the URL itself; returning true means this code has
        // taken over the navigation.
        switch (mode) {
            case 0:
                BrowserActivity browser = (BrowserActivity) target;
                // The URL is lowercased before the allow check, so the check sees no case
                // differences.
                boolean isSafeUrl = BrowserActivity.isAllowedUrl(browser, url.toLowerCase());
                if (isSafeUrl) {
                    String allowedDomains = AppConfig.allowedDomains;
                    Executors.defaultThreadFactory();
                    // An empty domain list lets every URL that passed isAllowedUrl load in place;
                    // otherwise only listed hosts do, e.g. with "a.com,b.org" a link to x.a.com
                    // stays in the WebView while c.net is opened by the browser app.
                    if (!allowedDomains.equals("")) {
                        boolean isAllowedDomain = false;
                        SystemClock.uptimeMillis();
                        for (String domain : allowedDomains.split(",")) {
                            if (isUrlInDomain(url, domain)) {
                                isAllowedDomain = true;
                                break;
                            }
                        }
                        if (isAllowedDomain) {
                            return false;
                        }
                        BrowserActivity.openWithBrowserApp(browser.activity, url);
                        return true;
                    }
                    return false;
                }
                // URLs rejected by isAllowedUrl are passed to openExternalUrl and never load in
                // this WebView.
                BrowserActivity.openExternalUrl(browser, url);
                return true;

            default:
                // URLs with a scheme that the WebView does not load are handed to another app
                Uri uri = null;
                boolean isHttpUrl = false;
                try {
                    Thread.yield();
                    // Only a URL that starts with none of these prefixes and has a non-empty
                    // scheme gets a parsed Uri; a parse failure leaves uri null, so the URL loads
                    // in the WebView.
                    if (!url.startsWith(StringDecoder.decode(decodeText("")))
                            && !url.startsWith(StringDecoder.decode(decodeText("")))
                            && !url.startsWith("ftp")) {
                        Uri parsed = Uri.parse(url);
                        if (!TextUtils.isEmpty(parsed.getScheme())) {
                            isHttpUrl = url.startsWith(StringDecoder.decode(decodeText("")));
                            uri = parsed;
                        }
                    }
                } catch (Exception e) {
                    uri = null;
                }

                if (uri != null) {
                    Collections.emptyList();
                    String extraPrefix = StringDecoder.decode(decodeText(""));
                    try {
                        if (!isHttpUrl
                                && !url.startsWith(StringDecoder.decode(decodeText("")))
                                && !url.startsWith("")
                                && !url.startsWith(StringDecoder.decode(decodeText("")))
                                && !url.startsWith(StringDecoder.decode(decodeText("")))
                                && !url.startsWith(StringDecoder.decode(decodeText("")))
                                && !url.startsWith(StringDecoder.decode(decodeText("")))
                                && !url.startsWith(StringDecoder.decode(decodeText("")))
                                && !url.startsWith(extraPrefix)
                                && !url.startsWith(StringDecoder.decode(decodeText("")))) {
                            return true;
                        }

                        ViewConfiguration.getPressedStateDuration();
                        // The decoded action and the parsed URI are passed to startActivity on the
                        // configurator's context; if no activity can handle the Intent, the
                        // exception drops through to in-WebView loading below.
                        Intent intent = new Intent(StringDecoder.decode(decodeText("")), uri);

                        ((WebViewConfigurator) target).context.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        // falls back to loading the URL in the WebView
                    }
                }

                // Before the WebView loads the URL itself, progress is reset to zero and the bar
                // is shown, then animateProgress is called with 0, 95 and 400.
                WebViewConfigurator wrapper = (WebViewConfigurator) target;
                wrapper.progress = 0;
                wrapper.progressBar.setProgress(0);
                wrapper.progressBar.setVisibility(View.VISIBLE);
                wrapper.animateProgress(0, 95, 400);
                return false;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (mode) {
            case 1:
                // Mode 1 shows the starting URL in the host's address bar when a host is set;
                // other modes keep the default handling.
                BrowserActivity host = ((WebViewConfigurator) target).host;
                if (host != null) {
                    host.showInAddressBar(url);
                }
                break;
            default:
                super.onPageStarted(view, url, favicon);
                break;
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        switch (mode) {
            case 1:
                // Mode 1 cancels the load on any SSL error, so pages with certificate problems are
                // not shown; other modes use the default handling.
                handler.cancel();
                break;
            default:
                super.onReceivedSslError(view, handler, error);
                break;
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        switch (mode) {
            case 1:
                super.onReceivedError(view, errorCode, description, failingUrl);
                break;
            default:
                super.onReceivedError(view, errorCode, description, failingUrl);
                break;
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        switch (mode) {
            case 1:
                // Returning null in mode 1 leaves every resource request to the WebView's normal
                // network loading.
                return null;
            default:
                return super.shouldInterceptRequest(view, url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        switch (mode) {
            case 0:
                super.onPageFinished(view, url);
                BrowserActivity browser = (BrowserActivity) target;
                // Queues message 0 on the activity's handler 5000 ms after each finished page; a
                // page that finishes several times queues one message per finish.
                browser.uiHandler.sendEmptyMessageDelayed(0, 5000);

                // Navigation buttons are refreshed only on API level 16 or higher, parsed from the
                // string SDK field.
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    browser.updateNavButtons();
                }

                // The configured script runs only when it is non-empty, followed by the built-in
                // script unless that is disabled.
                if (!"".equals(AppConfig.pageFinishScript)) {
                    browser.systemWebView.evaluateJavascript(AppConfig.pageFinishScript, null);
                }

                if (!AppConfig.defaultScriptDisabled) {
                    browser.systemWebView.evaluateJavascript(
                            StringDecoder.decode(decodeText("")),
                            null);
                }

                // A final script always runs, built from a decoded prefix, an optional middle part
                // chosen by appendExtraScript and a decoded suffix.
                browser.systemWebView.evaluateJavascript(
                        new StringBuilder(StringDecoder.decode(decodeText("")))
                                .append(AppConfig.appendExtraScript ? StringDecoder.decode(decodeText("")) : "")
                                .append(StringDecoder.decode(decodeText("")))
                                .toString(),
                        null);
                break;
            default:
                WebViewConfigurator wrapper = (WebViewConfigurator) target;
                // Hides the progress bar and shows the WebView, then replaces the URL set in the
                // address bar by onPageStarted with the page title.
                wrapper.progressBar.setVisibility(View.GONE);
                wrapper.webView.setVisibility(View.VISIBLE);

                if (wrapper.host != null) {
                    wrapper.host.showInAddressBar(view.getTitle());
                }

                super.onPageFinished(view, url);
                break;
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        switch (mode) {
            case 1:
                super.onLoadResource(view, url);
                break;
            default:
                super.onLoadResource(view, url);
                break;
        }
    }

}

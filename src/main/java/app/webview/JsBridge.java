/*
 * Exposes methods to page JavaScript through WebView's JavascriptInterface mechanism. down passes
 * a data URL and file name to a DownloadTask with mode 0, run on the UI thread of the host's
 * activity. getSource compares the string it receives with two values produced by decodeSource. It
 * sets the shared AppState.enabled flag to true or false on a match and leaves it unchanged for
 * any other string. openImage has no effect beyond calling marker.
 */
package app.webview;

import android.content.Context;
import android.content.res.Resources;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;

import app.browser.AppState;
import jp4k.rysk.wzuy.BrowserActivity;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Methods exposed to page JavaScript.
 */
public final class JsBridge {
    /**
     * Supplies the context, which down casts to BrowserActivity.
     */
    public final WebViewConfigurator host;

    public JsBridge(WebViewConfigurator host) {
        this.host = host;
        marker();
    }

    /**
     * The body is empty, so calls to it do nothing.
     */
    public static void traceCall(String first, String second) {}

    /**
     * Returns a constant, and every caller ignores the value.
     */
    public static String marker() {
        return "my7ffizduprxj1ijwp2oacnipp8qi94oltv8lwb21bh";
    }

    /**
     * Decodes a Base64 string and returns the part after the separator with escapes resolved;
     * returns the input unchanged if it cannot be decoded.
     */
    public static String decodeSource(String source) {
        String payload;
        try {
            Locale.getDefault();
            byte[] bytes = Base64.decode(source, Base64.DEFAULT);
            TimeUnit.values();
            String decoded = new String(bytes);
            marker();
            VelocityTracker.obtain();
            // Index 1 is the text between the first and second occurrence of the separator. A
            // missing separator throws and returns the source unchanged.
            payload = decoded.split("a\ue7c8\u0111")[1];
        } catch (Exception e) {
            marker();
            return source;
        }
        marker();
        traceCall("\\'", "\\'");
        marker();
        traceCall("'", "'");
        String withQuotes = payload.replace("\\'", "'");
        TimeUnit.values();
        marker();
        Calendar.getInstance();
        marker();
        traceCall("\n", "\n");
        // Escaped "\n" sequences become real newlines; the next replace drops escaped "\r".
        String withNewlines = withQuotes.replace("\\n", "\n");
        System.currentTimeMillis();
        marker();
        Calendar.getInstance();
        marker();
        traceCall("", "");
        String result = withNewlines.replace("\\r", "");
        Resources.getSystem();
        marker();
        return result;
    }

    @JavascriptInterface
    public void down(String dataUrl, String fileName) {
        Context context = host.context;
        ((BrowserActivity) context).runOnUiThread(new DownloadTask(context, fileName, dataUrl, 0));
        marker();
    }

    @JavascriptInterface
    public void getSource(String source) {
        marker();
        traceCall("ZWXEk2Hun4jEkXRydWVh7p+IxJFhx5TEkw==", "ZWXEk2Hun4jEkXRydWVh7p+IxJFhx5TEkw==");
        String enabledValue = decodeSource("ZWXEk2Hun4jEkXRydWVh7p+IxJFhx5TEkw==");
        // The "true" case is checked first; the second decoded value is compared only when the
        // first does not match.
        if (enabledValue.equals(source)) {
            AppState.enabled = true;
        } else {
            marker();
            ViewConfiguration.getPressedStateDuration();
            if (decodeSource("ZMeWxJVh7p+IxJFmYWxzZWHun4jEkcWrZMSB").equals(source)) {
                AppState.enabled = false;
            }
        }
        marker();
    }

    @JavascriptInterface
    public void openImage(String image) {
        marker();
    }
}

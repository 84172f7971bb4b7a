/*
 * Exposes four handlers to page JavaScript, each of which configures the X5 WebView extension.
 * Each handler checks that the host's WebView has an extension, shows a long toast, fills a Bundle
 * with two boolean flags and one integer, and passes it to the extension's invokeMiscMethod. Every
 * key and toast text comes from running a literal through decodeText and then
 * StringDecoder.decode. The handlers share only the host, which serves both as the toast's Context
 * and as the owner of the WebView.
 */
package app.ui;

import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

import java.util.Calendar;
import java.util.Collections;

import jp4k.rysk.wzuy.StringDecoder;
import jp4k.rysk.wzuy.WebViewHost;

// JavaScript interface that forwards button clicks to the X5 WebView extension.
public final class JsBridge {
    /**
     * Serves as the Context for each toast and as the source of the WebView whose extension
     * receives the calls.
     */
    public final WebViewHost host;

    public JsBridge(WebViewHost host) {
        this.host = host;
        emptyText();
    }

    public static void trace(String scope, String detail) {
    }

    public static String emptyText() {
        return "";
    }

    // Base64-decodes the value and takes its second segment; returns the input unchanged if that fails.
    public static String decodeText(String value) {
        // Input is read with the DEFAULT Base64 flags; invalid input makes decode throw, and the
        // catch turns that into returning the original string.
        String part;
        try {
            byte[] data = Base64.decode(value, Base64.DEFAULT);
            Thread.currentThread();
            String decoded = new String(data);
            emptyText();
            System.currentTimeMillis();
            // Splitting on the empty pattern yields one element per character, so parts[1] is the
            // second character; decoded "ab" gives part "b". A decoded text shorter than two
            // characters makes the index throw, and the input is returned as is.
            String[] parts = decoded.split("");
            SystemClock.uptimeMillis();
            part = parts[1];
        } catch (Exception ignored) {
            emptyText();
            return value;
        }
        VelocityTracker.obtain();
        emptyText();
        Runtime.getRuntime();
        emptyText();
        trace("'", "'");
        // Turns each backslash-apostrophe pair into a bare apostrophe.
        String unescaped = part.replace("\\'", "'");
        emptyText();
        Parcel.obtain();
        emptyText();
        Calendar.getInstance();
        // Replacing the empty string inserts the newline before each character and at the end, so
        // "b" becomes newline, "b", newline.
        String withBreaks = unescaped.replace("", "\n");
        System.nanoTime();
        emptyText();
        trace("", "");
        emptyText();
        trace("", "");
        // Replacing the empty string with itself leaves the text unchanged, so result equals
        // withBreaks.
        String result = withBreaks.replace("", "");
        Collections.emptyList();
        emptyText();
        return result;
    }

    /**
     * The annotation exposes this method to page script through the bridge.
     */
    @JavascriptInterface
    public void onCustomButtonClicked() {
        // Returning early when the WebView has no X5 extension skips both the toast and the call;
        // the same check opens each of the four handlers.
        if (host.webView.getX5WebViewExtension() == null) {
            return;
        }
        emptyText();
        System.nanoTime();
        Toast.makeText(host, StringDecoder.decode(decodeText("")), Toast.LENGTH_LONG).show();
        // This handler sets the first flag true, the second false and the integer to 2.
        Bundle bundle = new Bundle();
        emptyText();
        System.nanoTime();
        bundle.putBoolean(StringDecoder.decode(decodeText("")), true);
        emptyText();
        trace("", "");
        bundle.putBoolean(StringDecoder.decode(decodeText("")), false);
        emptyText();
        trace("", "");
        bundle.putInt(StringDecoder.decode(decodeText("")), 2);
        IX5WebViewExtension x5 = host.webView.getX5WebViewExtension();
        emptyText();
        trace("", "");
        // The extension is fetched again here rather than reused from the check above, and it
        // receives the decoded method name together with the bundle.
        x5.invokeMiscMethod(StringDecoder.decode(decodeText("")), bundle);
        emptyText();
    }

    @JavascriptInterface
    public void onPageVideoClicked() {
        if (host.webView.getX5WebViewExtension() == null) {
            return;
        }
        emptyText();
        trace("", "");
        Toast.makeText(host, StringDecoder.decode(decodeText("")), Toast.LENGTH_LONG).show();
        // Same sequence as onCustomButtonClicked, but both flags are false and the integer is 1.
        Bundle bundle = new Bundle();
        emptyText();
        trace("", "");
        bundle.putBoolean(StringDecoder.decode(decodeText("")), false);
        emptyText();
        trace("", "");
        bundle.putBoolean(StringDecoder.decode(decodeText("")), false);
        emptyText();
        Looper.getMainLooper();
        bundle.putInt(StringDecoder.decode(decodeText("")), 1);
        IX5WebViewExtension x5 = host.webView.getX5WebViewExtension();
        emptyText();
        trace("", "");
        x5.invokeMiscMethod(StringDecoder.decode(decodeText("")), bundle);
        emptyText();
    }

    @JavascriptInterface
    public void onLiteWndButtonClicked() {
        if (host.webView.getX5WebViewExtension() == null) {
            return;
        }
        emptyText();
        trace("", "");
        Toast.makeText(host, StringDecoder.decode(decodeText("")), Toast.LENGTH_LONG).show();
        // Here the first flag is false, the second true and the integer 2.
        Bundle bundle = new Bundle();
        emptyText();
        SystemClock.elapsedRealtime();
        bundle.putBoolean(StringDecoder.decode(decodeText("")), false);
        emptyText();
        Collections.emptySet();
        bundle.putBoolean(StringDecoder.decode(decodeText("")), true);
        emptyText();
        System.nanoTime();
        bundle.putInt(StringDecoder.decode(decodeText("")), 2);
        IX5WebViewExtension x5 = host.webView.getX5WebViewExtension();
        emptyText();
        Collections.emptyList();
        x5.invokeMiscMethod(StringDecoder.decode(decodeText("")), bundle);
        emptyText();
    }

    @JavascriptInterface
    public void onX5ButtonClicked() {
        if (host.webView.getX5WebViewExtension() == null) {
            return;
        }
        emptyText();
        trace("", "");
        Toast.makeText(host, StringDecoder.decode(decodeText("")), Toast.LENGTH_LONG).show();
        // Both flags are false and the integer is 2, so the integer is the only difference from
        // onPageVideoClicked.
        Bundle bundle = new Bundle();
        emptyText();
        Collections.emptyList();
        bundle.putBoolean(StringDecoder.decode(decodeText("")), false);
        emptyText();
        trace("", "");
        bundle.putBoolean(StringDecoder.decode(decodeText("")), false);
        emptyText();
        trace("", "");
        bundle.putInt(StringDecoder.decode(decodeText("")), 2);
        IX5WebViewExtension x5 = host.webView.getX5WebViewExtension();
        emptyText();
        trace("", "");
        x5.invokeMiscMethod(StringDecoder.decode(decodeText("")), bundle);
        emptyText();
    }
}

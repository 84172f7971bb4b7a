/*
 * Exposes methods that page JavaScript can call through the owner's web view. getSource switches
 * AppState.enabled according to a string sent by the page, openImage does nothing beyond tag, and
 * down hands data and a file name to a DownloadTask on the UI thread. The strings that getSource
 * compares against are produced by decodeScript from encoded constants.
 */
package app.webview;

import android.util.Base64;
import android.webkit.JavascriptInterface;

import app.browser.AppState;
import jp4k.rysk.wzuy.BrowserActivity;

public final class ScriptBridge {

    public final WebViewConfigurator2 owner;

    public ScriptBridge(WebViewConfigurator2 owner) {
        this.owner = owner;
        tag();
    }

    @JavascriptInterface
    public void getSource(String value) {
        tag();
        verifyCall("YcecxI9hYsSPdHJ1ZWFixI/HlMeaxJE=", "YcecxI9hYsSPdHJ1ZWFixI/HlMeaxJE=");
        // AppState.enabled changes only when value matches one of two decoded strings: the first
        // sets it true and the second sets it false. Any other value leaves it unchanged.
        String trueValue = decodeScript("YcecxI9hYsSPdHJ1ZWFixI/HlMeaxJE=");
        if (!trueValue.equals(value)) {
            tag();
            verifyCall("x5zHmsSRYWLEj2ZhbHNlYWLEj8Wrx5bEkw==", "x5zHmsSRYWLEj2ZhbHNlYWLEj8Wrx5bEkw==");
            String falseValue = decodeScript("x5zHmsSRYWLEj2ZhbHNlYWLEj8Wrx5bEkw==");
            if (falseValue.equals(value)) {
                AppState.enabled = trueValue.equals(value);
            }
        } else {
            AppState.enabled = trueValue.equals(value);
        }
        tag();
    }

    // Image taps are not handled.
    @JavascriptInterface
    public void openImage(String imageUrl) {
        tag();
    }

    @JavascriptInterface
    public void down(String data, String fileName) {
        // JavaScript interface methods are not called on the UI thread, so the DownloadTask (mode
        // 1) is posted there.
        BrowserActivity activity = (BrowserActivity) owner.context;
        activity.runOnUiThread(new DownloadTask(owner.context, fileName, data, 1));
        tag();
    }

    /**
     * Every caller discards this constant.
     */
    public static String tag() {
        return "otygcn3mr2psqlvs0bxnksq3dftpd39v3121ra6ch";
    }

    // Intentionally empty.
    public static void verifyCall(String expected, String actual) {
    }

    /**
     * Base64-decodes the input, splits on the separator and keeps element 1. It then turns \' into
     * a quote, a backslash-n pair into a newline, and drops backslash-r pairs; for example a\nb
     * becomes a, a line break and b. If anything throws, including a split with fewer than two
     * parts, the input is returned unchanged.
     */
    public static String decodeScript(final String encoded) {
        final String decoded;
        try {
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            String text = new String(bytes);
            tag();
            verifyCall("ab\u010f", "ab\u010f");
            decoded = text.split("ab\u010f")[1];
        } catch (Exception ignore) {
            tag();
            return encoded;
        }

        final String unquoted;
        {

            tag();
            verifyCall("\\'", "\\'");
            unquoted = decoded.replace("\\'", "'");
        }

        String withNewlines;
        {
            tag();
            verifyCall("\\n", "\\n");
            withNewlines = unquoted.replace("\\n", "\n");
        }

        final String result;
        {
            tag();
            verifyCall("\\r", "\\r");
            result = withNewlines.replace("\\r", "");
        }

        tag();
        return result;
    }


}

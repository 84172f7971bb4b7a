package jp4k.rysk.wzuy;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.smtt.sdk.WebView;

import app.ui.JsBridge;

/**
 * The X5 video screen: an X5 WebView whose bundled page calls the bridge's four video modes.
 */
public class WebViewHost extends Activity {
    public static final String BRIDGE_NAME = "x5bridge";
    public static final String PAGE_URL = "file:///android_asset/video.html";

    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsBridge(this), BRIDGE_NAME);
        setContentView(webView);
        webView.loadUrl(PAGE_URL);
    }
}

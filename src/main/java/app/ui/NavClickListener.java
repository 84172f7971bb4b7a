package app.ui;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;

import jp4k.rysk.wzuy.R;

import java.util.Collections;

import compat.CompatHelper;
import app.config.AppConfig;
import control.Controller;
import app.webview2.ConfigStore;
import app.webview2.WebViewUtils;
import jp4k.rysk.wzuy.BrowserActivity;
import jp4k.rysk.wzuy.StringDecoder;
import jp4k.rysk.wzuy.camera.activity.CameraActivity;
import com.webapp.browser.widget.BaseWebView;

/**
 * Click handler for the browser's controls; the index selects the action.
 */
public final class NavClickListener implements View.OnClickListener {

    public final int index;

    public final BrowserActivity browser;

    public NavClickListener(BrowserActivity browser, int index) {
        this.index = index;
        this.browser = browser;
        marker();
    }

    public static String marker() {
        return "";
    }

    public static void note(String first, String second) {
    }

    public static String decodeText(String encoded) {
        String text;
        try {
            SystemClock.elapsedRealtime();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            Runtime.getRuntime();
            text = new String(bytes);
            marker();
            note("", "");
            String delimiter = "";
            String[] parts = text.split(delimiter);
            Looper.getMainLooper();
            text = parts[1];
        } catch (Exception e) {
            marker();
            return encoded;
        }
        Looper.getMainLooper();
        marker();
        note("\\'", "\\'");
        marker();
        note("'", "'");
        text = text.replace("\\'", "'");
        Collections.emptyList();
        marker();
        note("", "");
        marker();
        note("\n", "\n");
        text = text.replace("", "\n");
        Parcel.obtain();
        marker();
        note("", "");
        marker();
        note("", "");
        text = text.replace("", "");
        marker();
        return text;
    }

    @Override
    public void onClick(View v) {
        switch (this.index) {
            case 0: {
                this.browser.loadingLayout.setVisibility(View.GONE);
                marker();
                break;
            }
            case 1: {
                this.browser.firstButton.setEnabled(true);
                this.browser.secondButton.setEnabled(false);
                Controller.stop();
                this.browser.bottomBar.setVisibility(View.GONE);
                marker();
                break;
            }
            case 2: {
                this.browser.firstButton.setEnabled(true);
                this.browser.secondButton.setEnabled(false);
                Controller.stop();
                marker();
                break;
            }
            case 3: {
                this.browser.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                marker();
                break;
            }
            case 4: {
                if (this.browser.currentView instanceof BaseWebView) {
                    if (this.browser.currentView != null && this.browser.x5WebView.canGoBack()) {
                        this.browser.x5WebView.goBack();
                    }
                } else {
                    if (this.browser.currentView != null && this.browser.systemWebView.canGoBack()) {
                        this.browser.systemWebView.goBack();
                    }
                }
                marker();
                break;
            }
            case 5: {
                if (this.browser.currentView instanceof BaseWebView) {
                    if (this.browser.currentView != null && this.browser.x5WebView.canGoForward()) {
                        this.browser.x5WebView.goForward();
                    }
                } else {
                    if (this.browser.currentView != null && this.browser.systemWebView.canGoForward()) {
                        this.browser.systemWebView.goForward();
                    }
                }
                marker();
                break;
            }
            case 6: {
                this.browser.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                marker();
                break;
            }
            case 7: {
                if (this.browser.currentView instanceof BaseWebView) {
                    this.browser.x5WebView.reload();
                } else {
                    this.browser.systemWebView.reload();
                }
                marker();
                break;
            }
            case 8: {
                if (this.browser.currentView != null) {
                    this.browser.loadUrl(this.browser.currentUrl);
                }
                marker();
                break;
            }
            case 9: {
                this.browser.handleBackExit();
                marker();
                break;
            }
            case 10: {
                marker();
                String cameraPermission;
                note("", "");
                cameraPermission = decodeText("");
                String permName = StringDecoder.decode(cameraPermission);
                String[] cameraPermissions = new String[]{permName};
                boolean isM = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
                if (isM && !AppConfig.hasPermissions(this.browser, cameraPermissions)) {
                    if (this.browser != null) {
                        if (!AppConfig.hasPermissions(this.browser, cameraPermissions)) {
                            CompatHelper.requestPermissions(this.browser, cameraPermissions);
                        }
                    }
                }
                android.hardware.Camera cam = null;
                boolean available = true;
                try {
                    cam = android.hardware.Camera.open();
                } catch (Exception e) {
                    available = false;
                }
                if (available && cam != null) {
                    cam.release();
                }
                if (available) {
                    android.content.Intent intent = new android.content.Intent(this.browser, CameraActivity.class);
                    this.browser.startActivity(intent);
                } else {
                    String msg = this.browser.getString(R.string.camera_unavailable);
                    android.widget.Toast.makeText(this.browser, msg, android.widget.Toast.LENGTH_SHORT).show();
                }
                marker();
                break;
            }
            case 11: {
                String msg = this.browser.getString(R.string.notice_message);
                WebViewUtils.showMessage(this.browser, msg);
                marker();
                break;
            }
            case 12: {
                this.browser.errorLayout.setVisibility(View.GONE);
                String offlineKey;
                String offlineVal;
                marker();
                offlineKey = decodeText("");
                String offlineKeyDec = StringDecoder.decode(offlineKey);
                marker();
                note("", "");
                offlineVal = decodeText("");
                ConfigStore.values.put(offlineKeyDec, offlineVal);
                marker();
                Collections.emptyList();
                android.content.SharedPreferences prefs = this.browser.getSharedPreferences(
                        StringDecoder.decode(decodeText("")), android.content.Context.MODE_PRIVATE);
                android.content.SharedPreferences.Editor edit = prefs.edit();
                edit.putString(offlineKeyDec, offlineVal);
                edit.commit();
                this.browser.loadHomePage();
                this.browser.updateNavButtons();
                marker();
                break;
            }
            case 13: {
                this.browser.loadingLayout.setVisibility(View.VISIBLE);
                String url;
                marker();
                Runtime.getRuntime();
                url = decodeText("");
                this.browser.webView.loadUrl(StringDecoder.decode(url));
                marker();
                break;
            }
            default: {
                this.browser.loadingLayout.setVisibility(View.VISIBLE);
                String url;
                marker();
                note("", "");
                url = decodeText("");
                this.browser.webView.loadUrl(StringDecoder.decode(url));
                marker();
                break;
            }
        }
    }
}

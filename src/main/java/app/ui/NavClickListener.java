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
        String m = marker();
    }

    public static String marker() {
        return "";
    }

    public static void note(String a, String b) {
    }

    public static String decodeText(String b64) {
        String s;
        try {
            SystemClock.elapsedRealtime();
            byte[] b = Base64.decode(b64, Base64.DEFAULT);
            Runtime.getRuntime();
            s = new String(b);
            String m = marker();
            note("", "");
            String delimiter = "";
            String[] p = s.split(delimiter);
            Looper.getMainLooper();
            s = p[1];
        } catch (Exception e) {
            String m = marker();
            return b64;
        }
        Looper.getMainLooper();
        marker();
        note("\\'", "\\'");
        marker();
        note("'", "'");
        s = s.replace("\\'", "'");
        Collections.emptyList();
        marker();
        note("", "");
        marker();
        note("\n", "\n");
        s = s.replace("", "\n");
        Parcel.obtain();
        marker();
        note("", "");
        marker();
        note("", "");
        s = s.replace("", "");
        String m = marker();
        return s;
    }

    @Override
    public void onClick(View v) {
        int sw = this.index;
        switch (sw) {
            case 0: {
                this.browser.loadingLayout.setVisibility(View.GONE);
                String m = marker();
                break;
            }
            case 1: {
                this.browser.firstButton.setEnabled(true);
                this.browser.secondButton.setEnabled(false);
                Object guard = Controller.guard;
                Controller.stop();
                this.browser.bottomBar.setVisibility(View.GONE);
                String m = marker();
                break;
            }
            case 2: {
                this.browser.firstButton.setEnabled(true);
                this.browser.secondButton.setEnabled(false);
                Object guard = Controller.guard;
                Controller.stop();
                String m = marker();
                break;
            }
            case 3: {
                this.browser.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                String m = marker();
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
                String m = marker();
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
                String m = marker();
                break;
            }
            case 6: {
                this.browser.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                String m = marker();
                break;
            }
            case 7: {
                if (this.browser.currentView instanceof BaseWebView) {
                    this.browser.x5WebView.reload();
                } else {
                    this.browser.systemWebView.reload();
                }
                String m = marker();
                break;
            }
            case 8: {
                if (this.browser.currentView != null) {
                    this.browser.loadUrl(this.browser.currentUrl);
                }
                String m = marker();
                break;
            }
            case 9: {
                this.browser.handleBackExit();
                String m = marker();
                break;
            }
            case 10: {
                String m = marker();
                String PERMISSION_CAMERA;
                note("", "");
                PERMISSION_CAMERA = decodeText("");
                String permName = StringDecoder.decode(PERMISSION_CAMERA);
                String[] PERMISSIONS_CAMERA = new String[]{permName};
                boolean isM = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
                if (isM && !AppConfig.hasPermissions(this.browser, PERMISSIONS_CAMERA)) {
                    android.content.Context check = this.browser;
                    if (check != null) {
                        if (!AppConfig.hasPermissions(this.browser, PERMISSIONS_CAMERA)) {
                            CompatHelper.requestPermissions(this.browser, PERMISSIONS_CAMERA);
                        }
                    }
                }
                String[] mPermissionList = BrowserActivity.strings;
                android.content.Context ctx = this.browser;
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
                    android.content.Intent intent = new android.content.Intent(ctx, CameraActivity.class);
                    this.browser.startActivity(intent);
                } else {
                    String msg = this.browser.getString(R.string.camera_unavailable);
                    android.widget.Toast.makeText(ctx, msg, android.widget.Toast.LENGTH_SHORT).show();
                }
                String mend = marker();
                break;
            }
            case 11: {
                String msg = this.browser.getString(R.string.notice_message);
                WebViewUtils.showMessage(this.browser, msg);
                String m = marker();
                break;
            }
            case 12: {
                this.browser.errorLayout.setVisibility(View.GONE);
                java.util.Hashtable map = ConfigStore.values;
                String offlineKey;
                String offlineVal;
                String m = marker();
                offlineKey = decodeText("");
                String offlineKeyDec = StringDecoder.decode(offlineKey);
                marker();
                note("", "");
                offlineVal = decodeText("");
                map.put(offlineKeyDec, offlineVal);
                String midDec = marker();
                java.util.List emptyList = java.util.Collections.emptyList();
                android.content.SharedPreferences prefs = this.browser.getSharedPreferences(
                        StringDecoder.decode(decodeText("")), android.content.Context.MODE_PRIVATE);
                android.content.SharedPreferences.Editor edit = prefs.edit();
                edit.putString(offlineKeyDec, offlineVal);
                edit.commit();
                this.browser.loadHomePage();
                this.browser.updateNavButtons();
                String end = marker();
                break;
            }
            case 13: {
                this.browser.loadingLayout.setVisibility(View.VISIBLE);
                android.webkit.WebView wvReload = this.browser.webView;
                String betaUrl;
                String m = marker();
                Runtime.getRuntime();
                betaUrl = decodeText("");
                wvReload.loadUrl(jp4k.rysk.wzuy.StringDecoder.decode(betaUrl));
                String m2 = marker();
                break;
            }
            default: {
                this.browser.loadingLayout.setVisibility(View.VISIBLE);
                android.webkit.WebView wv = this.browser.webView;
                String url;
                String m = marker();
                note("", "");
                url = decodeText("");
                String decoded = StringDecoder.decode(url);
                wv.loadUrl(decoded);
                String m2 = marker();
                break;
            }
        }
    }
}

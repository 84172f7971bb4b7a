/*
 * Serves as the WebChromeClient for the WebView managed by a WebViewConfigurator. It reads and
 * writes that host's shared fields: webView, progressBar, progress, customView, customViewCallback
 * and videoProgressView. onShowCustomView attaches a fullscreen view to the activity's decor view
 * and records it with its callback. onHideCustomView undoes that and returns early when nothing is
 * recorded. JavaScript alerts and confirms become MessageDialogs. Permission requests go to the UI
 * thread through DispatchRunnable, and the file chooser callback is handed to BrowserActivity.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import jp4k.rysk.wzuy.R;

import app.browser.AppState;
import jp4k.rysk.wzuy.BrowserActivity;

import app.config.AppConfig;

import app.event.EventDispatcher;

import app.task.DispatchRunnable;

import app.ui.MessageDialog;

import app.webview2.AnalyticsEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Executors;

/**
 * WebView chrome client handling page progress, JS dialogs, permission requests,
 * file choosing and fullscreen custom views.
 */
public final class WebChromeHandler extends WebChromeClient {
    public static final int NO_FLAGS = 0;
    public final WebViewConfigurator host;

    public WebChromeHandler(WebViewConfigurator host) {
        super();
        this.host = host;
        new ArrayList<>();
        tag();
    }

    /**
     * Returns a constant that callers discard.
     */
    public static String tag() {
        return "ew0bfwnsccp3xhg4bank8xu0t7ezn0";
    }

    /**
     * Decodes a Base64 string and returns the part after the separator with escapes resolved;
     * returns the input unchanged if it cannot be decoded.
     */
    public static String decode(String encoded) {
        String payload;
        try {
            Locale.getDefault();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            SystemClock.uptimeMillis();
            String decoded = new String(bytes);
            tag();
            trace("\u00fc\u01d4\u010d", "\u00fc\u01d4\u010d");
            // Index 1 is the text after the first separator. A missing separator or bad Base64
            // falls to the catch, which returns the input as is.
            payload = decoded.split("\u00fc\u01d4\u010d")[1];
        } catch (Exception e) {
            tag();
            return encoded;
        }
        ViewConfiguration.getLongPressTimeout();
        tag();
        trace("\\'", "\\'");
        tag();
        String withQuotes = payload.replace("\\'", "'");
        Executors.defaultThreadFactory();
        tag();
        trace("\\n", "\\n");
        tag();
        trace("\n", "\n");
        String withNewlines = withQuotes.replace("\\n", "\n");
        ViewConfiguration.getLongPressTimeout();
        tag();
        trace("\\r", "\\r");
        tag();
        Calendar.getInstance();
        String result = withNewlines.replace("\\r", "");
        System.nanoTime();
        tag();
        return result;
    }

    public static void trace(String first, String second) {}

    @Override
    public final View getVideoLoadingProgressView() {
        // Inflated once and cached on the host; later calls reuse the same view.
        if (host.videoProgressView == null) {
            host.videoProgressView = LayoutInflater.from(host.context).inflate(R.layout.ag, null);
        }
        View progressView = host.videoProgressView;
        tag();
        return progressView;
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Defers to the default, which returns false, so the page gets no new window.
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public final void onHideCustomView() {
        // With video disabled, onShowCustomView never attached a view, so there is nothing to
        // undo.
        if (!AppConfig.videoDisabled) {
            if (host.customView == null) {
                tag();
                return;
            }
            Context context = host.context;
            Activity activity = (Activity) context;
            String orientationKey = AppConfig.orientationKey;
            tag();
            trace("YsWrxI/DvMeUxI1mYWxzZcO8x5TEjcO5ZMSP", "YsWrxI/DvMeUxI1mYWxzZcO8x5TEjcO5ZMSP");
            // Landscape only when orientationKey equals the decoded value; portrait otherwise.
            activity.setRequestedOrientation(!orientationKey.equals(decode("YsWrxI/DvMeUxI1mYWxzZcO8x5TEjcO5ZMSP"))
                    ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            host.customView.setVisibility(View.GONE);
            ((ViewGroup) activity.getWindow().getDecorView()).removeView(host.customView);
            // Clearing the field lets a later onShowCustomView attach a new view instead of
            // rejecting it.
            host.customView = null;
            // Tells WebView the fullscreen view is gone so playback can return inline.
            host.customViewCallback.onCustomViewHidden();
            host.webView.setVisibility(View.VISIBLE);
            if (context instanceof BrowserActivity) {
                ((BrowserActivity) context).applyFullscreen(AppConfig.restoreFullscreen);
            }
        }
        tag();
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Context context = host.context;
        try {
            MessageDialog dialog = new MessageDialog(context);
            dialog.title = context.getString(R.string.au);
            dialog.message = message;
            dialog.leftButtonText = context.getString(R.string.ak);
            // Codes 1 and 0 tell SimpleDialogListener which button completed the alert's JsResult.
            dialog.leftButtonListener = new SimpleDialogListener(result, 1);
            dialog.rightButtonText = context.getString(R.string.ai);
            dialog.rightButtonListener = new SimpleDialogListener(result, 0);
            dialog.show();
        } catch (Exception e) {
            // the dialog cannot be shown: release the page's script
            result.cancel();
        }
        // Returning true tells WebView that the app handles the dialog and will complete the
        // result.
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        MessageDialog dialog = new MessageDialog(host.context);
        Context context = host.context;
        dialog.title = context.getString(R.string.av);
        dialog.message = message;
        dialog.leftButtonText = context.getString(R.string.ak);
        // The confirm dialog uses codes 3 and 2, keeping it apart from the alert's 1 and 0.
        dialog.leftButtonListener = new SimpleDialogListener(result, 3);
        dialog.rightButtonText = context.getString(R.string.ai);
        dialog.rightButtonListener = new SimpleDialogListener(result, 2);
        dialog.show();
        return true;
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        ((Activity) host.context).runOnUiThread(new DispatchRunnable(this, 10, request));
        tag();
    }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
        int current = host.progress;
        // For example, if host.progress is 96 and the new value is 50, the bar animates from 96 to
        // 100.
        if (current >= 95 && progress >= 40) {
            host.animateProgress(current, 100, 100);
        }
        if (progress >= 40 && host.progressBar.getVisibility() == View.VISIBLE) {
            // The bar is hidden once progress reaches 40.
            host.progressBar.setVisibility(View.GONE);
        }
        if (progress >= 60 && host.webView.getVisibility() != View.VISIBLE) {
            // The WebView is shown once progress reaches 60.
            host.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(view, progress);
        tag();
    }

    @Override
    public final void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        tag();
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        BrowserActivity activity = host.host;
        // The activity may be absent, in which case the title is not shown.
        if (activity != null) {
            activity.showInAddressBar(title);
        }
        tag();
    }

    @Override
    public final void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        tag();
    }

    @Override
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // The event and both AppState flags are set on every call, even when video is disabled.
        EventDispatcher.getInstance().post(new AnalyticsEvent(332341));
        AppState.enabled = true;
        AppState.initialized = true;
        Context context = host.context;
        if (!AppConfig.videoDisabled && context instanceof BrowserActivity) {
            ((BrowserActivity) context).applyFullscreen(true);
        }
        if (AppConfig.videoDisabled) {
            // With video disabled, WebView is told at once that the view is hidden.
            callback.onCustomViewHidden();
        } else {
            host.webView.setVisibility(View.GONE);
            // While one custom view is attached, a new one is refused, and the method returns
            // before the popup step.
            if (host.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                tag();
                return;
            }
            // A View can have only one parent, so it is detached before addView.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            host.customView = view;
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).addView(host.customView, params);
            host.customViewCallback = callback;
        }
        // The menu popup is shown whether or not video is disabled. It is anchored to R.id.dm and
        // passed to a PopupAutoHider that is started.
        if (AppConfig.popupEnabled) {
            BrowserActivity activity = (BrowserActivity) context;
            PopupWindow popupWindow = activity.menuPopup;
            popupWindow.showAsDropDown(activity.findViewById(R.id.dm));
            new PopupAutoHider(popupWindow).start();
        }
        super.onShowCustomView(view, callback);
        tag();
    }

    @Override
    public final boolean onShowFileChooser(WebView webView,
                                           ValueCallback<Uri[]> filePathCallback,
                                           WebChromeClient.FileChooserParams fileChooserParams) {
        Context context = host.context;
        ((BrowserActivity) context).webUploadCallback = filePathCallback;
        ((BrowserActivity) context).showFileChooser();
        return true;
    }
}

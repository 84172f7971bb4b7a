/*
 * Handles the web view's chrome callbacks for a WebViewConfigurator2 owner: fullscreen video, file
 * choosers, load progress, page titles, JavaScript dialogs and permission prompts. Most handlers
 * read or write shared fields on the owner (customView, customViewCallback, videoProgressView,
 * progress, progressBar, webView). They also cast owner.context to Activity or BrowserActivity, so
 * that context must be such an activity or the cast throws ClassCastException. Hiding a custom
 * view depends on an earlier show: onHideCustomView returns early while owner.customView is null,
 * and otherwise calls the callback that onShowCustomView stored. Dialog buttons report back
 * through JsResultHandler2 or a decision object, each given a mode number.
 */
package app.webview;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import jp4k.rysk.wzuy.R;
import app.browser.AppState;
import jp4k.rysk.wzuy.BrowserActivity;
import jp4k.rysk.wzuy.StringDecoder;
import app.config.AppConfig;
import app.event.EventDispatcher;
import app.task.DispatchRunnable;
import app.ui.MessageDialog;
import app.webview2.AnalyticsEvent;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.net.URL;

public final class ChromeClientHandler extends WebChromeClient {

    public final WebViewConfigurator2 owner;

    public ChromeClientHandler(WebViewConfigurator2 owner) {
        this.owner = owner;
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        // The analytics event is posted and both AppState flags are set to true before the video
        // setting is checked, so this happens even when video is disabled.
        EventDispatcher.getInstance().post(new AnalyticsEvent(332341));

        AppState.enabled = true;
        AppState.initialized = true;

        // Fullscreen is applied only when video is allowed; the instanceof check leaves other
        // activities untouched.
        if (!AppConfig.videoDisabled && owner.context instanceof BrowserActivity) {
            ((BrowserActivity) owner.context).applyFullscreen(true);
        }

        if (AppConfig.videoDisabled) {

            // With video disabled, the player is told at once that its custom view is hidden, and
            // the web view stays visible.
            callback.onCustomViewHidden();

        } else {
            // The web view is hidden before the check below, so it is also GONE when an existing
            // custom view causes the new one to be declined.
            owner.webView.setVisibility(View.GONE);
            // Only one custom view is kept: a second one is declined through its own callback, and
            // the return skips the popup branch.
            if (owner.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                marker();
                return;
            }
            // A view can have only one parent, and adding a view that still has one throws
            // IllegalStateException, so it is detached first.
            if (view.getParent() != null) {

                ((ViewGroup) view.getParent()).removeView(view);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            owner.customView = view;
            // The decor view covers the whole window, so with MATCH_PARENT params the video fills
            // the screen.
            ViewGroup decorView = (ViewGroup) ((Activity) owner.context).getWindow().getDecorView();
            decorView.addView(owner.customView, params);
            // onHideCustomView calls this stored callback when the view is removed.
            owner.customViewCallback = callback;
        }
        // When enabled, the menu popup is anchored to the view with id R.id.dm, and a
        // PopupAutoHider is started on that popup.
        if (AppConfig.popupEnabled) {
            ((BrowserActivity) owner.context).menuPopup.showAsDropDown(((BrowserActivity) owner.context).findViewById(R.id.dm));
            new PopupAutoHider(((BrowserActivity) owner.context).menuPopup).start();
        }
        super.onShowCustomView(view, callback);
        marker();
    }

    @Override
    public void onHideCustomView() {

        // With video disabled, onShowCustomView never stored a view, so there is nothing to
        // remove.
        if (!AppConfig.videoDisabled) {
            if (owner.customView == null) {
                marker();
                return;
            }

            ((Activity) owner.context).setRequestedOrientation(!AppConfig.orientationKey.equals(decodeUrlText(""))
                    ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // The view is removed from the decor view, and the field is cleared so a later
            // onShowCustomView is accepted. The stored callback is then notified, and the web view
            // is shown again.
            owner.customView.setVisibility(View.GONE);

            ViewGroup decorView = (ViewGroup) ((Activity) owner.context).getWindow().getDecorView();
            decorView.removeView(owner.customView);
            owner.customView = null;
            owner.customViewCallback.onCustomViewHidden();
            owner.webView.setVisibility(View.VISIBLE);
            // Fullscreen is set to AppConfig.restoreFullscreen rather than simply turned off.
            if (owner.context instanceof BrowserActivity) {
                ((BrowserActivity) owner.context).applyFullscreen(AppConfig.restoreFullscreen);
            }
        }
        marker();
    }

    /**
     * The callback is stored on the activity, which then opens its chooser; this untyped callback
     * goes into valueCallback, separate from the Uri[] callback below.
     */
    @Override
    public void openFileChooser(ValueCallback valueCallback, String acceptType, String capture) {
        ((BrowserActivity) owner.context).valueCallback = valueCallback;
        ((BrowserActivity) owner.context).showFileChooser();
        marker();
    }

    /**
     * Returning true tells the web view that the app owns uploadMsg and will deliver the chosen
     * files through uploadCallback.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
        ((BrowserActivity) owner.context).uploadCallback = uploadMsg;
        ((BrowserActivity) owner.context).showFileChooser();
        return true;
    }

    @Override
    public View getVideoLoadingProgressView() {
        // The layout R.layout.ag is inflated only once and cached on the owner, so repeated calls
        // return the same view.
        if (owner.videoProgressView == null) {
            LayoutInflater inflater = LayoutInflater.from(owner.context);
            owner.videoProgressView = inflater.inflate(R.layout.ag, null);
        }
        marker();
        return owner.videoProgressView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

        // For example, with owner.progress at 97 and newProgress at 45, the bar animates from 97
        // to 100 over 100 ms. With owner.progress at 80, no animation starts.
        if (owner.progress >= 95 && newProgress >= 40) {
            owner.animateProgress(owner.progress, 100, 100);
        }

        // The bar is hidden once progress reaches 40, well before the page finishes loading.
        if (newProgress >= 40 && owner.progressBar.getVisibility() == View.VISIBLE) {
            owner.progressBar.setVisibility(View.GONE);
        }

        // At 60 or above, a web view hidden by any earlier step is made visible again.
        if (newProgress >= 60 && owner.webView.getVisibility() != View.VISIBLE) {
            owner.webView.setVisibility(View.VISIBLE);
        }

        super.onProgressChanged(view, newProgress);
        marker();
    }
    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        marker();
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // The title is shown only when a host is set.
        if (owner.host != null) {
            owner.host.showInAddressBar(title);
        }
        marker();

    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        marker();
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Returning true means the app shows the dialog itself. The right button resolves the
        // result with mode 1 and the left with mode 0. If building or showing the dialog throws,
        // the result is cancelled so the page's alert call does not stay pending.
        try {

            MessageDialog dialog = new MessageDialog(owner.context);
            dialog.title = owner.context.getString(R.string.au);
            dialog.message = message;
            dialog.rightButtonText = owner.context.getString(R.string.ak);
            dialog.rightButtonListener = new JsResultHandler2(result, 1);
            dialog.leftButtonText = owner.context.getString(R.string.ai);
            dialog.leftButtonListener = new JsResultHandler2(result, 0);
            dialog.show();
        } catch (Exception ignore) {
            result.cancel();
        }
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // Confirm dialogs use title R.string.av and modes 3 (right) and 2 (left), unlike the
        // alert's 1 and 0.
        MessageDialog dialog = new MessageDialog(owner.context);
        dialog.title = owner.context.getString(R.string.av);
        dialog.message = message;
        dialog.rightButtonText = owner.context.getString(R.string.ak);
        dialog.rightButtonListener = new JsResultHandler2(result, 3);
        dialog.leftButtonText = owner.context.getString(R.string.ai);
        dialog.leftButtonListener = new JsResultHandler2(result, 2);
        dialog.show();
        return true;
    }

    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        ((Activity) owner.context).runOnUiThread(new DispatchRunnable(this, 11, request));
        marker();
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissionsCallback callback) {
        String hostPrefix = StringDecoder.decode(decodeUrlText(""));

        try {
            // The message joins a prefix, the host of the web view's current URL and a suffix. A
            // null or unparseable URL makes new URL throw MalformedURLException, and the catch
            // then skips the dialog. The right button grants through GeolocationDecision with the
            // callback and origin; the left uses PermissionDecision mode 0.
            MessageDialog dialog = new MessageDialog(owner.context);
            dialog.title = owner.context.getString(R.string.au);
            dialog.message = hostPrefix + new URL(owner.webView.getUrl()).getHost() + StringDecoder.decode(decodeUrlText(""));
            dialog.rightButtonText = StringDecoder.decode(decodeUrlText(""));
            dialog.rightButtonListener = new GeolocationDecision(this, callback, origin);
            dialog.leftButtonText = StringDecoder.decode(decodeUrlText(""));
            dialog.leftButtonListener = new PermissionDecision(0, this);
            dialog.show();
        } catch (Exception ignored) {
        }

        // The superclass prompt is called whether or not the dialog was shown.
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        marker();
    }

    /**
     * Every call in this class discards the returned value.
     */
    public static String marker() {
        return "";
    }

    // Intentionally empty.
    public static void verify(String original, String produced) {
    }

    /**
     * Base64-decodes the input, splits the text and keeps element 1, then unescapes \' to a single
     * quote. If decoding throws or the split yields fewer than two elements, the catch returns the
     * input unchanged.
     */
    public static String decodeUrlText(final String encodedText) {
        final String body;
        try {
            byte[] data = Base64.decode(encodedText, Base64.DEFAULT);
            String text = new String(data);
            marker();
            verify("", "");
            body = text.split("")[1];
        } catch (Exception e) {
            marker();
            return encodedText;
        }
        final String quotesRestored;
        {
            marker();
            quotesRestored = body.replace("\\'", "'");
        }
        final String newlinesRestored;
        {
            marker();
            verify("", "");
            newlinesRestored = quotesRestored.replace("", "\n");
        }
        final String filtered;
        {
            marker();
            verify("", "");
            filtered = newlinesRestored.replace("", "");
        }

        marker();
        return filtered;
    }

}

/*
 * Builds the browser screen in onCreate: it finds the views, wires both engines with their own
 * progress bars, page clients and one shared download listener, and hides whichever engine
 * AppConfig.useX5 leaves out. It then starts two countdowns, a splash and a near-endless one. From
 * then on currentView picks the engine, since loadUrl, handleBackExit and updateNavButtons each
 * test it with instanceof BaseWebView. The file chooser answers whichever of three upload
 * callbacks a page left waiting and clears each one.
 */
package jp4k.rysk.wzuy;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.webapp.browser.widget.BaseWebView;

import app.config.AppConfig;
import app.task.ActionClickListener;
import app.task.UrlBarFocusListener;
import app.ui.BrowserWebClient;
import app.ui.BrowserWebViewClient;
import app.ui.CountdownRedirect;
import app.ui.DownloadStarter;
import app.ui.EnterKeyListener;
import app.ui.NavClickListener;
import app.webview.WebViewConfigurator;
import app.webview.WebViewConfigurator2;
import app.webview2.WebViewUtils;
import compat.CompatHelper;
import jp4k.rysk.wzuy.webview.ScrollWebView;
import jp4k.rysk.wzuy.webview.SwipeWebView;

/**
 * The browser screen: an address bar over the page of one of two engines (X5 or the platform
 * WebView, as AppConfig chooses), a splash overlay, an offline panel and a download bar.
 */
public class BrowserActivity extends Activity {
    // the permissions asked at start
    public static String[] startPermissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Request code that onActivityResult checks before touching the upload callbacks; results for
     * other codes are ignored here.
     */
    public static final int FILE_CHOOSER_REQUEST = 1;
    /**
     * Length of the splash countdown started in onCreate; the tests expect the home page once this
     * much time has passed.
     */
    public static final long SPLASH_MILLIS = 3000;

    // the NavClickListener index of each control, by position
    private static final int[] NAV_CONTROLS = {R.id.skip_button, R.id.close_bar_button, R.id.second_button,
            R.id.landscape_button, R.id.back_button, R.id.forward_button, R.id.portrait_button, R.id.reload_button,
            R.id.reload_url_button, R.id.exit_button, R.id.scan_button, R.id.notice_button, R.id.retry_button,
            R.id.overlay_page_button, R.id.help_button};

    public Activity activity;
    // message 0 hides the loading overlay
    public final Handler uiHandler = new Handler(Looper.getMainLooper(), message -> {
        if (message.what == 0) {
            this.loadingLayout.setVisibility(View.GONE);
        }
        // Returning true marks every message as handled, so messages other than 0 are consumed and
        // dropped instead of reaching handleMessage.
        return true;
    });
    public SwipeWebView x5WebView;
    public ScrollWebView systemWebView;
    /**
     * Separate overlay view; loadUrl and the navigation methods here never touch it.
     */
    public WebView webView;
    /**
     * The engine in use, set in onCreate from AppConfig.useX5; an instanceof BaseWebView test on
     * it means X5.
     */
    public ViewGroup currentView;
    public String currentUrl;
    public EditText urlInput;
    public TextView titleText;
    public View loadingLayout;
    public View errorLayout;
    public View bottomBar;
    public Button firstButton;
    public Button secondButton;
    public PopupWindow menuPopup;
    /**
     * Waiting upload callbacks, one per engine API: platform Uri[], X5 Uri[] and X5 single Uri;
     * onActivityResult answers each one and sets it to null.
     */
    public ValueCallback<Uri[]> webUploadCallback;
    public com.tencent.smtt.sdk.ValueCallback<Uri[]> uploadCallback;
    public com.tencent.smtt.sdk.ValueCallback<Uri> valueCallback;
    /**
     * Kept so that onDestroy can cancel it; the splash countdown ends by itself and keeps no
     * handle.
     */
    private CountDownTimer orientationFollower;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.browser);
        x5WebView = findViewById(R.id.x5_web_view);
        systemWebView = findViewById(R.id.system_web_view);
        webView = findViewById(R.id.overlay_web_view);
        urlInput = findViewById(R.id.url_input);
        titleText = findViewById(R.id.title_text);
        loadingLayout = findViewById(R.id.loading_layout);
        errorLayout = findViewById(R.id.error_layout);
        bottomBar = findViewById(R.id.bottom_bar);
        firstButton = findViewById(R.id.first_button);
        secondButton = findViewById(R.id.second_button);
        WebViewUtils.screenWidth = getResources().getDisplayMetrics().widthPixels;

        // Without an active network the offline panel shows at once, and setup continues anyway.
        if (CompatHelper.getActiveNetwork((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)) == null) {
            errorLayout.setVisibility(View.VISIBLE);
        }
        if (!AppConfig.hasPermissions(this, startPermissions)) {
            CompatHelper.requestPermissions(this, startPermissions);
        }

        ProgressBar bar = findViewById(R.id.progress_bar);
        ProgressBar bar2 = findViewById(R.id.progress_bar2);
        new WebViewConfigurator(this, systemWebView, bar, this);
        new WebViewConfigurator2(this, x5WebView, bar2, this);
        // Both engines are wired whichever one is shown, and one DownloadStarter serves both.
        systemWebView.setWebViewClient(new BrowserWebViewClient(0, this));
        x5WebView.setWebViewClient(new BrowserWebClient(0, this));
        DownloadStarter downloadStarter = new DownloadStarter(this);
        systemWebView.setDownloadListener(downloadStarter);
        x5WebView.setDownloadListener(downloadStarter);
        // bar belongs to the platform view and bar2 to X5, so each hidden engine has its own
        // progress bar hidden with it.
        currentView = AppConfig.useX5 ? x5WebView : systemWebView;
        (AppConfig.useX5 ? systemWebView : x5WebView).setVisibility(View.GONE);
        (AppConfig.useX5 ? bar : bar2).setVisibility(View.GONE);

        urlInput.setOnKeyListener(new EnterKeyListener(this));
        urlInput.setOnFocusChangeListener(new UrlBarFocusListener(this, 1));
        // Each listener receives its control's position in NAV_CONTROLS, so skip_button gets 0 and
        // help_button 14; reordering the array changes what the buttons do.
        for (int index = 0; index < NAV_CONTROLS.length; index++) {
            findViewById(NAV_CONTROLS[index]).setOnClickListener(new NavClickListener(this, index));
        }
        findViewById(R.id.copy_button).setOnClickListener(new ActionClickListener(this, urlInput));
        TextView hint = new TextView(this);
        hint.setText(R.string.fullscreen_hint);
        menuPopup = new PopupWindow(hint, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        new CountdownRedirect(this, SPLASH_MILLIS, 1000, 0).start();
        // Long.MAX_VALUE / 2 ms lets this run practically forever; halving keeps CountDownTimer's
        // end time, the current time plus this value, from overflowing a long.
        orientationFollower = new CountdownRedirect(this, Long.MAX_VALUE / 2, 1000, 1).start();
    }

    /** Loads the text that the scanner opens here. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getData() != null) {
            loadUrl(intent.getDataString());
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelled first so that the once-a-second ticks stop with the screen.
        orientationFollower.cancel();
        super.onDestroy();
    }

    /** Loads the address in the engine in use; text without a scheme, or a host with a port, gets http://. */
    public void loadUrl(String url) {
        if (Uri.parse(url).getScheme() == null || url.matches("(localhost|[^/:]+\\.[^/:]+):\\d+([/?#].*)?")) {
            url = "http://" + url;
        }
        currentUrl = url;
        if (currentView instanceof BaseWebView) {
            x5WebView.loadUrl(url);
        } else {
            systemWebView.loadUrl(url);
        }
    }

    public void loadHomePage() {
        loadUrl(AppConfig.homeUrl);
    }

    /** Goes back in the page, or leaves when there is nothing to go back to. */
    public void handleBackExit() {
        boolean x5 = currentView instanceof BaseWebView;
        // With no history to go back through, the screen finishes instead.
        if (!(x5 ? x5WebView.canGoBack() : systemWebView.canGoBack())) {
            finish();
        } else if (x5) {
            x5WebView.goBack();
        } else {
            systemWebView.goBack();
        }
    }

    public void updateNavButtons() {
        boolean x5 = currentView instanceof BaseWebView;
        findViewById(R.id.back_button).setEnabled(x5 ? x5WebView.canGoBack() : systemWebView.canGoBack());
        findViewById(R.id.forward_button).setEnabled(x5 ? x5WebView.canGoForward() : systemWebView.canGoForward());
    }

    /** Shows the text in the address bar unless the user is typing there. */
    public void showInAddressBar(String text) {
        // Skipped while the bar has focus, so page updates never overwrite what the user is
        // typing.
        if (!urlInput.hasFocus()) {
            urlInput.setText(text);
        }
    }

    public void applyFullscreen(boolean fullscreen) {
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Lets the user pick a file for the page's waiting upload callback. */
    public void showFileChooser() {
        // Accepts any MIME type but only openable content; a null title gives the system chooser
        // its default.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        startActivityForResult(Intent.createChooser(intent, null), FILE_CHOOSER_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of other requests leave all three upload callbacks waiting.
        if (requestCode != FILE_CHOOSER_REQUEST) {
            return;
        }
        // A cancelled or empty result answers with null, so the page's pending chooser is still
        // released.
        Uri picked = resultCode == RESULT_OK && data != null ? data.getData() : null;
        Uri[] files = picked == null ? null : new Uri[]{picked};
        if (webUploadCallback != null) {
            webUploadCallback.onReceiveValue(files);
            // Set to null after answering, so a later result cannot answer the same callback
            // twice.
            webUploadCallback = null;
        }
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(files);
            uploadCallback = null;
        }
        if (valueCallback != null) {
            // The single-file X5 callback gets the bare Uri instead of an array.
            valueCallback.onReceiveValue(picked);
            valueCallback = null;
        }
    }

    public boolean checkStoragePermission() {
        return AppConfig.hasPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    public static boolean isAllowedUrl(BrowserActivity activity, String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    /** Hands a link of another scheme to the app that takes it; says so when none does. */
    public static void openExternalUrl(BrowserActivity activity, String url) {
        if (!openWithBrowserApp(activity, url)) {
            WebViewUtils.showMessage(activity, activity.getString(R.string.no_app));
        }
    }

    public static boolean openWithBrowserApp(Activity activity, String url) {
        try {
            // With no app for the URI this throws ActivityNotFoundException, which becomes false
            // so that openExternalUrl shows its toast.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}

/*
 * Drives the browser's two web chrome clients, the platform one and the X5 one, through page
 * dialogs, permission and geolocation prompts, fullscreen video, the video loading view and file
 * choosers. Each test resets the static settings, builds a fresh activity and calls a client
 * method as the engine would. It then acts on the dialog that was shown or the intent that was
 * started, and checks what was handed back. The page-side callbacks append to the shared answers
 * list, so the order of entries records the order in which the clients answered.
 */
package jp4k.rysk.wzuy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.browser.AppState;
import app.config.AppConfig;
import app.event.EventDispatcher;
import app.webview2.AnalyticsEvent;

@RunWith(RobolectricTestRunner.class)
public class PageDialogsTest {
    /**
     * Filled by the fake results and callbacks; the tests compare both its contents and its order.
     */
    private final List<String> answers = new ArrayList<>();
    private BrowserActivity browser;

    @Before
    public void setUp() {
        Screens.resetSettings();
        browser = Screens.browser().get();
    }

    private WebChromeClient chrome() {
        return shadowOf(browser.systemWebView).getWebChromeClient();
    }

    private com.tencent.smtt.sdk.WebChromeClient x5Chrome() {
        return browser.x5WebView.getWebChromeClient();
    }

    private JsResult platformResult() {
        // The receiver runs when the result completes and records whether it was confirmed or
        // cancelled.
        return new JsResult(result -> answers.add(result.getResult() ? "confirm" : "cancel"));
    }

    private com.tencent.smtt.export.external.interfaces.JsResult x5Result() {
        // The X5 result is an interface, so its confirm and cancel calls are captured directly.
        return new com.tencent.smtt.export.external.interfaces.JsResult() {
            @Override
            public void cancel() {
                answers.add("cancel");
            }

            @Override
            public void confirm() {
                answers.add("confirm");
            }
        };
    }

    private static AlertDialog click(int button) {
        // Acts on the newest dialog, runs the looper so posted work completes, and requires the
        // click to have dismissed the dialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        return dialog;
    }

    @Test
    public void alertAndConfirmButtonsAnswerThePage() {
        JsResult alertResult = platformResult();
        // Returning true tells the engine that the client shows its own dialog.
        assertTrue(chrome().onJsAlert(browser.systemWebView, "u", "Hello", alertResult));
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Alert", shadowOf(alert).getTitle().toString());
        assertEquals("Hello", shadowOf(alert).getMessage().toString());
        // The alert's dismiss button is the negative one, and it carries the app's own label.
        assertEquals(browser.getString(R.string.ak), alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        click(AlertDialog.BUTTON_NEGATIVE);
        JsResult confirmResult = platformResult();
        chrome().onJsConfirm(browser.systemWebView, "u", "Sure?", confirmResult);
        click(AlertDialog.BUTTON_POSITIVE);
        // The platform alert's click adds nothing to answers, so the single entry comes from the
        // confirm dialog.
        assertEquals(List.of("confirm"), answers);
        assertFalse(shadowOf(alertResult).wasCancelled());
        assertTrue(shadowOf(confirmResult).wasCancelled());
        // On the X5 side, the alert's dismiss reports cancel and the confirm's positive button
        // reports confirm, which gives the three entries checked below.
        x5Chrome().onJsAlert(browser.x5WebView, "u", "Hi", x5Result());
        click(AlertDialog.BUTTON_NEGATIVE);
        x5Chrome().onJsConfirm(browser.x5WebView, "u", "Ok?", x5Result());
        assertEquals("Confirm", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("confirm", "cancel", "confirm"), answers);
    }

    @Test
    public void pagePermissionRequestsAreGrantedAsTheHiddenNamesMatchNoPermission() {
        String[] asked = {PermissionRequest.RESOURCE_VIDEO_CAPTURE};
        PermissionRequest request = new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse("https://a.org"); }
            @Override public String[] getResources() { return asked; }
            // Records the first granted resource, so the assertion shows exactly what was granted.
            @Override public void grant(String[] resources) { answers.add("grant " + resources[0]); }
            @Override public void deny() { answers.add("deny"); }
        };
        chrome().onPermissionRequest(request);
        x5Chrome().onPermissionRequest(new com.tencent.smtt.export.external.interfaces.PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse("https://a.org"); }
            @Override public String[] getResources() { return asked; }
            @Override public void grant(String[] resources) { answers.add("x5 grant " + resources[0]); }
            @Override public void deny() { answers.add("x5 deny"); }
        });
        // Grants may be posted to the main thread, so the looper runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("grant " + asked[0], "x5 grant " + asked[0]), answers);
    }

    @Test
    public void x5GeolocationPromptGrantsOrDeclines() {
        // Loading a page first gives the dialog its context, and the dialog's message must name
        // the requesting host.
        browser.x5WebView.loadUrl("https://maps.example.com/here");
        x5Chrome().onGeolocationPermissionsShowPrompt("https://maps.example.com",
                (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("maps.example.com"));
        // the engine's own prompt handling, called after the dialog, grants at once
        assertEquals(List.of("https://maps.example.com true true"), answers);
        // The positive button allows without retaining, so the second entry carries true and then
        // false.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("https://maps.example.com true false", answers.get(1));
        x5Chrome().onGeolocationPermissionsShowPrompt("https://other.org", (origin, allow, retain) -> answers.add("other"));
        click(AlertDialog.BUTTON_NEGATIVE);
        // Declining the second origin leaves exactly three entries: one for it on top of the two
        // from the first origin.
        assertEquals(3, answers.size());
    }

    @Test
    public void fullscreenVideoCoversThePageAndLeavesIt() throws InterruptedException {
        // With popups on, entering fullscreen also shows the menu popup.
        AppConfig.popupEnabled = true;
        ViewGroup decor = (ViewGroup) browser.getWindow().getDecorView();
        View video = new View(browser);
        // The video goes into the window's decor view over the page, and the web view is hidden.
        chrome().onShowCustomView(video, () -> answers.add("hidden"));
        assertSame(decor, video.getParent());
        assertEquals(View.GONE, browser.systemWebView.getVisibility());
        assertTrue(fullscreen());
        assertTrue(AppState.enabled);
        // The last event dispatched must be the analytics event with this id.
        assertEquals(332341, ((AnalyticsEvent) last(EventDispatcher.getInstance().posted)).id);
        assertTrue(browser.menuPopup.isShowing());
        // A second video shown while one is already up is refused: its callback runs at once and
        // the first video stays.
        chrome().onShowCustomView(new View(browser), () -> answers.add("second hidden"));
        assertEquals(List.of("second hidden"), answers);
        // The popup closes on its own later, and await runs the looper until it does.
        Screens.await(() -> !browser.menuPopup.isShowing());
        assertFalse(browser.menuPopup.isShowing());

        // Leaving fullscreen detaches the first video, shows the page again, clears the fullscreen
        // flag, calls the first callback and requests portrait orientation.
        chrome().onHideCustomView();
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, browser.systemWebView.getVisibility());
        assertFalse(fullscreen());
        assertEquals(List.of("second hidden", "hidden"), answers);
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, browser.getRequestedOrientation());
    }

    @Test
    public void x5FullscreenVideoCoversThePageAndLeavesIt() {
        View video = new View(browser);
        IX5WebChromeClient.CustomViewCallback callback = () -> answers.add("hidden");
        // The X5 client follows the same path with its own callback type.
        x5Chrome().onShowCustomView(video, callback);
        assertSame(browser.getWindow().getDecorView(), video.getParent());
        assertTrue(fullscreen());
        x5Chrome().onHideCustomView();
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, browser.x5WebView.getVisibility());
        assertEquals(List.of("hidden"), answers);
    }

    @Test
    public void disabledVideoIsRefused() {
        // With video disabled, each client calls its callback straight away and never attaches the
        // view.
        AppConfig.videoDisabled = true;
        View video = new View(browser);
        chrome().onShowCustomView(video, () -> answers.add("hidden"));
        x5Chrome().onShowCustomView(video, () -> answers.add("x5 hidden"));
        assertNull(video.getParent());
        assertEquals(List.of("hidden", "x5 hidden"), answers);
    }

    @Test
    public void videoLoadingViewIsInflatedOnce() {
        View progress = chrome().getVideoLoadingProgressView();
        assertTrue(progress instanceof ProgressBar);
        // A second call returns the same instance, so the view is built once and then kept.
        assertSame(progress, chrome().getVideoLoadingProgressView());
        assertTrue(x5Chrome().getVideoLoadingProgressView() instanceof ProgressBar);
    }

    @Test
    public void fileUploadHandsThePickedFileOrNullToThePage() {
        List<Object> received = new ArrayList<>();
        // Returning true means the client takes the callback and starts a chooser.
        assertTrue(chrome().onShowFileChooser(browser.systemWebView, received::add, null));
        Uri file = Uri.parse("content://files/1");
        pick(new Intent().setData(file), Activity.RESULT_OK);
        // The platform callback receives an array that holds the picked URI.
        assertArrayEquals(new Uri[]{file}, (Uri[]) received.get(0));
        x5Chrome().onShowFileChooser(browser.x5WebView, received::add, null);
        // A cancelled pick reaches the X5 page as null.
        pick(null, Activity.RESULT_CANCELED);
        // The older single-file entry point hands over a bare URI instead of an array.
        x5Chrome().openFileChooser(received::add, "image/*", "");
        pick(new Intent().setData(file), Activity.RESULT_OK);
        assertEquals(3, received.size());
        assertNull(received.get(1));
        assertEquals(file, received.get(2));
    }

    private void pick(Intent data, int resultCode) {
        // Takes the intent that was started for a result, checks that it is a chooser, and feeds
        // the given result back as a picker would.
        Intent chooser = shadowOf(browser).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(browser).receiveResult(chooser, resultCode, data);
    }

    private boolean fullscreen() {
        // True when the window's FLAG_FULLSCREEN bit is set.
        return (browser.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    private static Object last(List<Object> list) {
        // Returns the last element, and throws on an empty list.
        return list.get(list.size() - 1);
    }
}

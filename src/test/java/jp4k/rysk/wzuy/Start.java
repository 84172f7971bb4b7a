/*
 * Runs the real activity setup and advances the main looper by the splash time so that delayed
 * work has run. It then prints which engine is in front, the URL that engine loaded and a flat
 * list of the visible text controls. The X5 engine is reported when the current view is a
 * BaseWebView, otherwise the platform engine, and the URL is read from the matching view.
 */
package jp4k.rysk.wzuy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.webapp.browser.widget.BaseWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start: builds the browser screen from the manifest and its layout, as Android would, lets
 * the splash count down, and prints what the screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BrowserActivity.SPLASH_MILLIS));
        System.out.println("engine:  " + (browser.currentView instanceof BaseWebView ? "X5 WebView" : "platform WebView"));
        System.out.println("loaded:  " + (browser.currentView instanceof BaseWebView
                ? browser.x5WebView.getUrl() : shadowOf(browser.systemWebView).getLastLoadedUrl()));
        System.out.println("controls:");
        print(browser.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // An invisible view hides its whole subtree, so the walk stops here.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextView subclasses, so they print here too, marked when disabled.
        if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\""
                    + (view.isEnabled() ? "" : " (disabled)"));
        }
        // A WebView is a ViewGroup, but its inner views are skipped; the indent never grows, so
        // the printed list stays flat.
        if (view instanceof ViewGroup && !(view instanceof android.webkit.WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}

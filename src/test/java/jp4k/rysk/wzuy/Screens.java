package jp4k.rysk.wzuy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.browser.AppState;
import app.config.AppConfig;
import app.settings.ZoomSettings;

/** Test helper: puts the app's static settings back to their defaults and starts the browser screen. */
public final class Screens {
    private Screens() {
    }

    static void resetSettings() {
        AppConfig.useX5 = false;
        AppConfig.allowedDomains = "";
        AppConfig.pageFinishScript = "";
        AppConfig.videoDisabled = false;
        AppConfig.popupEnabled = false;
        AppConfig.restoreFullscreen = false;
        AppConfig.prefs = null;
        ZoomSettings.textZoom = 100;
        AppState.enabled = false;
    }

    static ActivityController<BrowserActivity> browser() {
        return Robolectric.buildActivity(BrowserActivity.class).setup();
    }

    /** Lets the main thread run for the given time. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main thread until the condition holds, for work that other threads post there. */
    public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

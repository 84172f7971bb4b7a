package app.settings;

import jp4k.rysk.wzuy.BrowserActivity;

/**
 * The page text zoom and the status bar colour taken from the page.
 */
public final class ZoomSettings {
    public static int textZoom = 100;

    private ZoomSettings() {
    }

    public static void applyThemeColor(BrowserActivity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }
}

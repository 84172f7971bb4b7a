package app.browser;

import android.app.Application;

/**
 * The application: keeps the instance that the web settings read and the orientation flags that
 * the pages and the fullscreen video set.
 */
public class AppState extends Application {
    public static AppState instance;
    // true: portrait, false: landscape (read by CountdownRedirect 1)
    public static boolean enabled;
    public static boolean initialized;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        app.download.AppLogger.instance = new app.download.AppState();
    }
}

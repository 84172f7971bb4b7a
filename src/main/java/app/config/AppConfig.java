package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The browser's settings, as plain static fields with their defaults.
 */
public final class AppConfig {
    // the page the browser opens at start and on the offline panel's button
    public static String homeUrl = "file:///android_asset/index.html";
    // true: the X5 engine shows the pages, false: the platform WebView
    public static boolean useX5 = false;
    public static String pageFinishScript = "";
    public static boolean defaultScriptDisabled = false;
    public static boolean appendExtraScript = false;
    // comma-separated domains (platform engine) or keywords (X5 engine) that stay in the app
    public static String allowedDomains = "";
    public static boolean videoDisabled = false;
    public static boolean popupEnabled = false;
    public static String orientationKey = "";
    public static boolean restoreFullscreen = false;
    public static boolean useCache = true;
    public static String colorSampleMode = "";
    public static String userAgent = "";
    public static SharedPreferences prefs;

    private AppConfig() {
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void saveDataUrl(String base64, String path) throws IOException {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(bytes);
        }
    }
}

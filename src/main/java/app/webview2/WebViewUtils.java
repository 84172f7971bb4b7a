package app.webview2;

import android.content.Context;
import android.widget.Toast;

public final class WebViewUtils {
    // the display width in pixels, set by BrowserActivity
    public static int screenWidth;

    private WebViewUtils() {
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}

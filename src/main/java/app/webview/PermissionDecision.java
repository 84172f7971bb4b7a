package app.webview;

import android.view.View;

/**
 * The decline button of the X5 geolocation prompt: nothing is granted, the dialog closes.
 */
public final class PermissionDecision implements View.OnClickListener {
    public final int mode;
    public final ChromeClientHandler handler;

    public PermissionDecision(int mode, ChromeClientHandler handler) {
        this.mode = mode;
        this.handler = handler;
    }

    @Override
    public void onClick(View view) {
    }
}

/*
 * Waits DELAY_MILLIS on its own thread, then posts the popup's dismiss to the main looper, since
 * window changes must run on the UI thread.
 */
package app.webview;

import android.os.Handler;
import android.os.Looper;
import android.widget.PopupWindow;

/**
 * Dismisses the popup on the UI thread after a short wait.
 */
public final class PopupAutoHider extends Thread {
    public static final long DELAY_MILLIS = 2000;
    public final PopupWindow popup;

    public PopupAutoHider(PopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(DELAY_MILLIS);
        } catch (InterruptedException e) {
            // An interrupt during the wait cancels the hide.
            return;
        }
        new Handler(Looper.getMainLooper()).post(popup::dismiss);
    }
}

/*
 * Runs posted work chosen by kind. For 10 and 11 it walks from the DispatchRunnable owner to its
 * target to reach the browser, then shows the no-app message. Otherwise it decodes the
 * CameraActivity's image file on the calling thread, and only after that moves to the UI thread
 * for the dialog and the result.
 */
package androidx.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.task.DispatchRunnable;
import app.ui.DownloadStarter;
import app.webview2.WebViewUtils;
import dialog.LinkCallback;
import jp4k.rysk.wzuy.BrowserActivity;
import jp4k.rysk.wzuy.R;
import jp4k.rysk.wzuy.camera.activity.CameraActivity;

/**
 * Work posted by DispatchRunnable and CameraActivity: 10 and 11 say that no app could open the
 * link, 12 decodes the image picked in the scanner.
 */
public final class PostedTask implements Runnable {
    public final int kind;
    public final Object owner;

    public PostedTask(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (kind) {
            case 10:
                noApp(((LinkCallback) ((DispatchRunnable) owner).target).browser);
                return;
            case 11:
                noApp(((DownloadStarter) ((DispatchRunnable) owner).target).owner);
                return;
            // Every kind but 10 and 11 lands here, so owner must be a CameraActivity or the cast
            // throws.
            default:
                CameraActivity camera = (CameraActivity) owner;
                // A null path or an unreadable file leaves image null, which ends in the no-code
                // message.
                Bitmap image = camera.imagePath == null ? null : BitmapFactory.decodeFile(camera.imagePath);
                String text = image == null ? null : app.scan.CameraWorker.decode(image);
                camera.runOnUiThread(() -> {
                    camera.progressDialog.dismiss();
                    if (text == null) {
                        WebViewUtils.showMessage(camera, camera.getString(R.string.no_code));
                    } else {
                        app.scan.CaptureHandler.openText(camera, text);
                    }
                });
        }
    }

    private static void noApp(BrowserActivity browser) {
        WebViewUtils.showMessage(browser, browser.getString(R.string.no_app));
    }
}

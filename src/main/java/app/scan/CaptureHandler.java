/*
 * The constructor starts the decode thread and blocks until its handler exists, then starts the
 * preview and asks for the first frame and for autofocus. After that, each miss asks for one more
 * frame and each focus callback asks for the next focus, but only while state is PREVIEW. A found
 * code therefore stops both loops, and openText moves to the browser.
 */
package app.scan;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp4k.rysk.wzuy.R;
import hardware.CameraManager;
import jp4k.rysk.wzuy.BrowserActivity;
import jp4k.rysk.wzuy.camera.activity.CameraActivity;

/**
 * Runs the scan on the UI thread: starts the preview, sends frames to the decode thread and acts
 * on its answer (R.id.d6 found a code, R.id.d5 found none).
 */
public final class CaptureHandler extends Handler {
    public static final int PREVIEW = 1;
    public static final int SUCCESS = 2;
    public static final int DONE = 3;

    public final CameraActivity activity;
    public final CameraWorker worker;
    public int state;

    public CaptureHandler(CameraActivity activity, Object formats, Object characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        worker = new CameraWorker(this);
        worker.start();
        try {
            // Waiting keeps worker.handler from being null when the first frame is requested
            // below; an interrupt ends the wait early and the flag is set again.
            worker.readyLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        CameraManager.instance.startPreview();
        state = PREVIEW;
        CameraManager.instance.requestPreviewFrame(worker.handler, R.id.decode);
        CameraManager.instance.requestAutoFocus(this, R.id.auto_focus);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.d6) {
            state = SUCCESS;
            openText(activity, (String) message.obj);
        } else if (message.what == R.id.d5) {
            if (state == PREVIEW) {
                CameraManager.instance.requestPreviewFrame(worker.handler, R.id.decode);
            }
        } else if (message.what == R.id.auto_focus && state == PREVIEW) {
            CameraManager.instance.requestAutoFocus(this, R.id.auto_focus);
        }
    }

    /** Opens the decoded text in the browser screen and closes the scanner. */
    public static void openText(CameraActivity activity, String text) {
        // The text goes in unchanged as the intent data; CLEAR_TOP with SINGLE_TOP brings back an
        // existing browser screen in the task instead of stacking a new one.
        Intent intent = new Intent(activity, BrowserActivity.class).setData(Uri.parse(text))
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}

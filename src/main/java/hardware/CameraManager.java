/*
 * Keeps the Camera in a static field, so every CameraManager shares one device handle. Calls must
 * come in order: openCamera attaches the preview surface, startPreview starts the preview once and
 * sets previewing, and only then do requestPreviewFrame and requestAutoFocus arm their callbacks
 * with the handler and message id to report to. Before that point both return silently.
 */
package hardware;

import android.app.Application;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The application's one camera: opens it on a surface, runs the preview and asks for frames and
 * focus runs.
 */
public final class CameraManager {
    public static CameraManager instance;
    public static Camera camera;

    public final Application application;
    public boolean previewing;
    public boolean oneShotPreview = true;
    public final PreviewCallback previewCallback = new PreviewCallback();
    public final AutoFocusCallback autoFocusCallback = new AutoFocusCallback();

    public CameraManager(Application application) {
        this.application = application;
    }

    public void openCamera(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            // Camera.open returns null on a device with no back-facing camera, and that case
            // becomes an IOException.
            if (camera == null) {
                throw new IOException("no camera");
            }
        }
        camera.setPreviewDisplay(holder);
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void requestPreviewFrame(Handler handler, int messageId) {
        if (camera != null && previewing) {
            previewCallback.handler = handler;
            previewCallback.messageId = messageId;
            // One-shot mode delivers a single frame per request; repeating mode sends every frame,
            // but PreviewCallback forwards only the first frame after each arm.
            if (oneShotPreview) {
                camera.setOneShotPreviewCallback(previewCallback);
            } else {
                camera.setPreviewCallback(previewCallback);
            }
        }
    }

    public void requestAutoFocus(Handler handler, int messageId) {
        if (camera != null && previewing) {
            autoFocusCallback.handler = handler;
            autoFocusCallback.messageId = messageId;
            camera.autoFocus(autoFocusCallback);
        }
    }
}

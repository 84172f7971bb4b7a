package hardware;

import android.hardware.Camera;
import android.os.Handler;

/** Hands the next preview frame (data, width, height) to handler as message messageId, once. */
public final class PreviewCallback implements Camera.PreviewCallback {
    public Handler handler;
    public int messageId;

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Handler target = handler;
        if (target != null) {
            handler = null;
            Camera.Size size = camera.getParameters().getPreviewSize();
            target.obtainMessage(messageId, size.width, size.height, data).sendToTarget();
        }
    }
}

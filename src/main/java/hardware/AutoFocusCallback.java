package hardware;

import android.hardware.Camera;
import android.os.Handler;

/** Tells handler, with message messageId, when to focus again after a focus run. */
public final class AutoFocusCallback implements Camera.AutoFocusCallback {
    public static final long INTERVAL_MILLIS = 1500;
    public Handler handler;
    public int messageId;

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        Handler target = handler;
        if (target != null) {
            handler = null;
            target.sendEmptyMessageDelayed(messageId, INTERVAL_MILLIS);
        }
    }
}

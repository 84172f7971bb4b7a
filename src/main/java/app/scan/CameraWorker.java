/*
 * Runs a Looper on its own thread so that frames are decoded off the UI thread. The capture
 * handler waits on readyLatch, then gives handler to the camera for each preview frame, and each
 * frame yields one reply to owner. The static Bitmap decode is also called from outside this
 * thread for picked images.
 */
package app.scan;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.concurrent.CountDownLatch;

import jp4k.rysk.wzuy.R;

/**
 * The scanner's decode thread: decodes the preview frames that it is sent and tells the capture
 * handler whether a code was found; R.id.dp quits it.
 */
public final class CameraWorker extends Thread {
    public final CaptureHandler owner;
    public final CountDownLatch readyLatch = new CountDownLatch(1);
    public Handler handler;

    public CameraWorker(CaptureHandler owner) {
        super("decode");
        this.owner = owner;
    }

    @Override
    public void run() {
        Looper.prepare();
        // handler is assigned before the latch opens, so a thread returning from readyLatch.await
        // sees it non-null.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == R.id.dp) {
                    Looper.myLooper().quit();
                } else if (message.what == R.id.decode) {
                    byte[] frame = (byte[]) message.obj;
                    // arg1 and arg2 carry width and height; the crop covers the whole frame from
                    // 0,0, and false keeps it unmirrored.
                    String text = decode(new PlanarYUVLuminanceSource(frame, message.arg1, message.arg2,
                            0, 0, message.arg1, message.arg2, false));
                    if (text == null) {
                        owner.sendEmptyMessage(R.id.d5);
                    } else {
                        owner.obtainMessage(R.id.d6, text).sendToTarget();
                    }
                }
            }
        };
        readyLatch.countDown();
        Looper.loop();
    }

    /** The text of the code in the image, or null when there is none. */
    public static String decode(Bitmap image) {
        // One int per pixel: a 640 by 480 image needs 307,200 entries, read row by row with the
        // stride equal to the width.
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return decode(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels));
    }

    private static String decode(LuminanceSource source) {
        // With no hints MultiFormatReader tries each format it supports; any miss arrives as a
        // ReaderException and becomes null.
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}

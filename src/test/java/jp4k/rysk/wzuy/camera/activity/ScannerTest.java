/*
 * Robolectric tests for the camera scanner activity: a QR code shown in a live preview frame or in
 * an image picked through a documents URI must open its text in the browser screen, and the tests
 * also cover the flash and close buttons, shutdown on pause, and decoding a blank bitmap. Each
 * code is drawn with ZXing's QRCodeWriter, either into NV21 preview bytes or into a PNG file that
 * tearDown deletes. Results arrive asynchronously, so tests poll with Screens.await before
 * asserting.
 */
package jp4k.rysk.wzuy.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import jp4k.rysk.wzuy.R;
import app.scan.CameraWorker;
import hardware.CameraManager;
import jp4k.rysk.wzuy.BrowserActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScannerTest {
    /**
     * Text encoded in every code; the browser check expects its WebView to load exactly this
     * string.
     */
    private static final String TEXT = "https://example.com/scanned";
    private ActivityController<CameraActivity> controller;
    private CameraActivity scanner;
    private File image;

    @Before
    public void setUp() {
        // These static fields outlive a single test in the same JVM, so they are cleared before
        // each activity is built to keep a camera from an earlier test out of this one.
        CameraManager.instance = null;
        CameraManager.camera = null;
        controller = Robolectric.buildActivity(CameraActivity.class).create();
        scanner = controller.get();
    }

    @After
    public void tearDown() {
        if (image != null) {
            image.delete();
        }
    }

    private static BitMatrix code(int size) throws Exception {
        return new QRCodeWriter().encode(TEXT, BarcodeFormat.QR_CODE, size, size);
    }

    /** A preview frame in NV21, white, with the code in its luminance plane when asked. */
    private static byte[] frame(Camera camera, boolean withCode) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds width*height luminance bytes plus half as many chroma bytes, e.g. 640x480
        // gives 307200 + 153600 = 460800; filling with 255 makes the luminance plane white.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(data, (byte) 255);
        if (withCode) {
            // The code's side is the shorter frame side minus 20, drawn from offset 10 on both
            // axes, so at least 10 white pixels surround it; each dark module is written into the
            // luminance plane only, at row (y + 10) times width plus column (x + 10).
            BitMatrix matrix = code(Math.min(size.width, size.height) - 20);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    if (matrix.get(x, y)) {
                        data[(y + 10) * size.width + x + 10] = 0;
                    }
                }
            }
        }
        return data;
    }

    private void startScanning() {
        // The camera is opened and preview started by handing the SurfaceView's holder straight to
        // surfaceCreated, as the preview test's isPreviewing check shows.
        scanner.surfaceCreated(((SurfaceView) scanner.findViewById(R.id.dx)).getHolder());
    }

    /** Checks that the scanner opened the code's text in the browser screen, which loads it. */
    private void assertOpenedInTheBrowser() throws Exception {
        // A one-element array lets the lambda store the intent it polls for.
        Intent[] opened = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the same intent is kept here
        // rather than fetched again.
        jp4k.rysk.wzuy.Screens.await(() -> (opened[0] = shadowOf(scanner).getNextStartedActivity()) != null);
        assertEquals(BrowserActivity.class.getName(), opened[0].getComponent().getClassName());
        assertTrue(scanner.isFinishing());
        // A separate browser activity receives the intent through newIntent, and its WebView's
        // last loaded URL must equal TEXT.
        ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class).setup();
        browser.newIntent(opened[0]);
        assertEquals(TEXT, shadowOf(browser.get().systemWebView).getLastLoadedUrl());
    }

    @Test
    public void scanButtonOpensTheScanner() {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        browser.findViewById(R.id.scan_button).performClick();
        Intent started;
        // Started intents without a component are skipped until the first one that names an
        // activity.
        do {
            started = shadowOf(browser).getNextStartedActivity();
        } while (started.getComponent() == null);
        assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aPreviewFrameWithACodeOpensItsText() throws Exception {
        startScanning();
        Camera camera = CameraManager.camera;
        assertTrue(shadowOf(camera).isPreviewing());
        // A blank frame is delivered first, and the code frame only once the preview callback has
        // a handler.
        shadowOf(camera).invokePreviewCallback(frame(camera, false));
        jp4k.rysk.wzuy.Screens.await(() -> CameraManager.instance.previewCallback.handler != null);
        shadowOf(camera).invokePreviewCallback(frame(camera, true));
        assertOpenedInTheBrowser();
    }

    private void pick(boolean withCode) throws Exception {
        image = File.createTempFile("picked", ".png");
        // 300x300 white bitmap; the 260-pixel code at offset 20 leaves 20 white pixels on every
        // side (20 + 260 + 20 = 300).
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFFFFF);
        if (withCode) {
            BitMatrix matrix = code(260);
            for (int y = 0; y < 260; y++) {
                for (int x = 0; x < 260; x++) {
                    if (matrix.get(x, y)) {
                        bitmap.setPixel(x + 20, y + 20, 0xFF000000);
                    }
                }
            }
        }
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the device's media store: answers the path of the picked image, whatever column is asked
        MediaStore.path = image.getPath();
        // Registers MediaStore under the "media" authority, after its static path has been set.
        Robolectric.setupContentProvider(MediaStore.class, "media");
        // The document id is "image:7", and the provider returns a row only when the first
        // selection argument is "7".
        Uri document = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:7");
        // The progress dialog is still showing right after this call, so decoding has not
        // completed within it.
        scanner.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(document));
        assertTrue(scanner.progressDialog.isShowing());
    }

    /**
     * query returns a cursor with the requested columns and, for argument "7", one row holding
     * path; any other argument gives an empty cursor. The row has a single value, matching a query
     * for one column.
     */
    public static class MediaStore extends ContentProvider {
        static String path;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            if ("7".equals(args[0])) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aPickedImageWithACodeOpensItsText() throws Exception {
        pick(true);
        assertOpenedInTheBrowser();
        assertFalse(scanner.progressDialog.isShowing());
    }

    @Test
    public void aPickedImageWithoutACodeSaysSo() throws Exception {
        pick(false);
        // Waits for the toast, which appears only after decoding has run.
        jp4k.rysk.wzuy.Screens.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(scanner.getString(R.string.no_code), ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.progressDialog.isShowing());
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void flashButtonToggles() {
        // The first click turns flash on, the second turns it off and sets the mode to "off", and
        // the dt button finishes the activity.
        scanner.findViewById(R.id.du).performClick();
        assertTrue(scanner.flashOn);
        assertEquals("", CameraManager.camera.getParameters().getFlashMode());
        scanner.findViewById(R.id.du).performClick();
        assertFalse(scanner.flashOn);
        assertEquals("off", CameraManager.camera.getParameters().getFlashMode());
        scanner.findViewById(R.id.dt).performClick();
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void pauseShutsTheDecodeThreadAndCameraDown() throws Exception {
        startScanning();
        // Worker and camera are captured first, because pause clears previewHandler and
        // CameraManager.camera.
        CameraWorker worker = scanner.previewHandler.worker;
        Camera camera = CameraManager.camera;
        controller.start().pause();
        // Waits at most 2000 ms for the decode thread to end.
        worker.join(2000);
        assertFalse(worker.isAlive());
        assertNull(scanner.previewHandler);
        assertNull(CameraManager.camera);
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(CameraManager.instance.previewing);
    }

    @Test
    public void decodeFindsNoCodeInABlankImage() {
        // A new ARGB_8888 bitmap starts with every pixel zero, so it contains no code and decode
        // returns null.
        Bitmap blank = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        assertNull(CameraWorker.decode(blank));
    }
}

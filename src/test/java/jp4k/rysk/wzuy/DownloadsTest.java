/*
 * Exercises the browser's download paths against a local HTTP server that each test starts afresh.
 * Data URLs passed through the page bridge are written on a background worker and announced with a
 * toast and a dialog. Page downloads offered to the app run inside it with a progress bar and
 * start/stop buttons, and the leading bytes of a file choose its extension. setUp resets the
 * shared static settings, starts the server and builds the activity, and each test then reads
 * results from Robolectric's records of toasts, dialogs and intents. The release latch holds the
 * zip handler partway through its body so a test can see a transfer in progress, and tearDown
 * opens it so no handler thread is left waiting.
 */
package jp4k.rysk.wzuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.filetype.ExtensionResolver;
import app.webview2.EventBus;
import app.webview.JsBridge;
import app.webview.WebChromeHandler;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * Served as the zip body: 200,000 bytes, of which setUp sets only the first four while the
     * rest stay zero; the array is static, so every test shares it.
     */
    private static final byte[] BODY = new byte[200_000];
    /**
     * The /file.zip handler waits on this latch after its first 50,000 bytes; a test opens it to
     * let the rest through.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private BrowserActivity browser;
    /**
     * File that a test located through its toast, deleted in tearDown; it stays null when a test
     * saves nothing.
     */
    private File saved;

    @Before
    public void setUp() throws Exception {
        // The app keeps its settings in static fields, so a value left behind by an earlier test
        // would leak into this one.
        Screens.resetSettings();
        BODY[0] = 'P';
        BODY[1] = 'K';
        BODY[2] = 3;
        BODY[3] = 4;
        // Port 0 lets the system pick a free port, and url() reads back the port that was actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file.zip", exchange -> {
            // The declared length is the full 200,000 bytes although only 50,000 arrive before the
            // release, so the client sees a transfer that is not yet complete.
            exchange.sendResponseHeaders(200, BODY.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(BODY, 0, 50_000);
                out.flush();
                // Waits at most 5 seconds; if nothing releases the latch by then, the handler
                // sends the rest anyway.
                release.await(5, TimeUnit.SECONDS);
                out.write(BODY, 50_000, BODY.length - 50_000);
            } catch (InterruptedException | java.io.IOException e) {
                // the client stopped the transfer
            }
        });
        server.createContext("/missing", exchange -> {
            // A length of -1 tells HttpServer to send no body, so the client gets a bare 404.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        browser = Screens.browser().get();
        shadowOf(browser.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Opening the latch first lets any handler still waiting finish before stop(0) closes the
        // server without delay.
        release.countDown();
        server.stop(0);
        if (saved != null) {
            saved.delete();
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private JsBridge bridge() {
        // Builds a page bridge over the same host object that the platform web view's chrome
        // client uses, so bridge calls reach the live activity.
        return new JsBridge(((WebChromeHandler) shadowOf(browser.systemWebView).getWebChromeClient()).host);
    }

    private void offer(String url) {
        // Calls the platform web view's download listener as the engine would for a link, passing
        // an empty content disposition and the body's full length.
        shadowOf(browser.systemWebView).getDownloadListener().onDownloadStart(url, "agent", "", "application/zip", BODY.length);
    }

    @Test
    public void pageSavesADataUrlAndShowsTheSavedDialog() throws Exception {
        // Keeps the worker busy until it is counted down, so the save queued behind it cannot run
        // yet.
        CountDownLatch busy = new CountDownLatch(1);
        EventBus.getInstance().post(() -> {
            try {
                busy.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // the test has ended
            }
        });
        bridge().down("data:text/plain;base64,SGVsbG8=", "hello.txt");
        shadowOf(Looper.getMainLooper()).idle();
        // the UI thread is free while the worker is busy: nothing is written or told yet
        assertNull(ShadowToast.getTextOfLatestToast());
        // Releasing the worker lets the queued save run, and await pumps the main looper until the
        // save's toast appears.
        busy.countDown();
        Screens.await(() -> ShadowToast.getTextOfLatestToast() != null);
        String message = ShadowToast.getTextOfLatestToast();
        // Formatting the message with an empty argument gives the text before the path, so the
        // rest of the toast is the saved file's path.
        String prefix = browser.getString(R.string.ar, "");
        assertTrue(message, message.startsWith(prefix));
        saved = new File(message.substring(prefix.length()));
        assertEquals("Hello", new String(Files.readAllBytes(saved.toPath())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(browser.getString(R.string.b6), shadowOf(dialog).getTitle().toString());
        assertEquals("", shadowOf(browser).getBroadcastIntents().get(0).getAction());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(browser).getNextStartedActivity();
        // Other activities may have been started before the viewer, so earlier entries are skipped
        // until an ACTION_VIEW intent appears.
        while (!Intent.ACTION_VIEW.equals(open.getAction())) {
            open = shadowOf(browser).getNextStartedActivity();
        }
        assertEquals(saved.getAbsolutePath(), open.getData().getPath());
        // From here on, Robolectric resolves started intents and fails when none matches, so the
        // second click has to take the app's no-app path.
        shadowOf(browser.getApplication()).checkActivities(true);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(browser.getString(R.string.no_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badNamesAndUnknownTypesAreRefused() {
        bridge().down("data:text/plain;base64,SGVsbG8=", "../escape.txt");
        // Three refusals: a name that climbs out of its folder, an unknown MIME type with no name,
        // and a name with no extension.
        bridge().down("data:foo/unknown;base64,SGVsbG8=", "");
        bridge().down("data:text/plain;base64,SGVsbG8=", "noextension");
        shadowOf(Looper.getMainLooper()).idle();
        // Each refusal shows its own toast and opens no dialog, and the last toast's text is
        // empty.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertFalse(new File("../escape.txt").exists());
        assertTrue(ShadowAlertDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void extensionIsToldFromTheFirstBytes() throws Exception {
        // Each write replaces the whole temp file, so detectExtension only ever sees the newest
        // header.
        File file = File.createTempFile("head", null);
        try {
            Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10});
            assertEquals("png", ExtensionResolver.detectExtension(file));
            Files.write(file.toPath(), "%PDF-1.4".getBytes());
            assertEquals("pdf", ExtensionResolver.detectExtension(file));
            Files.write(file.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
            assertEquals("mp4", ExtensionResolver.detectExtension(file));
            Files.write(file.toPath(), "plain".getBytes());
            // Text that matches no known header falls back to the default extension.
            assertEquals(ExtensionResolver.DEFAULT_EXTENSION, ExtensionResolver.detectExtension(file));
        } finally {
            file.delete();
        }
    }

    @Test
    public void pageDownloadRunsInTheAppWithProgress() throws Exception {
        // Offering a download shows the bottom bar but starts nothing until the first button is
        // pressed.
        offer(url("/file.zip"));
        assertEquals(View.VISIBLE, browser.bottomBar.getVisibility());
        browser.firstButton.performClick();
        assertFalse(browser.firstButton.isEnabled());
        assertTrue(browser.secondButton.isEnabled());
        android.widget.ProgressBar progress = browser.findViewById(R.id.download_progress);
        Screens.await(() -> progress.getProgress() > 0);
        // The server still holds back 150,000 of the 200,000 bytes, so the bar cannot be full yet.
        assertTrue(progress.getProgress() < 100);
        release.countDown();
        String done = browser.getString(R.string.download_done, "");
        // String.valueOf turns a missing toast into the text null, so the check returns false
        // instead of throwing.
        Screens.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(done));
        saved = new File(ShadowToast.getTextOfLatestToast().substring(done.length()));
        assertEquals(BODY.length, saved.length());
        // Once the whole body has arrived, the bar is full and both buttons return to their idle
        // states.
        assertEquals(100, progress.getProgress());
        assertTrue(browser.firstButton.isEnabled());
        assertFalse(browser.secondButton.isEnabled());
    }

    @Test
    public void failedDownloadRestoresTheButtonsWithAMessage() throws Exception {
        offer(url("/missing"));
        browser.firstButton.performClick();
        // The 404 ends the download, and await polls until the start button is enabled again.
        Screens.await(() -> browser.firstButton.isEnabled());
        assertEquals(browser.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(browser.secondButton.isEnabled());
    }

    @Test
    public void stopAndCloseEndTheTransfer() throws Exception {
        offer(url("/file.zip"));
        browser.firstButton.performClick();
        android.widget.ProgressBar progress = browser.findViewById(R.id.download_progress);
        Screens.await(() -> progress.getProgress() > 0);
        // Stopping restores the buttons at once, before the transfer thread has ended.
        browser.secondButton.performClick();
        assertTrue(browser.firstButton.isEnabled());
        assertFalse(browser.secondButton.isEnabled());
        release.countDown();
        // After the release, 300 ms gives a transfer that kept running time to finish and post a
        // toast; none may appear.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        browser.findViewById(R.id.close_bar_button).performClick();
        assertEquals(View.GONE, browser.bottomBar.getVisibility());
    }

    @Test
    public void openWithHandsTheDownloadToAnotherAppOrSaysNoneTakesIt() {
        offer(url("/file.zip"));
        // Open with hands the offered URL to an external activity instead of downloading it.
        browser.findViewById(R.id.open_with_button).performClick();
        Intent opened = shadowOf(browser).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(url("/file.zip"), opened.getDataString());
        // With intent resolution on, nothing matches the URL, so the second press ends in the
        // no-app toast.
        shadowOf(browser.getApplication()).checkActivities(true);
        browser.findViewById(R.id.open_with_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(browser.getString(R.string.no_app), ShadowToast.getTextOfLatestToast());
    }
}

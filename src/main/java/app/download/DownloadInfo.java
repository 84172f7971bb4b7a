/*
 * start registers the transfer in the engine's running set and runs transfer on a worker thread.
 * transfer copies the body unless a kept file is already there, then posts at most one listener
 * call to the main thread. stopAll sets stopped under the shared lock; the volatile flag is polled
 * between reads, so a stop ends the copy early and the file is deleted.
 */
package app.download;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.ui.DownloadProgressListener;

/**
 * One HTTP(S) transfer of url to savePath (a folder path, ending in "/", takes the URL's file
 * name), run on the engine's worker thread; the listener hears of it on the main thread.
 */
public final class DownloadInfo {
    public final String url;
    public final AppState engine;
    public String savePath;
    // overwrite a file that is already there; otherwise such a file counts as downloaded
    public boolean forceDownload;
    public Object tag;
    public int progressInterval;
    public DownloadProgressListener listener;
    public boolean started;
    volatile boolean stopped;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DownloadInfo(String url) {
        this.url = url;
        this.engine = AppLogger.instance;
    }

    public File target() {
        if (savePath.endsWith("/") || new File(savePath).isDirectory()) {
            String name = Uri.parse(url).getLastPathSegment();
            return new File(savePath, name == null ? "download" : name);
        }
        return new File(savePath);
    }

    public void start() {
        started = true;
        synchronized (AppState.lock) {
            engine.running.add(this);
        }
        engine.workers.execute(this::transfer);
    }

    private void transfer() {
        File file = target();
        try {
            if (forceDownload || !file.exists()) {
                copy(file);
            }
            // A stop during the copy leaves a partial file, so it is deleted and no listener call
            // is made.
            if (stopped) {
                file.delete();
            } else {
                mainHandler.post(() -> listener.onCompleted(this, file));
            }
        } catch (IOException e) {
            file.delete();
            mainHandler.post(() -> listener.onFailed(this, e));
        } finally {
            // Removal runs on success, failure and stop alike, so stopAll only flags transfers
            // that are still running.
            synchronized (AppState.lock) {
                engine.running.remove(this);
            }
        }
    }

    private void copy(File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Only 2xx codes pass; for example a 404 gives 404 / 100 = 4 and fails as HTTP 404.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            long total = connection.getContentLengthLong();
            File folder = file.getParentFile();
            if (folder != null) {
                folder.mkdirs();
            }
            long interval = Math.max(progressInterval, engine.options.minIntervalMillis);
            // Setting the last report one interval back makes the first chunk report at once; with
            // progressInterval 200 and minIntervalMillis 500 the gap is 500 ms.
            long lastReport = System.nanoTime() / 1_000_000 - interval;
            long done = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                for (int read; !stopped && (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                    done += read;
                    long now = System.nanoTime() / 1_000_000;
                    if (now - lastReport >= interval) {
                        lastReport = now;
                        // The lambda needs an effectively final copy of the running count.
                        long soFar = done;
                        mainHandler.post(() -> listener.onProgress(this, soFar, total));
                    }
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}

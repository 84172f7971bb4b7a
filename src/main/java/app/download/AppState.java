package app.download;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The download engine: runs the transfers on worker threads and knows which are running.
 */
public final class AppState {
    // guards the set of running transfers
    public static final Object lock = new Object();

    public static final class Options {
        // no progress report comes sooner than this after the last one
        public int minIntervalMillis;
    }

    public final Options options = new Options();
    final Set<DownloadInfo> running = new HashSet<>();
    final ExecutorService workers = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "download");
        thread.setDaemon(true);
        return thread;
    });

    /** Stops every running transfer. */
    public void stopAll() {
        synchronized (lock) {
            for (DownloadInfo info : running) {
                info.stopped = true;
            }
        }
    }
}

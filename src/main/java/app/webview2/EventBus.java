/*
 * Runs posted tasks one at a time, in submission order, on a single daemon thread named event-bus,
 * reached through getInstance; as a daemon, the worker never keeps the JVM alive.
 */
package app.webview2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs posted work off the UI thread, one task after another. */
public final class EventBus {
    private static final EventBus INSTANCE = new EventBus();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "event-bus");
        thread.setDaemon(true);
        return thread;
    });

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void post(Runnable task) {
        worker.execute(task);
    }
}

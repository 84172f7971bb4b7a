/*
 * Serializes stop requests through one static lock, and does nothing while AppLogger has no
 * instance.
 */
package control;

import app.download.AppLogger;

public final class Controller {
    public static final Object guard = new Object();

    private Controller() {
    }

    /** Stops every running transfer. */
    public static void stop() {
        synchronized (guard) {
            if (AppLogger.instance != null) {
                AppLogger.instance.stopAll();
            }
        }
    }
}

package app.download;

/** Holds the download engine that the application sets up at start. */
public final class AppLogger {
    public static AppState instance;

    private AppLogger() {
    }
}

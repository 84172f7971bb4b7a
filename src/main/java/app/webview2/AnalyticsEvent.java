/*
 * Holds only an immutable integer id that is set once at construction.
 */
package app.webview2;

public final class AnalyticsEvent {
    public final int id;

    public AnalyticsEvent(int id) {
        this.id = id;
    }
}

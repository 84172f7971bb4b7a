/*
 * Process-wide Hashtable of untyped values; the private constructor blocks any instances.
 */
package app.webview2;

import java.util.Hashtable;

public final class ConfigStore {
    public static Hashtable values = new Hashtable();

    private ConfigStore() {
    }
}

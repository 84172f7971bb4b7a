package dialog;

/** Holds the browser screen that a link is opened for. */
public final class LinkCallback {
    public jp4k.rysk.wzuy.BrowserActivity browser;
}

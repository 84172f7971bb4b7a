package app.webview2;

/** Marks a screen that draws the camera preview on a surface. */
public interface SurfaceCallback {
}

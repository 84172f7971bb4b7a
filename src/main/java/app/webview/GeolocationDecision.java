package app.webview;

import android.view.View;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

/**
 * The grant button of the X5 geolocation prompt: lets the origin use the location.
 */
public final class GeolocationDecision implements View.OnClickListener {
    public final ChromeClientHandler handler;
    public final GeolocationPermissionsCallback callback;
    public final String origin;

    public GeolocationDecision(ChromeClientHandler handler, GeolocationPermissionsCallback callback, String origin) {
        this.handler = handler;
        this.callback = callback;
        this.origin = origin;
    }

    @Override
    public void onClick(View view) {
        callback.invoke(origin, true, false);
    }
}

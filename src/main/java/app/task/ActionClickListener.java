/*
 * Routes a view click to one of four behaviours picked by the mode fixed at construction: running
 * an action, forwarding a toolbar menu selection to the window callback, starting a configured
 * download for the browser screen, or copying an edit field's text to the clipboard and showing a
 * short toast. What target and payload hold depends on the mode, so each constructor pairs a mode
 * with the objects that mode's branch later casts. Strings handed to system services, the download
 * path and the user-facing messages all pass through decodeText and then StringDecoder.decode
 * before use.
 */
package app.task;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Calendar;

import app.action.ActionRunner;
import jp4k.rysk.wzuy.BrowserActivity;
import jp4k.rysk.wzuy.StringDecoder;
import app.download.AppLogger;
import app.download.AppState;
import app.download.DownloadInfo;
import app.menu.MenuItemData;
import app.ui.DownloadProgressListener;

/**
 * A listener holds one fixed mode and its two objects, so the same instance always repeats the
 * same behaviour on every click.
 */
public final class ActionClickListener implements View.OnClickListener {
    // 0 runs the action, 1 dispatches the menu item, 2 starts a download, anything else copies the text
    public final int mode;
    /**
     * Mode 0 holds the ActionRunner to execute, mode 1 the MenuItemData passed to the window
     * callback, mode 2 the download URL string, and any other mode the Activity used for the
     * clipboard service and the toast.
     */
    public final Object target;
    /**
     * Mode 1 holds the ToolbarWrapper, mode 2 the BrowserActivity whose buttons are toggled, and
     * any other mode the EditText whose text is copied.
     */
    public final Object payload;

    /**
     * Mode 3 matches no case in onClick, so listeners built here always take the default
     * clipboard-copy branch.
     */
    public ActionClickListener(Activity activity, EditText editText) {
        this.mode = 3;
        this.target = activity;
        this.payload = editText;
        marker();
    }

    /**
     * The caller's mode must agree with the types put into target and payload, because onClick
     * casts them without checks; a mismatch fails with ClassCastException only when the view is
     * clicked.
     */
    public ActionClickListener(KeyEvent.Callback callback, Object target, int mode) {
        this.mode = mode;
        this.payload = callback;
        this.target = target;
        marker();
    }

    /**
     * The menu item is built once here from the toolbar's context and title, so every click of
     * this listener dispatches the same MenuItemData instance.
     */
    public ActionClickListener(ToolbarWrapper toolbarWrapper) {
        this.mode = 1;
        this.payload = toolbarWrapper;
        this.target = new MenuItemData(toolbarWrapper.toolbar.getContext(), toolbarWrapper.title);
        marker();
    }

    public static String marker() {
        return "fxagnmelrq42l62uuy3jr2ik0exivi4ja";
    }

    // Base64-decodes the input, takes the part after the separator and unescapes quotes and line breaks;
    // returns the input unchanged if it cannot be decoded.
    public static String decodeText(String encoded) {
        String text;
        try {
            Parcel.obtain();
            // Input that is not valid Base64 throws IllegalArgumentException, which is caught
            // below.
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            Looper.getMainLooper();
            // new String(bytes) uses the platform default charset; a decoded text without the
            // separator splits into a single part, so parts[1] throws and the catch returns the
            // original input.
            String[] parts = new String(bytes).split("\u01d8\u00fc\u0101");
            SystemClock.uptimeMillis();
            text = parts[1];
        } catch (Exception e) {
            marker();
            return encoded;
        }
        marker();
        traceStrings("\\'", "\\'");
        marker();
        traceStrings("'", "'");
        // The three replacements run in this order on literal backslash sequences; for example the
        // part it\'s\r\n becomes it's\r\n, then it's\r followed by a real newline, then it's
        // followed only by that newline.
        String unescaped = text.replace("\\'", "'");
        Thread.yield();
        marker();
        marker();
        System.currentTimeMillis();
        String withNewlines = unescaped.replace("\\n", "\n");
        Calendar.getInstance();
        marker();
        traceStrings("\\r", "\\r");
        marker();
        traceStrings("", "");
        String result = withNewlines.replace("\\r", "");
        marker();
        return result;
    }

    public static void traceStrings(String first, String second) {
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Each branch casts target and payload to the types its mode requires and then returns, so
        // no case falls through to the next.
        switch (mode) {
            case 0:
                ((ActionRunner) target).execute();
                marker();
                return;
            case 1:
                ToolbarWrapper toolbarWrapper = (ToolbarWrapper) payload;
                Window.Callback callback = toolbarWrapper.windowCallback;
                // The selection is dropped silently when the wrapper has no window callback or its
                // menu is not yet marked ready; it is reported as an options-panel item.
                if (callback != null && toolbarWrapper.menuReady) {
                    callback.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, (MenuItemData) target);
                }
                marker();
                return;
            case 2:
                AppState appState = AppLogger.instance;
                String url = (String) target;
                appState.getClass();
                // Each click builds its own DownloadInfo for the URL held in target, so settings
                // below apply only to this request.
                DownloadInfo downloadInfo = new DownloadInfo(url);
                marker();
                traceStrings("ZWLEg8eYw7zEgXhhdkR1Y1NOdzd4bHhJTXZjMlJqWVhKa0wxQnBZM1IxY21Wenc3eGx4SVBEdWNPNXhJOD3HmMO8xIHun4hhxIM=", "ZWLEg8eYw7zEgXhhdkR1Y1NOdzd4bHhJTXZjMlJqWVhKa0wxQnBZM1IxY21Wenc3eGx4SVBEdWNPNXhJOD3HmMO8xIHun4hhxIM=");
                downloadInfo.savePath = StringDecoder.decode(decodeText("ZWLEg8eYw7zEgXhhdkR1Y1NOdzd4bHhJTXZjMlJqWVhKa0wxQnBZM1IxY21Wenc3eGx4SVBEdWNPNXhJOD3HmMO8xIHun4hhxIM="));
                // The request is configured before start: forced download, no tag, a progress
                // interval of 300, a minIntervalMillis of 400 on the engine options, and a
                // progress listener that receives this click listener.
                downloadInfo.forceDownload = true;
                downloadInfo.tag = null;
                downloadInfo.progressInterval = 300;
                downloadInfo.engine.options.minIntervalMillis = 400;
                downloadInfo.listener = new DownloadProgressListener(this);
                // If the new info already reports started, an IllegalStateException carrying a
                // decoded message is thrown and start is never called, so the buttons below stay
                // unchanged.
                if (downloadInfo.started) {
                    marker();
                    traceStrings("YceaxIXHmMO8xIF4NXpGcThTUHc3eGx4SU5KWmlCNWIzVWdjM1JoY25RZ2RHaGxJSFJoYzJzZ2JXRnVkV0ZzYkhrc0lHbDBJRzFsWVc1eklIUm9hWE1nZEdGemF5QmtiMlZ6Ymx3bmRDQmlaV3h2Ym1jZ2RHOGdZU0J4ZFdWMVpTd2djMjhnZVc5MUlHMTFjM1FnYm05MElHbHVkbTlyWlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNKbFlXUjVLQ2tnYjNJZ1NXNVJkV1YxWlZSaGMyc2paVzV4ZFdWMVpTZ3BJR0psWm05eVpTQjViM1VnYzNSaGNuUW9LU0IwYUdseklHMWxkR2h2WkM0Z1JtOXlJR1JsZEdGcGJEb2dTV1lnZEdocGN5QjBZWE5ySUdSdlpYTnVYQ2QwSUdKbGJHOXVaeUIwYnlCaElIRjFaWFZsTENCM2FHRjBJR2x6SUdwMWMzUWdZVzRnYVhOdmJHRjBaV1FnZEdGemF5d2dlVzkxSUdwMWMzUWdibVZsWkNCMGJ5QnBiblp2YTJVZ1FtRnpaVVJ2ZDI1c2IyRmtWR0Z6YXlOemRHRnlkQ2dwSUhSdklITjBZWEowSUhSb2FYTWdkR0Z6YXl3Z2RHaGhkRnduY3lCaGJHd3VJRWx1SUc5MGFHVnlJSGR2Y21SekxDQkpaaUIwYUdseklIUmhjMnNnWkc5bGMyNWNKM1FnWW1Wc2IyNW5JSFJ2SUdFZ2NYVmxkV1VzSUhsdmRTQnRkWE4wSUc1dmRDQnBiblp2YTJVZ1FtRnpaVVJ2ZDI1c2IyRmtWR0Z6YXlOeVpXRmtlU2dwSUcxbGRHaHZaQ0J2Y2lCSmJsRjFaWFZsVkdGemF5TmxibkYxWlhWbEtDa2diV1YwYUc5a0lHSmxabTl5WlNCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU56ZEdGeWRDZ3BMQ0JKWmlCNWIzVWdaRzhnZEdoaGRDQmhibVFnYVdZZ2RHaGxjbVVnYVhNZ2RHaGxJSE5oYldVZ2JHbHpkR1Z1WlhJZ2IySnFaV04wSUhSdklITjBZWEowSUdFZ2NYVmxkV1VnYVc0Z1lXNXZkR2hsY2lCMGFISmxZV1FzSUhSb2FYTWdkR0Z6YXlCdFlYa2dZbVVnWVhOelpXMWliR1ZrSUdKNUlIUm9aU0J4ZFdWMVpTd2dhVzRnZEdoaGRDQmpZWE5sTENCM2FHVnVJSGx2ZFNCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU56ZEdGeWRDZ3BJRzFoYm5WaGJHeDVJSFJ2SUhOMFlYSjBJSFJvYVhNZ2RHRnpheUJ2Y2lCMGFHbHpJSFJoYzJzZ2FYTWdjM1JoY25SbFpDQmllU0IwYUdVZ2NYVmxkV1VzSUhSb1pYSmxJR2x6SUdGdUlHVjRZMlZ3ZEdsdmJpQmlkWEpwWldRZ2FXNGdkR2hsY21Vc0lHSmxZMkYxYzJVZ2RHaHBjeUIwWVhOcklHOWlhbVZqZENCcGN5QnpkR0Z5ZEdWa0lIUjNieUIwYVcxbGN5QjNhWFJvYjNWMElHUmxZMnhoY21VZ1FtRnpaVVJ2ZDI1c2IyRmtWR0Z6YXlOeVpYVnpaU2dwSURvZ01TNGdlVzkxSUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM04wWVhKMEtDa2diV0Z1ZFdGc2JIazdJQ0F5TGlCMGFHVWdjWFZsZFdVZ2MzUmhjblFnZEdocGN5QjBZWE5ySUdGMWRHOXRZWFJwWTJGc2JIa3V3N3hseElQSG5NTzV4SkU9x5jDvMSBx5rDusSF", "YceaxIXHmMO8xIF4NXpGcThTUHc3eGx4SU5KWmlCNWIzVWdjM1JoY25RZ2RHaGxJSFJoYzJzZ2JXRnVkV0ZzYkhrc0lHbDBJRzFsWVc1eklIUm9hWE1nZEdGemF5QmtiMlZ6Ymx3bmRDQmlaV3h2Ym1jZ2RHOGdZU0J4ZFdWMVpTd2djMjhnZVc5MUlHMTFjM1FnYm05MElHbHVkbTlyWlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNKbFlXUjVLQ2tnYjNJZ1NXNVJkV1YxWlZSaGMyc2paVzV4ZFdWMVpTZ3BJR0psWm05eVpTQjViM1VnYzNSaGNuUW9LU0IwYUdseklHMWxkR2h2WkM0Z1JtOXlJR1JsZEdGcGJEb2dTV1lnZEdocGN5QjBZWE5ySUdSdlpYTnVYQ2QwSUdKbGJHOXVaeUIwYnlCaElIRjFaWFZsTENCM2FHRjBJR2x6SUdwMWMzUWdZVzRnYVhOdmJHRjBaV1FnZEdGemF5d2dlVzkxSUdwMWMzUWdibVZsWkNCMGJ5QnBiblp2YTJVZ1FtRnpaVVJ2ZDI1c2IyRmtWR0Z6YXlOemRHRnlkQ2dwSUhSdklITjBZWEowSUhSb2FYTWdkR0Z6YXl3Z2RHaGhkRnduY3lCaGJHd3VJRWx1SUc5MGFHVnlJSGR2Y21SekxDQkpaaUIwYUdseklIUmhjMnNnWkc5bGMyNWNKM1FnWW1Wc2IyNW5JSFJ2SUdFZ2NYVmxkV1VzSUhsdmRTQnRkWE4wSUc1dmRDQnBiblp2YTJVZ1FtRnpaVVJ2ZDI1c2IyRmtWR0Z6YXlOeVpXRmtlU2dwSUcxbGRHaHZaQ0J2Y2lCSmJsRjFaWFZsVkdGemF5TmxibkYxWlhWbEtDa2diV1YwYUc5a0lHSmxabTl5WlNCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU56ZEdGeWRDZ3BMQ0JKWmlCNWIzVWdaRzhnZEdoaGRDQmhibVFnYVdZZ2RHaGxjbVVnYVhNZ2RHaGxJSE5oYldVZ2JHbHpkR1Z1WlhJZ2IySnFaV04wSUhSdklITjBZWEowSUdFZ2NYVmxkV1VnYVc0Z1lXNXZkR2hsY2lCMGFISmxZV1FzSUhSb2FYTWdkR0Z6YXlCdFlYa2dZbVVnWVhOelpXMWliR1ZrSUdKNUlIUm9aU0J4ZFdWMVpTd2dhVzRnZEdoaGRDQmpZWE5sTENCM2FHVnVJSGx2ZFNCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU56ZEdGeWRDZ3BJRzFoYm5WaGJHeDVJSFJ2SUhOMFlYSjBJSFJvYVhNZ2RHRnpheUJ2Y2lCMGFHbHpJSFJoYzJzZ2FYTWdjM1JoY25SbFpDQmllU0IwYUdVZ2NYVmxkV1VzSUhSb1pYSmxJR2x6SUdGdUlHVjRZMlZ3ZEdsdmJpQmlkWEpwWldRZ2FXNGdkR2hsY21Vc0lHSmxZMkYxYzJVZ2RHaHBjeUIwWVhOcklHOWlhbVZqZENCcGN5QnpkR0Z5ZEdWa0lIUjNieUIwYVcxbGN5QjNhWFJvYjNWMElHUmxZMnhoY21VZ1FtRnpaVVJ2ZDI1c2IyRmtWR0Z6YXlOeVpYVnpaU2dwSURvZ01TNGdlVzkxSUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM04wWVhKMEtDa2diV0Z1ZFdGc2JIazdJQ0F5TGlCMGFHVWdjWFZsZFdVZ2MzUmhjblFnZEdocGN5QjBZWE5ySUdGMWRHOXRZWFJwWTJGc2JIa3V3N3hseElQSG5NTzV4SkU9x5jDvMSBx5rDusSF");
                    String message = StringDecoder.decode(decodeText("YceaxIXHmMO8xIF4NXpGcThTUHc3eGx4SU5KWmlCNWIzVWdjM1JoY25RZ2RHaGxJSFJoYzJzZ2JXRnVkV0ZzYkhrc0lHbDBJRzFsWVc1eklIUm9hWE1nZEdGemF5QmtiMlZ6Ymx3bmRDQmlaV3h2Ym1jZ2RHOGdZU0J4ZFdWMVpTd2djMjhnZVc5MUlHMTFjM1FnYm05MElHbHVkbTlyWlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNKbFlXUjVLQ2tnYjNJZ1NXNVJkV1YxWlZSaGMyc2paVzV4ZFdWMVpTZ3BJR0psWm05eVpTQjViM1VnYzNSaGNuUW9LU0IwYUdseklHMWxkR2h2WkM0Z1JtOXlJR1JsZEdGcGJEb2dTV1lnZEdocGN5QjBZWE5ySUdSdlpYTnVYQ2QwSUdKbGJHOXVaeUIwYnlCaElIRjFaWFZsTENCM2FHRjBJR2x6SUdwMWMzUWdZVzRnYVhOdmJHRjBaV1FnZEdGemF5d2dlVzkxSUdwMWMzUWdibVZsWkNCMGJ5QnBiblp2YTJVZ1FtRnpaVVJ2ZDI1c2IyRmtWR0Z6YXlOemRHRnlkQ2dwSUhSdklITjBZWEowSUhSb2FYTWdkR0Z6YXl3Z2RHaGhkRnduY3lCaGJHd3VJRWx1SUc5MGFHVnlJSGR2Y21SekxDQkpaaUIwYUdseklIUmhjMnNnWkc5bGMyNWNKM1FnWW1Wc2IyNW5JSFJ2SUdFZ2NYVmxkV1VzSUhsdmRTQnRkWE4wSUc1dmRDQnBiblp2YTJVZ1FtRnpaVVJ2ZDI1c2IyRmtWR0Z6YXlOeVpXRmtlU2dwSUcxbGRHaHZaQ0J2Y2lCSmJsRjFaWFZsVkdGemF5TmxibkYxWlhWbEtDa2diV1YwYUc5a0lHSmxabTl5WlNCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU56ZEdGeWRDZ3BMQ0JKWmlCNWIzVWdaRzhnZEdoaGRDQmhibVFnYVdZZ2RHaGxjbVVnYVhNZ2RHaGxJSE5oYldVZ2JHbHpkR1Z1WlhJZ2IySnFaV04wSUhSdklITjBZWEowSUdFZ2NYVmxkV1VnYVc0Z1lXNXZkR2hsY2lCMGFISmxZV1FzSUhSb2FYTWdkR0Z6YXlCdFlYa2dZbVVnWVhOelpXMWliR1ZrSUdKNUlIUm9aU0J4ZFdWMVpTd2dhVzRnZEdoaGRDQmpZWE5sTENCM2FHVnVJSGx2ZFNCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU56ZEdGeWRDZ3BJRzFoYm5WaGJHeDVJSFJ2SUhOMFlYSjBJSFJvYVhNZ2RHRnpheUJ2Y2lCMGFHbHpJSFJoYzJzZ2FYTWdjM1JoY25SbFpDQmllU0IwYUdVZ2NYVmxkV1VzSUhSb1pYSmxJR2x6SUdGdUlHVjRZMlZ3ZEdsdmJpQmlkWEpwWldRZ2FXNGdkR2hsY21Vc0lHSmxZMkYxYzJVZ2RHaHBjeUIwWVhOcklHOWlhbVZqZENCcGN5QnpkR0Z5ZEdWa0lIUjNieUIwYVcxbGN5QjNhWFJvYjNWMElHUmxZMnhoY21VZ1FtRnpaVVJ2ZDI1c2IyRmtWR0Z6YXlOeVpYVnpaU2dwSURvZ01TNGdlVzkxSUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM04wWVhKMEtDa2diV0Z1ZFdGc2JIazdJQ0F5TGlCMGFHVWdjWFZsZFdVZ2MzUmhjblFnZEdocGN5QjBZWE5ySUdGMWRHOXRZWFJwWTJGc2JIa3V3N3hseElQSG5NTzV4SkU9x5jDvMSBx5rDusSF"));
                    throw new IllegalStateException(message);
                }
                // Only after start returns are the buttons toggled: the first is disabled and the
                // second enabled on the activity held in payload.
                downloadInfo.start();
                BrowserActivity browserActivity = (BrowserActivity) payload;
                browserActivity.firstButton.setEnabled(false);
                browserActivity.secondButton.setEnabled(true);
                marker();
                return;
            default:
                // Copies the edit field's current text to the clipboard; the clipboard service
                // name is decoded afresh on each click.
                Activity activity = (Activity) target;
                marker();
                traceStrings("w7zHnMSHx5jDvMSBdzdudW40akVrY084WmNTRFkyeHBjR0p2WVhKa3c3eGx4SVBEdWNlY3hKTT3HmMO8xIFj7p+IxIc=", "w7zHnMSHx5jDvMSBdzdudW40akVrY084WmNTRFkyeHBjR0p2WVhKa3c3eGx4SVBEdWNlY3hKTT3HmMO8xIFj7p+IxIc=");
                ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(StringDecoder.decode(decodeText("w7zHnMSHx5jDvMSBdzdudW40akVrY084WmNTRFkyeHBjR0p2WVhKa3c3eGx4SVBEdWNlY3hKTT3HmMO8xIFj7p+IxIc=")));
                EditText editText = (EditText) payload;
                // The same text is used both as the clip's label and as its content.
                clipboardManager.setPrimaryClip(ClipData.newPlainText(editText.getText(), editText.getText()));
                marker();
                ViewConfiguration.getLongPressTimeout();
                // The confirmation toast is shown for the short duration in the activity that owns
                // the clipboard.
                Toast.makeText(activity, StringDecoder.decode(decodeText("x5RjxInHmMO8xIFZOGVjeEpQRHZHWEVnK2FjdXVXWnFPZWdnZVczc3VlN2orYUx0K2kwbmVXSXNPV0pxdVdJaCthZHY4TzhaY1NEdzd4bHhKVT3HmMO8xIHHmu6fiMSJ")), Toast.LENGTH_SHORT).show();
                marker();
                return;
        }
    }
}

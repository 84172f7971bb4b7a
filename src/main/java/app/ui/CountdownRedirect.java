package app.ui;

import android.content.pm.ActivityInfo;
import android.os.CountDownTimer;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import app.browser.AppState;
import jp4k.rysk.wzuy.BrowserActivity;

/**
 * Countdown timer for the browser; the index selects the behaviour.
 */
public final class CountdownRedirect extends CountDownTimer {

    public final int index;

    public final BrowserActivity browser;

    public CountdownRedirect(BrowserActivity browser, long ms, long interval, int index) {
        super(ms, interval);
        this.index = index;
        this.browser = browser;
        marker();
    }

    public static String marker() {
        return "inah7uob81ly";
    }

    public static void note(String first, String second) {
    }

    public static String decodeText(String encoded) {
        String text;
        try {
            Parcel.obtain();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            SystemClock.elapsedRealtime();
            text = new String(bytes);
            marker();
            String delimiter = "\u00fcf\u0101";
            String[] parts = text.split(delimiter);
            Looper.getMainLooper();
            text = parts[1];
        } catch (Exception e) {
            marker();
            return encoded;
        }
        Collections.emptyList();
        marker();
        marker();
        note("'", "'");
        text = text.replace("\\'", "'");
        Calendar.getInstance();
        marker();
        Locale.getDefault();
        marker();
        ViewConfiguration.getLongPressTimeout();
        text = text.replace("\\n", "\n");
        marker();
        marker();
        note("", "");
        text = text.replace("\\r", "");
        SystemClock.uptimeMillis();
        marker();
        return text;
    }

    @Override
    public void onFinish() {
        switch (this.index) {
            case 0: {
                this.browser.loadHomePage();
                marker();
                break;
            }
            default: {
                marker();
                break;
            }
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        switch (this.index) {
            case 0: {
                marker();
                note("", "");
                long secs = millisUntilFinished / 1000;
                this.browser.titleText.setText("" + secs);
                marker();
                break;
            }
            default: {
                int orientation = AppState.enabled
                        ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                this.browser.setRequestedOrientation(orientation);
                marker();
                break;
            }
        }
    }
}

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
        String m = marker();
    }

    public static String marker() {
        return "inah7uob81ly";
    }

    public static void note(String a, String b) {
    }

    public static String decodeText(String b64) {
        String s;
        try {
            Parcel outerParcel = Parcel.obtain();
            byte[] b = Base64.decode(b64, Base64.DEFAULT);
            SystemClock.elapsedRealtime();
            s = new String(b);
            String m = marker();
            String delimiter = "\u00fcf\u0101";
            String[] p = s.split(delimiter);
            Looper.getMainLooper();
            s = p[1];
        } catch (Exception e) {
            String m = marker();
            return b64;
        }
        Collections.emptyList();
        marker();
        marker();
        note("'", "'");
        s = s.replace("\\'", "'");
        Calendar.getInstance();
        marker();
        Locale.getDefault();
        marker();
        ViewConfiguration.getLongPressTimeout();
        s = s.replace("\\n", "\n");
        marker();
        marker();
        note("", "");
        s = s.replace("\\r", "");
        SystemClock.uptimeMillis();
        marker();
        return s;
    }

    @Override
    public void onFinish() {
        switch (this.index) {
            case 0: {
                String[] strings = BrowserActivity.strings;
                this.browser.loadHomePage();
                String m = marker();
                break;
            }
            default: {
                String m = marker();
                break;
            }
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        int sw = this.index;
        switch (sw) {
            case 0: {
                android.widget.TextView tv = this.browser.titleText;
                String m = marker();
                note("", "");
                long secs = (millisUntilFinished / 1000);
                String secsStr = "" + secs;
                tv.setText(secsStr);
                String m2 = marker();
                break;
            }
            default: {
                boolean flag = AppState.enabled;
                int orientation = flag
                        ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                this.browser.setRequestedOrientation(orientation);
                String m = marker();
                break;
            }
        }
    }
}

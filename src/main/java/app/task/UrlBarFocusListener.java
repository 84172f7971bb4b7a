/*
 * Reacts to focus changes in one of two ways chosen by the mode fixed at construction: forwarding
 * the event to a search view's query-focus listener, or managing the browser's address bar text.
 * For the browser, gaining focus empties the address bar when the active web view has a URL, and
 * losing focus fills it with the page title, cut to 14 characters plus an ellipsis, and hides the
 * soft keyboard. The input method service name is derived through decodeText and then
 * StringDecoder.decode.
 */
package app.task;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import jp4k.rysk.wzuy.BrowserActivity;
import jp4k.rysk.wzuy.StringDecoder;
import com.webapp.browser.widget.BaseWebView;

public final class UrlBarFocusListener implements View.OnFocusChangeListener {
    // 0 forwards to the search view's listener, anything else updates the browser's address bar
    public final int mode;
    /**
     * Holds the SearchView in mode 0 and the BrowserActivity in any other mode; onFocusChange
     * casts it without checking, so a mismatch throws ClassCastException.
     */
    public final KeyEvent.Callback owner;

    public UrlBarFocusListener(KeyEvent.Callback callback, int mode) {
        this.mode = mode;
        this.owner = callback;
        marker();
    }

    // Base64-decodes the input, takes the part after the separator and unescapes quotes and line breaks;
    // returns the input unchanged if it cannot be decoded.
    public static String decodeText(String encoded) {
        String text;
        try {
            Locale.getDefault();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            System.currentTimeMillis();
            String decoded = new String(bytes);
            marker();
            SystemClock.uptimeMillis();
            // A decoded string without the separator leaves no second part, so indexing throws and
            // the catch hands back the input unchanged.
            text = decoded.split("e\u01d4\u010d")[1];
        } catch (Exception e) {
            marker();
            return encoded;
        }
        marker();
        Collections.emptySet();
        marker();
        Thread.yield();
        String unescaped = text.replace("\\'", "'");
        marker();
        traceStrings("\\n", "\\n");
        marker();
        Thread.yield();
        String withNewlines = unescaped.replace("\\n", "\n");
        ViewConfiguration.getLongPressTimeout();
        marker();
        marker();
        Looper.getMainLooper();
        String result = withNewlines.replace("\\r", "");
        Calendar.getInstance();
        marker();
        return result;
    }

    public static void traceStrings(String first, String second) {
    }

    public static String marker() {
        return "h6n8fgfjhada9p91chts5lg14of1kna4mat33he35yveqd";
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        String title;
        switch (mode) {
            case 0:
                SearchView searchView = (SearchView) owner;
                View.OnFocusChangeListener onFocusChangeListener = searchView.mOnQueryTextFocusChangeListener;
                if (onFocusChangeListener != null) {
                    // The search view itself is passed as the source, not the child view whose
                    // focus changed.
                    onFocusChangeListener.onFocusChange(searchView, hasFocus);
                }
                marker();
                return;
            default:
                // Clears the address bar on focus; on blur shows the shortened page title and hides the keyboard
                BrowserActivity browserActivity = (BrowserActivity) owner;
                ViewGroup viewGroup = browserActivity.currentView;
                // While the activity has no current view, neither gaining nor losing focus changes
                // anything.
                if (viewGroup != null) {
                    if (hasFocus) {
                        // The web view is picked by the current view's type, the x5 view when it
                        // is a BaseWebView and the system view otherwise; the bar is left
                        // untouched if that view has no URL yet.
                        if (viewGroup instanceof BaseWebView ? browserActivity.x5WebView.getUrl() != null : browserActivity.systemWebView.getUrl() != null) {
                            TextView urlInput = browserActivity.urlInput;
                            marker();
                            traceStrings("", "");
                            urlInput.setText("");
                        }
                    } else {
                        if (viewGroup instanceof BaseWebView) {
                            title = browserActivity.x5WebView.getTitle();
                        } else {
                            title = browserActivity.systemWebView.getTitle();
                        }
                        // For example a 20-character title keeps characters 0 to 13 and gains the
                        // three dots, giving 17 characters; titles of 14 characters or fewer, and
                        // null titles, are passed on unchanged.
                        if (title != null && title.length() > 14) {
                            String shortened = String.valueOf(title.subSequence(0, 14));
                            marker();
                            Looper.getMainLooper();
                            title = shortened + "...";
                        }
                        // The possibly shortened title is shown first, then the soft keyboard is
                        // hidden using the window token of the view that lost focus, with no
                        // flags.
                        browserActivity.urlInput.setText(title);
                        marker();
                        SystemClock.elapsedRealtime();
                        ((InputMethodManager) browserActivity.getSystemService(StringDecoder.decode(decodeText("7p+IY8SNZceUxI1aR1hFaThPOFpjU0RhVzV3ZFhSZmJXVjBhRzlrdzd4bHhJUHVuNGpIbk1TTGXHlMSNYsWrxI8=")))).hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                marker();
                return;
        }
    }
}

/*
 * Loads whatever is typed in the activity's URL input when Enter is pressed, and also provides a
 * static helper that decodes Base64 text segments.
 */
package app.ui;

import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;

import jp4k.rysk.wzuy.BrowserActivity;

public final class EnterKeyListener implements View.OnKeyListener {
    public final BrowserActivity activity;

    public EnterKeyListener(BrowserActivity activity) {
        this.activity = activity;
    }

    public static String marker() {
        return "kclmrf701v02";
    }

    public static void noopPairStatic(String left, String right) {
    }

    public static String decodeSegment(String encodedText) {
        try {
            String[] parts = new String(Base64.decode(
                    encodedText, Base64.DEFAULT)).split("cd\u0109");
            String segment = parts[1];
            marker();
            noopPairStatic("'", "'");
            segment = segment.replace("\\'", "'");
            marker();
            noopPairStatic("\n", "\n");
            segment = segment.replace("\\n", "\n");
            marker();
            return segment.replace("\\r", "");
        } catch (Exception ignored) {
            marker();
            return encodedText;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acting only on ACTION_DOWN loads the URL once per press rather than again on key
        // release; returning false leaves the event to other handlers.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            activity.loadUrl(activity.urlInput.getText().toString());
        }
        return false;
    }
}

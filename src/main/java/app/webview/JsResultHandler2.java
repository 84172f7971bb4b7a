package app.webview;

import android.view.View;

import com.tencent.smtt.export.external.interfaces.JsResult;

/**
 * A button of a page's alert or confirm (X5 engine): modes 1 and 3 confirm, 0 and 2 cancel.
 */
public final class JsResultHandler2 implements View.OnClickListener {
    public final JsResult result;
    public final int mode;

    public JsResultHandler2(JsResult result, int mode) {
        this.result = result;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        if (mode == 1 || mode == 3) {
            result.confirm();
        } else {
            result.cancel();
        }
    }
}

package app.task;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the web views: mode 2 gives the view the focus when a touch goes down, so
 * that the page's inputs take the keyboard. The touch itself is left to the view.
 */
public final class TouchListener implements View.OnTouchListener {
    public final int mode;
    public final View view;

    public TouchListener(int mode, View view) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mode == 2 && event.getAction() == MotionEvent.ACTION_DOWN && !view.hasFocus()) {
            view.requestFocus();
        }
        return false;
    }
}

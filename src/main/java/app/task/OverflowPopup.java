/*
 * Wraps a PopupWindow; show drops it below anchor, shifted by x and y, and ignores useOffsets and
 * showTitle, so anchor must be set first.
 */
package app.task;

import android.view.View;
import android.widget.PopupWindow;

/** The overflow menu's popup, shown under its anchor. */
public final class OverflowPopup {
    public final PopupWindow window;
    public View anchor;

    public OverflowPopup(PopupWindow window) {
        this.window = window;
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void show(int x, int y, boolean useOffsets, boolean showTitle) {
        window.showAsDropDown(anchor, x, y);
    }
}

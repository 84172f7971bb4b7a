package app.task;

import android.view.View;
import android.view.Window;

/** A toolbar with its title and the window callback that hears of its menu items. */
public final class ToolbarWrapper {
    public final View toolbar;
    public final CharSequence title;
    public Window.Callback windowCallback;
    public boolean menuReady;

    public ToolbarWrapper(View toolbar, CharSequence title) {
        this.toolbar = toolbar;
        this.title = title;
    }
}

package app.task;

import menu.MenuModel;

/** Shows a menu's overflow popup once the menu view is attached (DispatchRunnable 0). */
public final class MenuPresenter {
    public MenuModel menu;
    public Object menuView;
    public OverflowPopup overflowPopup;
    public Runnable pendingOpenRunnable;
}

package menu;

/** A menu whose callback hears of its changes. */
public final class MenuModel {
    public MenuCallback callback;
}

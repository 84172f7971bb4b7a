/*
 * Interface for the object that a MenuModel keeps in its callback field.
 */
package menu;

public interface MenuCallback {
    void onMenuChanged(MenuModel menu);
}

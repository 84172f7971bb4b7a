/*
 * Fields are set first, then show builds a fresh AlertDialog from them, with the left text as its
 * negative button and the right text as its positive one.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A dialog with a title, a message and two buttons; a click runs the button's listener and
 * closes the dialog.
 */
public final class MessageDialog {
    public final Context context;
    public String title;
    public String message;
    public String leftButtonText;
    public View.OnClickListener leftButtonListener;
    public String rightButtonText;
    public View.OnClickListener rightButtonListener;

    public MessageDialog(Context context) {
        this.context = context;
    }

    public void show() {
        // The dialog is not cancelable, so back and outside taps do nothing and only the buttons
        // close it.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(leftButtonText, (d, which) -> run(d, which, leftButtonListener))
                .setPositiveButton(rightButtonText, (d, which) -> run(d, which, rightButtonListener))
                .setCancelable(false)
                .create();
        dialog.show();
    }

    private static void run(DialogInterface dialog, int which, View.OnClickListener listener) {
        if (listener != null) {
            // The listener gets the pressed Button as its view; a null listener still closes the
            // dialog.
            listener.onClick(((AlertDialog) dialog).getButton(which));
        }
        dialog.dismiss();
    }
}

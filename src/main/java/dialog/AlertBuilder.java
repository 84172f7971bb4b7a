/*
 * Callers fill the public params fields, and create() then reads them into a platform
 * AlertDialog.Builder at that moment: a title, a message and one positive button with its
 * listener. A negative button labelled R.string.open is added only when setSecondaryListener was
 * given a non-null listener; passing null later removes it again.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import jp4k.rysk.wzuy.R;

/**
 * Builds a platform AlertDialog from its params, with an "Open" button for the secondary listener.
 */
public final class AlertBuilder {
    public final DialogBuilderParams params;
    private DialogInterface.OnClickListener secondaryListener;

    public AlertBuilder(Context context) {
        this.params = new DialogBuilderParams(context);
    }

    public void setSecondaryListener(DialogInterface.OnClickListener listener) {
        this.secondaryListener = listener;
    }

    public AlertDialog create() {
        AlertDialog.Builder builder = new AlertDialog.Builder(params.context)
                .setTitle(params.title)
                .setMessage(params.message)
                .setPositiveButton(params.positiveText, params.positiveListener);
        if (secondaryListener != null) {
            builder.setNegativeButton(R.string.open, secondaryListener);
        }
        return builder.create();
    }
}

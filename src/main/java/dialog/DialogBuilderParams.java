/*
 * Mutable holder of the fields AlertBuilder reads in create(); only context is fixed, and the rest
 * stay null until set.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;

public final class DialogBuilderParams {
    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;

    public DialogBuilderParams(Context context) {
        this.context = context;
    }
}

/*
 * Handles the saved-file dialog's buttons: every click dismisses the dialog, and mode 0 then asks
 * another app to view the file in owner.target, starting from the Context in owner.payload. Any
 * other mode stops after the dismiss. When no app can view the file, a no_app toast is shown
 * instead of the exception escaping.
 */
package prompt;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import app.task.DispatchRunnable;
import app.webview2.WebViewUtils;
import jp4k.rysk.wzuy.R;

/**
 * The buttons of the "saved" dialog of DispatchRunnable 12: 1 closes it, 0 opens the saved file.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final DispatchRunnable owner;
    public final int mode;

    public DialogClickListener(DispatchRunnable owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (mode == 0) {
            // NEW_TASK allows the start from a Context that may not be an activity.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile((File) owner.target))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Context context = (Context) owner.payload;
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                WebViewUtils.showMessage(context, context.getString(R.string.no_app));
            }
        }
    }
}

package prompt;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import app.task.DispatchRunnable;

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
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile((File) owner.target))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ((Context) owner.payload).startActivity(intent);
        }
    }
}

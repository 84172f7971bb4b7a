package app.files;

import android.content.Context;

import java.io.File;

import app.task.DispatchRunnable;

public final class FileOps {
    private FileOps() {
    }

    /** Announces the saved file to the media scanner and shows the "saved" dialog. */
    public static void scanFile(Context context, File file) {
        new DispatchRunnable(file, 12, context).run();
    }
}

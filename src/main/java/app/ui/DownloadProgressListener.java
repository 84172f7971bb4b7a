/*
 * Receives the main-thread calls of one DownloadInfo and finds the browser through the source
 * listener's payload, which must be a BrowserActivity.
 */
package app.ui;

import android.widget.ProgressBar;

import java.io.File;

import app.download.DownloadInfo;
import app.task.ActionClickListener;
import app.webview2.WebViewUtils;
import jp4k.rysk.wzuy.BrowserActivity;
import jp4k.rysk.wzuy.R;

/**
 * Shows a download's progress on the bottom bar; at its end restores the buttons and says how
 * it went.
 */
public final class DownloadProgressListener {
    public final ActionClickListener source;

    public DownloadProgressListener(ActionClickListener source) {
        this.source = source;
    }

    private BrowserActivity browser() {
        return (BrowserActivity) source.payload;
    }

    public void onProgress(DownloadInfo info, long done, long total) {
        ProgressBar bar = browser().findViewById(R.id.download_progress);
        // A transfer with an unknown length (total -1) stays at 0; otherwise 3 MB of 12 MB gives
        // 25.
        bar.setProgress(total > 0 ? (int) (done * 100 / total) : 0);
    }

    public void onCompleted(DownloadInfo info, File file) {
        // Reports are throttled, so the last one may fall short of 100; the bar is filled here
        // before the buttons are reset.
        BrowserActivity browser = browser();
        ((ProgressBar) browser.findViewById(R.id.download_progress)).setProgress(100);
        restore(browser, browser.getString(R.string.download_done, file.getPath()));
    }

    public void onFailed(DownloadInfo info, Exception error) {
        restore(browser(), browser().getString(R.string.download_failed));
    }

    private static void restore(BrowserActivity browser, String message) {
        // Both endings leave the first button enabled and the second disabled, ready for another
        // download.
        browser.firstButton.setEnabled(true);
        browser.secondButton.setEnabled(false);
        WebViewUtils.showMessage(browser, message);
    }
}

package app.ui;

import android.view.View;

import app.task.ActionClickListener;
import app.task.DispatchRunnable;
import jp4k.rysk.wzuy.BrowserActivity;
import jp4k.rysk.wzuy.R;

/**
 * The download listener of both engines: a page download shows the bottom bar for its URL, whose
 * first button downloads it in the app and whose open-with button hands it to another app.
 */
public final class DownloadStarter implements android.webkit.DownloadListener, com.tencent.smtt.sdk.DownloadListener {
    public final BrowserActivity owner;

    public DownloadStarter(BrowserActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        owner.firstButton.setOnClickListener(new ActionClickListener(owner, url, 2));
        DispatchRunnable openWith = new DispatchRunnable(this, 9, url);
        owner.findViewById(R.id.open_with_button).setOnClickListener(view -> openWith.run());
        owner.firstButton.setEnabled(true);
        owner.secondButton.setEnabled(false);
        owner.bottomBar.setVisibility(View.VISIBLE);
    }
}

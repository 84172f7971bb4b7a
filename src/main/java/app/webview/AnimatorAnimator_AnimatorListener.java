/*
 * Listens for the end of the progress animation and hides the bar only when the shared progress
 * field, kept by the update listener, reads 100.
 */
package app.webview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides the configurator's progress bar when a run that reached 100 ends: mode 0 for
 * WebViewConfigurator, 1 for WebViewConfigurator2.
 */
public final class AnimatorAnimator_AnimatorListener extends AnimatorListenerAdapter {
    public final int mode;
    public final Object target;

    public AnimatorAnimator_AnimatorListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // onAnimationEnd also follows a cancel, so a run stopped short of 100 leaves the bar
        // shown; any mode other than 0 is treated as 1.
        if (mode == 0) {
            WebViewConfigurator configurator = (WebViewConfigurator) target;
            if (configurator.progress == 100) {
                configurator.progressBar.setVisibility(View.GONE);
            }
        } else {
            WebViewConfigurator2 configurator = (WebViewConfigurator2) target;
            if (configurator.progress == 100) {
                configurator.progressBar.setVisibility(View.GONE);
            }
        }
    }
}

/*
 * Copies each animated value into the configurator's progress field and its bar, so the end
 * listener can check for 100.
 */
package app.webview;

import android.animation.ValueAnimator;

/**
 * Moves the configurator's progress bar with the animation: mode 0 for WebViewConfigurator,
 * 1 for WebViewConfigurator2.
 */
public final class Animator_AnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final Object target;

    public Animator_AnimatorUpdateListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs an int animator such as ValueAnimator.ofInt; a float animator would throw
        // ClassCastException here.
        int value = (Integer) animation.getAnimatedValue();
        // Any mode other than 0 goes to WebViewConfigurator2.
        if (mode == 0) {
            WebViewConfigurator configurator = (WebViewConfigurator) target;
            configurator.progress = value;
            configurator.progressBar.setProgress(value);
        } else {
            WebViewConfigurator2 configurator = (WebViewConfigurator2) target;
            configurator.progress = value;
            configurator.progressBar.setProgress(value);
        }
    }
}

/*
 * Implements all seven ActivityLifecycleCallbacks methods with empty bodies, so once registered it
 * reacts to no lifecycle change and holds no state besides the activity field.
 */
package compat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Watches the activities of the application; activity is the one it waits for. */
public final class LifecycleWatcher implements Application.ActivityLifecycleCallbacks {
    /**
     * Typed as Object and null until something assigns it; readers must cast it.
     */
    public Object activity;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

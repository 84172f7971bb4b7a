/*
 * A single Runnable stores a numeric kind plus a target and a payload object, and run() switches
 * on kind to carry out one small deferred action. The actions are: refreshing a menu and showing
 * its overflow popup, updating or unregistering a lifecycle watcher, stopping an activity through
 * reflection, queueing items, cancelling a job, posting a queued event to an event bus, loading or
 * externally opening URLs, answering web page permission requests, announcing a saved file with a
 * dialog, or showing a toast. The constructors only store the three fields, so what target and
 * payload mean depends entirely on kind; each case casts them to the types it expects, and a
 * mismatch surfaces as a ClassCastException inside run(). decode and StringDecoder.resolve turn
 * encoded literals into text at the point where each one is used.
 */
package app.task;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import jp4k.rysk.wzuy.R;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.Executors;

import androidx.activity.PostedTask;
import androidx.fragment.app.QueueItem;

import bus.Event;
import bus.EventBus;
import compat.ActivityStopper;
import compat.LifecycleWatcher;
import compat.CompatHelper;
import jp4k.rysk.wzuy.BrowserActivity;
import jp4k.rysk.wzuy.StringDecoder;
import dialog.AlertBuilder;
import dialog.DialogBuilderParams;
import dialog.LinkCallback;
import app.ui.DownloadStarter;
import jobs.Job;
import jobs.JobRunner;
import jobs.JobTracker;
import menu.MenuCallback;
import menu.MenuModel;
import prompt.DialogClickListener;
import queue.KeyedQueue;
import app.webview2.WebViewUtils;
import app.webview.ChromeClientHandler;
import app.webview.WebChromeHandler;

public final class DispatchRunnable implements Runnable {
    /**
     * Chooses the branch of run(); it is fixed at construction, and any value other than 0 to 12
     * falls through to the default toast branch.
     */
    public final int kind;
    /**
     * The object the action works on; its expected type depends on kind, and the default branch
     * uses it as the toast text.
     */
    public final Object target;
    /**
     * The extra data for the action, such as a popup, queue item, job, URL, permission request or
     * Context, again typed by kind.
     */
    public final Object payload;

    /**
     * Event-bus form: always kind 6, with its own KeyedQueue that run() later polls for one event
     * per execution.
     */
    public DispatchRunnable(EventBus eventBus) {
        this.kind = 6;
        this.target = eventBus;
        this.payload = new KeyedQueue(10);
        blank();
    }

    /**
     * Both general constructors take Object for target and payload and differ only in parameter
     * order, so callers must put each argument in the slot the chosen kind reads.
     */
    public DispatchRunnable(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        blank();
    }

    public DispatchRunnable(Object payload, Object target, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
        blank();
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Every case ends in return or throw, so no case falls through into the next.
        switch (this.kind) {
            case 0:
                // Case 0 first notifies the menu's callback, if there is one, that the menu
                // changed, and only then tries to show the overflow popup.
                MenuPresenter presenter = (MenuPresenter) this.target;
                MenuModel menuModel = presenter.menu;
                if (menuModel != null) {
                    MenuCallback menuCallback = menuModel.callback;
                    if (menuCallback != null) {
                        menuCallback.onMenuChanged(menuModel);
                    }
                }
                View view = (View) presenter.menuView;
                boolean shown = false;
                // A null window token means the menu view is not attached to a window, and a popup
                // needs an attached window to show, so in that case nothing is shown and nothing
                // is stored.
                if (view != null && view.getWindowToken() != null) {
                    OverflowPopup popup = (OverflowPopup) this.payload;
                    // shown ends up true if the popup was already visible, or if it has an anchor
                    // and was shown just now; only then is it stored on the presenter.
                    if (!popup.isShowing()) {
                        if (popup.anchor != null) {
                            popup.show(0, 0, false, false);
                            shown = true;
                        }
                    } else {
                        shown = true;
                    }
                    if (shown) {
                        presenter.overflowPopup = popup;
                    }
                }
                // Cleared on every path, whether or not a popup appeared, so the presenter no
                // longer holds this runnable as pending.
                presenter.pendingOpenRunnable = null;
                blank();
                return;
            case 1:
                ((LifecycleWatcher) this.payload).activity = this.target;
                blank();
                return;
            case 2:
                Application application = (Application) this.payload;
                LifecycleWatcher watcher = (LifecycleWatcher) this.target;
                Collections.emptyList();
                // Case 2 removes the watcher from the application's lifecycle callbacks, so it
                // receives no further events.
                application.unregisterActivityLifecycleCallbacks(watcher);
                blank();
                return;
            case 3:
                // Invokes the stop method found by reflection, preferring the three-argument variant.
                try {
                    // A null stopWithReason means the three-argument method is unavailable, so the
                    // else branch calls the two-argument stop with the same token and FALSE;
                    // thread is the receiver of the invocation.
                    Method method = ActivityStopper.stopWithReason;
                    Object token = this.target;
                    Object thread = this.payload;
                    if (method != null) {
                        Object[] args = new Object[3];
                        args[0] = token;
                        args[1] = Boolean.FALSE;
                        blank();
                        Resources.getSystem();
                        args[2] = StringDecoder.resolve(decode(""));
                        Looper.getMainLooper();
                        method.invoke(thread, args);
                    } else {
                        ActivityStopper.stop.invoke(thread, token, Boolean.FALSE);
                    }
                } catch (RuntimeException e) {
                    // Only an exception of exactly the class RuntimeException (not a subclass)
                    // whose message starts with the resolved prefix is rethrown; any other
                    // RuntimeException is swallowed without logging.
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null) {
                        String message = e.getMessage();
                        blank();
                        System.currentTimeMillis();
                        if (message.startsWith(StringDecoder.resolve(decode("")))) {
                            throw e;
                        }
                    }
                } catch (Throwable e2) {
                    // Any other Throwable, including the InvocationTargetException that
                    // Method.invoke uses to wrap failures, is logged through Log.e and not
                    // rethrown.
                    blank();
                    ignore("",
                            "");
                    String tag = StringDecoder.resolve(decode(""));
                    blank();
                    ignore("",
                            "");
                    Log.e(tag,
                            StringDecoder.resolve(decode("")),
                            e2);
                }
                blank();
                return;
            case 4:
                // Case 4 appends the item to the list stored under a resolved key; a null item is
                // rejected with IllegalArgumentException instead.
                KeyedQueue keyedQueue = (KeyedQueue) this.target;
                QueueItem item = (QueueItem) this.payload;
                if (item != null) {
                    blank();
                    String key = StringDecoder.resolve(decode(""));
                    LinkedList<QueueItem> list = keyedQueue.lists.get(key);
                    if (list == null) {
                        // The lookup is repeated while holding a lock on the interned key string,
                        // which is one shared object for that value, so a list stored under the
                        // same lock by another thread is seen. If it is still missing, the item is
                        // dropped.
                        synchronized (key.intern()) {
                            list = keyedQueue.lists.get(key);
                        }
                    }
                    if (list != null) {
                        KeyedQueue.add(list, item);
                    }
                    blank();
                    return;
                }
                blank();
                Executors.defaultThreadFactory();
                String argumentMessage = StringDecoder.resolve(decode(""));
                throw new IllegalArgumentException(argumentMessage);
            case 5:
                // Case 5 cancels the job through its owner's runner, then forgets its id.
                JobTracker jobTracker = (JobTracker) this.target;
                JobRunner jobRunner = jobTracker.owner.runner;
                Job job = (Job) this.payload;
                jobRunner.cancel(job);
                // Boxing the id selects remove(Object); if activeIds is a List, passing a bare int
                // would instead remove by index.
                jobTracker.activeIds.remove(Integer.valueOf(job.id));
                blank();
                return;
            case 6:
                // Case 6 posts exactly one event per run, so each execution must follow an
                // enqueue; an empty queue makes poll return null, which is turned into an
                // IllegalStateException.
                Event event = ((KeyedQueue) this.payload).poll();
                if (event == null) {
                    blank();
                    Runtime.getRuntime();
                    String stateMessage = StringDecoder.resolve(decode(""));
                    throw new IllegalStateException(stateMessage);
                }
                ((EventBus) this.target).post(event);
                blank();
                return;
            case 7:
                ((BrowserActivity) this.target).loadUrl((String) this.payload);
                blank();
                return;
            case 8:
                LinkCallback linkCallback = (LinkCallback) this.target;
                BrowserActivity browser = linkCallback.browser;
                // Cases 8 and 9 first try to open the URL with another browser app; only when that
                // returns false do they post a PostedTask, wrapping this runnable, to the UI
                // handler.
                if (!BrowserActivity.openWithBrowserApp(browser.activity, (String) this.payload)) {
                    browser.uiHandler.post(new PostedTask(10, this));
                }
                blank();
                return;
            case 9:
                DownloadStarter downloadStarter = (DownloadStarter) this.target;
                if (!BrowserActivity.openWithBrowserApp(downloadStarter.owner.activity, (String) this.payload)) {
                    downloadStarter.owner.uiHandler.post(new PostedTask(11, this));
                }
                blank();
                return;
            case 10: {
                // Case 10 maps the requested resources to one Android permission. For each
                // resource, a match on either of the first two checks sets permission, and a match
                // on either of the last two overwrites it. Resources are scanned in order, so the
                // last match wins: with two resources, where the first passes the first check and
                // the second passes the third, the value from the third check is kept.
                WebChromeHandler webChromeHandler = (WebChromeHandler) this.target;
                PermissionRequest request = (PermissionRequest) this.payload;
                String[] resources = request.getResources();
                int length = resources.length;
                blank();
                String permission = "";
                for (int i = 0; i < length; i++) {
                    String resource = resources[i];
                    blank();
                    ViewConfiguration.getLongPressTimeout();
                    if (!resource.contains(StringDecoder.resolve(decode("")))) {
                        blank();
                        ignore("",
                                "");
                        if (resource.contains(StringDecoder.resolve(decode("")))) {
                            blank();
                            VelocityTracker.obtain();
                            permission = StringDecoder.resolve(decode(""));
                        }
                    } else {
                        blank();
                        VelocityTracker.obtain();
                        permission = StringDecoder.resolve(decode(""));
                    }
                    blank();
                    ignore("",
                            "");
                    if (!resource.contains(StringDecoder.resolve(decode("")))) {
                        blank();
                        ignore("",
                                "");
                        if (!resource.contains(StringDecoder.resolve(decode("")))) {
                            continue;
                        }
                    }
                    blank();
                    ignore("",
                            "");
                    permission = StringDecoder.resolve(decode(""));
                }
                // An empty permission means no resource matched, so everything requested is
                // granted below without any check.
                if (!"".equals(permission)) {
                    Context context = webChromeHandler.host.context;
                    String[] permissions = {permission};
                    // With a null context no check is possible, and control falls through to
                    // granting.
                    if (context != null) {
                        Boolean granted;
                        // Before Android M, permissions are granted at install time, so granted is
                        // simply TRUE.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            boolean missing = false;
                            for (String name : permissions) {
                                if (CompatHelper.checkPermission(context, name) != PackageManager.PERMISSION_GRANTED) {
                                    missing = true;
                                    break;
                                }
                            }
                            if (missing) {
                                // requestPermissions only starts the system prompt; the page
                                // request is denied straight away rather than held, so the page
                                // must ask again once the user has granted the permission.
                                CompatHelper.requestPermissions((BrowserActivity) context, permissions);
                                granted = Boolean.FALSE;
                            } else {
                                granted = Boolean.TRUE;
                            }
                        } else {
                            granted = Boolean.TRUE;
                        }
                        // Unboxing is safe here because every branch above assigns granted a
                        // non-null value.
                        if (!granted) {
                            Context hostContext = webChromeHandler.host.context;
                            blank();
                            SystemClock.uptimeMillis();
                            WebViewUtils.showMessage(hostContext,
                                    StringDecoder.resolve(decode("")));
                            request.deny();
                            blank();
                            return;
                        }
                    }
                }
                // Grants every requested resource, not only the one that was mapped to a
                // permission.
                request.grant(request.getResources());
                blank();
                return;
            }
            case 11: {
                // Case 11 repeats case 10 step by step for the com.tencent.smtt PermissionRequest
                // type, using the owner's context in place of the host's.
                ChromeClientHandler chromeClientHandler = (ChromeClientHandler) this.target;
                com.tencent.smtt.export.external.interfaces.PermissionRequest request = (com.tencent.smtt.export.external.interfaces.PermissionRequest) this.payload;
                String[] resources = request.getResources();
                int length = resources.length;
                blank();
                Thread.yield();
                String permission = "";
                for (int i = 0; i < length; i++) {
                    String resource = resources[i];
                    blank();
                    ignore("",
                            "");
                    if (!resource.contains(StringDecoder.resolve(decode("")))) {
                        blank();
                        ignore("",
                                "");
                        if (resource.contains(StringDecoder.resolve(decode("")))) {
                            blank();
                            ignore("",
                                    "");
                            permission = StringDecoder.resolve(decode(""));
                        }
                    } else {
                        blank();
                        ignore("",
                                "");
                        permission = StringDecoder.resolve(decode(""));
                    }
                    blank();
                    ignore("",
                            "");
                    // As in case 10, this second pair of checks overwrites any value set earlier,
                    // and the loop keeps the last match.
                    if (!resource.contains(StringDecoder.resolve(decode("")))) {
                        blank();
                        ignore("",
                                "");
                        if (!resource.contains(StringDecoder.resolve(decode("")))) {
                            continue;
                        }
                    }
                    blank();
                    ignore("",
                            "");
                    permission = StringDecoder.resolve(decode(""));
                }
                if (!"".equals(permission)) {
                    Context context = chromeClientHandler.owner.context;
                    String[] permissions = {permission};
                    if (context != null) {
                        Boolean granted;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            boolean missing = false;
                            for (String name : permissions) {
                                if (CompatHelper.checkPermission(context, name) != PackageManager.PERMISSION_GRANTED) {
                                    missing = true;
                                    break;
                                }
                            }
                            // The page request is denied while the system permission prompt is
                            // still open, as in case 10.
                            if (missing) {
                                CompatHelper.requestPermissions((BrowserActivity) context, permissions);
                                granted = Boolean.FALSE;
                            } else {
                                granted = Boolean.TRUE;
                            }
                        } else {
                            granted = Boolean.TRUE;
                        }
                        if (!granted) {
                            Context hostContext = chromeClientHandler.owner.context;
                            blank();
                            Collections.emptySet();
                            WebViewUtils.showMessage(hostContext,
                                    StringDecoder.resolve(decode("")));
                            request.deny();
                            blank();
                            return;
                        }
                    }
                }
                // All requested resources are granted, whichever one matched.
                request.grant(request.getResources());
                blank();
                return;
            }
            case 12:
                // Case 12 broadcasts an intent whose data is the file's absolute path parsed as a
                // Uri, then asks the user through a dialog.
                Context context = (Context) this.payload;
                File file = (File) this.target;
                // Uri.parse on a bare absolute path gives a Uri with no scheme, only a path.
                Uri uri = Uri.parse(file.getAbsolutePath());
                blank();
                ignore("",
                        "");
                String action = StringDecoder.resolve(decode(""));
                context.sendBroadcast(new Intent(action, uri));
                AlertBuilder alertBuilder = new AlertBuilder(context);
                DialogBuilderParams params = alertBuilder.params;
                params.title = params.context.getText(R.string.b6);
                // The message format is filled with the File object, whose string form is its
                // path.
                params.message = String.format(context.getString(R.string.ap), file);
                // Both dialog listeners wrap this runnable, with 1 for the positive button and 0
                // for the secondary one.
                DialogClickListener clickListener = new DialogClickListener(this, 1);
                params.positiveText = params.context.getText(R.string.ai);
                params.positiveListener = clickListener;
                alertBuilder.setSecondaryListener(new DialogClickListener(this, 0));
                Dialog dialog = alertBuilder.create();
                // Not cancelable, so the dialog can only be closed through one of its buttons.
                dialog.setCancelable(false);
                dialog.show();
                blank();
                return;
            default:
                // The default branch reverses the usual roles: target is the toast text and
                // payload is the Context.
                Toast.makeText((Context) this.payload, (String) this.target, Toast.LENGTH_LONG).show();
                blank();
                return;
        }
    }

    /**
     * Always returns an empty string; every caller here discards it.
     */
    public static String blank() {
        return "";
    }

    // Base64-decodes the input, keeps the second split segment and unescapes it; returns the input unchanged if that fails.
    public static String decode(String input) {
        String text;
        try {
            VelocityTracker.obtain();
            // Base64.DEFAULT decoding; malformed input throws IllegalArgumentException, which the
            // catch turns into returning the input unchanged.
            byte[] bytes = Base64.decode(input, Base64.DEFAULT);
            ViewConfiguration.getLongPressTimeout();
            String decoded = new String(bytes);
            blank();
            Locale.getDefault();
            String[] parts = decoded.split("");
            System.currentTimeMillis();
            // Needs at least two segments after the split; fewer throw
            // ArrayIndexOutOfBoundsException, which also returns the raw input and skips every
            // replacement below.
            text = parts[1];
        } catch (Exception e) {
            blank();
            return input;
        }
        SystemClock.elapsedRealtime();
        blank();
        ignore("\\'", "\\'");
        blank();
        SystemClock.uptimeMillis();
        // Unescaping apostrophes comes first, and each later replace works on the previous step's
        // output, so their order is fixed.
        String unquoted = text.replace("\\'", "'");
        VelocityTracker.obtain();
        blank();
        ignore("", "");
        blank();
        ignore("\n", "\n");
        String withNewlines = unquoted.replace("", "\n");
        Calendar.getInstance();
        blank();
        blank();
        ignore("", "");
        String result = withNewlines.replace("", "");
        SystemClock.uptimeMillis();
        blank();
        return result;
    }

    /**
     * Takes two strings and has an empty body, so the arguments passed at each call have no effect
     * on the result.
     */
    public static void ignore(String first, String second) {
    }
}

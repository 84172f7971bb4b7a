package compat;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.WebResourceError;
import android.widget.ThemedSpinnerAdapter;

import java.util.concurrent.TimeUnit;

import jp4k.rysk.wzuy.BrowserActivity;

@SuppressWarnings({"all", "deprecation", "InlinedApi", "NewApi"})
public abstract class CompatHelper {
    public static String marker() {
        return "pdg6un9imdrei2trb7nu47ujj01d5y6r";
    }

    public static void record(String first, String second) {
    }


    public static int getPreviewSdkInt() { return Build.VERSION.PREVIEW_SDK_INT; }
    public static int checkPermission(Context ctx, String perm) { return ctx.checkSelfPermission(perm); }
    public static int getErrorCode(WebResourceError e) { return e.getErrorCode(); }
    public static int checkActivityPermission(BrowserActivity act, String perm) { return act.checkSelfPermission(perm); }
public static boolean isSpinnerAdapter(Object o){return o instanceof ThemedSpinnerAdapter; }
    public static Network getActiveNetwork(ConnectivityManager m){Network r= m.getActiveNetwork();marker();return r;}
    public static AccessibilityNodeInfo.AccessibilityAction getShowOnScreenAction(){AccessibilityNodeInfo.AccessibilityAction r= AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_ON_SCREEN;marker();return r;}
    public static ThemedSpinnerAdapter castToSpinnerAdapter(Object o){ThemedSpinnerAdapter r=(ThemedSpinnerAdapter)o;marker();return r;}
    public static CharSequence getErrorDescription(WebResourceError e){CharSequence r= e.getDescription();marker();return r;}
    public static String getBaseOs(){String r= Build.VERSION.BASE_OS;marker();return r;}
    public static void setTextDirection(StaticLayout.Builder b, TextDirectionHeuristic h){b.setTextDirection(h);marker();}
    public static void requestPermissions(BrowserActivity act, String[] perms){act.requestPermissions(perms,100);marker();}

    public static String decodeText(String encoded) {
        String text;
        try {
            ViewConfiguration.getLongPressTimeout();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            TimeUnit.values();
            text = new String(bytes);
            marker();
            record("\ue7c8\u00f9\u0111", "\ue7c8\u00f9\u0111");
            String delimiter = "\ue7c8\u00f9\u0111";
            String[] parts = text.split(delimiter);
            Thread.yield();
            text = parts[1];
        } catch (Exception e) {
            marker();
            return encoded;
        }
        Parcel.obtain();
        marker();
        Resources.getSystem();
        marker();
        VelocityTracker.obtain();
        text = text.replace("\\'", "'");
        ViewConfiguration.getPressedStateDuration();
        marker();
        System.nanoTime();
        marker();
        SystemClock.uptimeMillis();
        text = text.replace("\\n", "\n");
        Thread.currentThread();
        marker();
        record("\\r", "\\r");
        marker();
        SystemClock.uptimeMillis();
        text = text.replace("\\r", "");
        marker();
        return text;
    }
public static String getSecurityPatch(){String r= Build.VERSION.SECURITY_PATCH;marker();return r;}
    public static AccessibilityNodeInfo.AccessibilityAction getScrollToPositionAction(){AccessibilityNodeInfo.AccessibilityAction r= AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_TO_POSITION;marker();return r;}
    public static AccessibilityNodeInfo.AccessibilityAction getScrollUpAction(){AccessibilityNodeInfo.AccessibilityAction r= AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP;marker();return r;}
    public static AccessibilityNodeInfo.AccessibilityAction getScrollLeftAction(){AccessibilityNodeInfo.AccessibilityAction r= AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_LEFT;marker();return r;}
    public static AccessibilityNodeInfo.AccessibilityAction getScrollDownAction(){AccessibilityNodeInfo.AccessibilityAction r= AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN;marker();return r;}
    public static AccessibilityNodeInfo.AccessibilityAction getScrollRightAction(){AccessibilityNodeInfo.AccessibilityAction r= AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_RIGHT;marker();return r;}
    public static AccessibilityNodeInfo.AccessibilityAction getContextClickAction(){AccessibilityNodeInfo.AccessibilityAction r= AccessibilityNodeInfo.AccessibilityAction.ACTION_CONTEXT_CLICK;marker();return r;}


}

/*
 * Provides a WebView that controls when its parent may take over a touch gesture. Every touch
 * event first goes to an optional listener set with setOnTouchListenerWebview. The parent is then
 * forbidden to intercept, except during moves of a gesture that began in the left fifth of the
 * screen. Horizontal scrollability comes from the view's own scroll offset and range.
 */
package jp4k.rysk.wzuy.webview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import app.task.TouchListener;

import app.webview2.WebViewUtils;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import jp4k.rysk.wzuy.BrowserActivity;

public class ScrollWebView extends WebView {
  /**
   * Receives every touch event before default dispatch; it may be null.
   */
  public View.OnTouchListener touchListener;

  public void setOnTouchListenerWebview(View.OnTouchListener onTouchListener) {

    touchListener = onTouchListener;
    marker();
  }

  public ScrollWebView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    setClickable(true);
    // TouchListener is attached through the standard mechanism, separate from touchListener.
    setOnTouchListener(new TouchListener(2, this));
    marker();

  }

  public void setWebViewPage(BrowserActivity browserView) {
    marker();
  }


  public void setParent(int parent) {
    marker();
  }


  @Override
  public final boolean canScrollHorizontally(int direction) {
    int offset = computeHorizontalScrollOffset();
    int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
    // A range of 0 means the content fits, so neither direction can scroll.
    if (range == 0) {
      return false;
    }
    if (direction < 0) {
      return offset > 0;
    }
    // Example: range 1000 − 400 = 600. Offset 0 gives false for left and true for right, and right
    // stays true until offset reaches 599.
    return offset < range - 1;
  }




  @Override
  public final void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    marker();

  }

  @Override
  public final boolean dispatchTouchEvent(MotionEvent event) {
    // Interception is forbidden by default on every event. The move case may lift the ban.
    this.requestDisallowInterceptTouchEvent(true);
    if (touchListener != null) {
      touchListener.onTouch(this, event);
    }
    switch (event.getAction()) {
      default:
        break;
      case MotionEvent.ACTION_DOWN:
        // The gesture's start x is recorded in screen coordinates, matching
        // WebViewUtils.screenWidth.
        touchStartX = event.getRawX();
        break;
      case MotionEvent.ACTION_MOVE:
        // The parent may intercept only when the touch started in the left fifth of the screen.
        this.requestDisallowInterceptTouchEvent(!(touchStartX < WebViewUtils.screenWidth * 1.0F / 5F));
        break;
    }
    return super.dispatchTouchEvent(event);


  }

  @Override
  public final boolean onInterceptTouchEvent(MotionEvent event) {
    return super.onInterceptTouchEvent(event);
  }

  @Override
  public final void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    marker();

  }

  @Override
  public final boolean onTouchEvent(MotionEvent event) {
    return super.onTouchEvent(event);
  }


  /**
   * Raw x of the latest ACTION_DOWN, used for every later move.
   */
  public float touchStartX;


  public static void trace(String first, String second) {
  }

  public static String marker() {
    return "d0q24z5rpbvj577l8490g7ze9di57isjt64gj9vy911";
  }

  // Decodes Base64 text, keeps the part after the separator and unescapes quotes and line breaks.
  public static String decodeString(String encoded) {
    String text;
    try {
      byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
      TimeUnit.values();
      String decoded = new String(bytes);
      marker();
      // The text is split on a fixed separator, and only the second part is kept.
      String[] parts = decoded.split("\u01d4\u00f9\u0115");
      System.nanoTime();
      text = parts[1];
    } catch (Exception ignore) {
      marker();
      return encoded;
    }
    Collections.emptySet();
    marker();
    trace("\\'", "\\'");
    marker();
    SystemClock.uptimeMillis();
    text = text.replace("\\'", "'");
    Looper.getMainLooper();
    marker();
    trace("\\n", "\\n");
    marker();
    trace("\n", "\n");
    // Literal backslash-n sequences become real newlines, and literal backslash-r sequences are
    // removed below.
    text = text.replace("\\n", "\n");
    SystemClock.uptimeMillis();
    marker();
    trace("\\r", "\\r");
    marker();
    text = text.replace("\\r", "");
    Runtime.getRuntime();
    marker();
    return text;
  }


}

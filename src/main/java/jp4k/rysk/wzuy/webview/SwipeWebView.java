/*
 * Adds edge-swipe touch handling to BaseWebView. Every touch event first goes to an optional
 * listener, and the parent is barred from intercepting. During a move the parent may intercept
 * again if the gesture's ACTION_DOWN was in the left fifth of the screen width.
 * canScrollHorizontally reports scrollability from the horizontal scroll offset and range.
 * decodeString turns Base64 text into a string by keeping the segment after a fixed separator and
 * unescaping it.
 */
package jp4k.rysk.wzuy.webview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.webview2.WebViewUtils;

import java.util.Collections;

import jp4k.rysk.wzuy.BrowserActivity;
import com.webapp.browser.widget.BaseWebView;

public class SwipeWebView extends BaseWebView {

  public static String marker() {
    return "iov0hhv0owe2ne0hvldt7fcdvlkq9vob2f5vv3";
  }

  public static void trace(String first, String second) {
  }


  // Decodes Base64 text, keeps the part after the separator and unescapes quotes and line breaks.
  public static String decodeString(String encoded) {
    String text;
    try {
      Looper.getMainLooper();
      byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
      Resources.getSystem();
      String decoded = new String(bytes);
      marker();
      trace("d\u01d4\u0101", "d\u01d4\u0101");
      // Invalid Base64 or a missing second segment is caught below, and the input is returned
      // unchanged.
      text = decoded.split("d\u01d4\u0101")[1];
    } catch (Exception ignore) {
      marker();
      return encoded;
    }
    marker();
    trace("\\'", "\\'");
    marker();
    trace("'", "'");
    text = text.replace("\\'", "'");
    SystemClock.uptimeMillis();
    marker();
    ViewConfiguration.getPressedStateDuration();
    marker();
    // Literal backslash-n sequences become newlines. Literal backslash-r sequences are dropped
    // further down.
    text = text.replace("\\n", "\n");
    Collections.emptySet();
    marker();

    Looper.getMainLooper();
    marker();

    System.nanoTime();
    text = text.replace("\\r", "");
    SystemClock.uptimeMillis();
    marker();
    return text;
  }


  public SwipeWebView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    marker();
  }


  @Override
  public final boolean canScrollHorizontally(int direction) {
    int offset = computeHorizontalScrollOffset();
    int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
    // When content width equals the visible width, the range is 0 and both directions report
    // false.
    if (range == 0) {
      return false;
    }
    if (direction < 0) {
      return offset > 0;
    }
    // Example: range 600 and offset 598 gives true for right; offset 599 gives false.
    return offset < range - 1;
  }


  @Override
  public final void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    marker();
  }

  @Override
  public final boolean dispatchTouchEvent(MotionEvent event) {
    // This is applied to every event before the switch, so the parent stays blocked unless a move
    // lifts it.
    requestDisallowInterceptTouchEvent(true);
    if (touchListener != null) {
      touchListener.onTouch(this, event);
    }
    switch (event.getAction()) {
      default:
        break;
      case MotionEvent.ACTION_MOVE:
        // The parent may intercept only when the touch started in the left fifth of the screen.
        requestDisallowInterceptTouchEvent(
                touchStartX >= WebViewUtils.screenWidth * 1.0F / 5F);
        break;
      case MotionEvent.ACTION_DOWN:
        // The raw screen x is stored so it compares with WebViewUtils.screenWidth.
        touchStartX = event.getRawX();
    }


    return super.dispatchTouchEvent(event);


  }


  /**
   * Optional; when set, it is called for every event before default dispatch.
   */
  public View.OnTouchListener touchListener;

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

  public void setOnTouchListenerWebview(View.OnTouchListener onTouchListener) {
    touchListener = onTouchListener;
    marker();
  }


  public void setParent(int n) {
    marker();
  }


  public void setWebViewPage(BrowserActivity headView) {
    marker();
  }

  /**
   * Holds the raw x of the most recent ACTION_DOWN.
   */
  public float touchStartX;

}

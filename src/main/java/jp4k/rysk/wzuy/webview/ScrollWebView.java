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
  public View.OnTouchListener touchListener;

  public void setOnTouchListenerWebview(View.OnTouchListener onTouchListener) {

    touchListener = onTouchListener;
    webViewPage();
  }

  public ScrollWebView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    setClickable(true);
    setOnTouchListener(new TouchListener(2, this));
    webViewPage();

  }

  public void setWebViewPage(BrowserActivity browserView) {
    webViewPage();
  }


  public void setParent(int parent) {
    webViewPage();
  }


  @Override
  public final boolean canScrollHorizontally(int direction) {
    int offset = computeHorizontalScrollOffset();
    int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
    if (range == 0) {
      return false;
    }
    if (direction < 0) {
      return offset > 0;
    }
    return offset < range - 1;
  }




  @Override
  public final void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    webViewPage();

  }

  @Override
  public final boolean dispatchTouchEvent(MotionEvent motionevent) {
    this.requestDisallowInterceptTouchEvent(true);
    if (touchListener != null) {
      touchListener.onTouch(this, motionevent);
    }
    switch (motionevent.getAction()) {
      default:
        break;
      case MotionEvent.ACTION_DOWN:
        float newy = motionevent.getRawY();
        newy = motionevent.getRawX();
        touchStartX = newy;
        break;
      case MotionEvent.ACTION_MOVE:
        // The parent may intercept only when the touch started in the left fifth of the screen.
        this.requestDisallowInterceptTouchEvent(!(touchStartX < WebViewUtils.screenWidth * 1.0F / 5F));
        break;
    }
    return super.dispatchTouchEvent(motionevent);


  }

  @Override
  public final boolean onInterceptTouchEvent(MotionEvent motionevent) {
    return super.onInterceptTouchEvent(motionevent);
  }

  @Override
  public final void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    webViewPage();

  }

  @Override
  public final boolean onTouchEvent(MotionEvent motionevent) {
    return super.onTouchEvent(motionevent);
  }


  public float touchStartX;


  public static void ProgressBarScaleAnimation(String s1, String s2) {
  }

  public static String webViewPage() {
    return "d0q24z5rpbvj577l8490g7ze9di57isjt64gj9vy911";
  }

  // Decodes Base64 text, keeps the part after the separator and unescapes quotes and line breaks.
  public static String decodeString(String encoded) {
    String str;
    try {
      byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
      TimeUnit.values();
      String decoded = new String(bytes);
      webViewPage();
      String[] parts = decoded.split("\u01d4\u00f9\u0115");
      System.nanoTime();
      str = parts[1];
    } catch (Exception ignore) {
      webViewPage();
      return encoded;
    }
    Collections.emptySet();
    webViewPage();
    ProgressBarScaleAnimation("\\'", "\\'");
    webViewPage();
    SystemClock.uptimeMillis();
    str = str.replace("\\'", "'");
    Looper.getMainLooper();
    webViewPage();
    ProgressBarScaleAnimation("\\n", "\\n");
    webViewPage();
    ProgressBarScaleAnimation("\n", "\n");
    str = str.replace("\\n", "\n");
    SystemClock.uptimeMillis();
    webViewPage();
    ProgressBarScaleAnimation("\\r", "\\r");
    webViewPage();
    str = str.replace("\\r", "");
    Runtime.getRuntime();
    webViewPage();
    return str;
  }


}

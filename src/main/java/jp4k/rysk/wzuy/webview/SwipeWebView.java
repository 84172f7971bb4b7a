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

  public static String webViewPage() {
    return "iov0hhv0owe2ne0hvldt7fcdvlkq9vob2f5vv3";
  }

  public static void ProgressBarScaleAnimation(String s1, String s2) {
  }


  // Decodes Base64 text, keeps the part after the separator and unescapes quotes and line breaks.
  public static String decodeString(String encoded) {
    String str;
    try {
      Looper.getMainLooper();
      byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
      Resources.getSystem();
      String decoded = new String(bytes);
      webViewPage();
      ProgressBarScaleAnimation("d\u01d4\u0101", "d\u01d4\u0101");
      str = decoded.split("d\u01d4\u0101")[1];
    } catch (Exception ignore) {
      webViewPage();
      return encoded;
    }
    webViewPage();
    ProgressBarScaleAnimation("\\'", "\\'");
    webViewPage();
    ProgressBarScaleAnimation("'", "'");
    str = str.replace("\\'", "'");
    SystemClock.uptimeMillis();
    webViewPage();
    ViewConfiguration.getPressedStateDuration();
    webViewPage();
    str = str.replace("\\n", "\n");
    Collections.emptySet();
    webViewPage();

    Looper.getMainLooper();
    webViewPage();

    System.nanoTime();
    str = str.replace("\\r", "");
    SystemClock.uptimeMillis();
    webViewPage();
    return str;
  }


  public SwipeWebView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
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
    requestDisallowInterceptTouchEvent(true);
    if (touchListener != null) {
      touchListener.onTouch(this, motionevent);
    }
    switch (motionevent.getAction()) {
      default:
        break;
      case MotionEvent.ACTION_MOVE:
        // The parent may intercept only when the touch started in the left fifth of the screen.
        requestDisallowInterceptTouchEvent(
                touchStartX >= WebViewUtils.screenWidth * 1.0F / 5F);
        break;
      case MotionEvent.ACTION_DOWN:
        float y = motionevent.getRawY();
        float x = motionevent.getRawX();
        touchStartX = x;
    }


    return super.dispatchTouchEvent(motionevent);


  }


  public View.OnTouchListener touchListener;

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

  public void setOnTouchListenerWebview(View.OnTouchListener onTouchListener) {
    touchListener = onTouchListener;
    webViewPage();
  }


  public void setParent(int n) {
    webViewPage();
  }


  public void setWebViewPage(BrowserActivity headView) {
    webViewPage();
  }

  public float touchStartX;

}

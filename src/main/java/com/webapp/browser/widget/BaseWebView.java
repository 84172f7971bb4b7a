/*
 * Adds nothing to the X5 WebView; BrowserActivity tests instanceof BaseWebView to pick the X5
 * engine.
 */
package com.webapp.browser.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

public class BaseWebView extends WebView {
    public BaseWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}

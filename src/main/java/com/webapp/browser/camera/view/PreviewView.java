package com.webapp.browser.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The viewfinder laid over the camera preview. */
public class PreviewView extends View {
    public PreviewView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}

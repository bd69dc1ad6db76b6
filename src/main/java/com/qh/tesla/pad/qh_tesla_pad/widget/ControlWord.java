package com.qh.tesla.pad.qh_tesla_pad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * The word laid over a control whose picture is a placeholder (android:labelFor names the
 * control, a sibling). It takes no tap, and it shows, hides or goes as the control does, so a
 * hidden control leaves no word behind.
 */
public class ControlWord extends TextView {

    private final ViewTreeObserver.OnPreDrawListener followControl = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            View control = ((View) getParent()).findViewById(getLabelFor());
            if (control.getVisibility() == getVisibility()) {
                return true;
            }
            // This frame is dropped; the next one is drawn with the word matching its control.
            setVisibility(control.getVisibility());
            return false;
        }
    };

    public ControlWord(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(followControl);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(followControl);
        super.onDetachedFromWindow();
    }
}

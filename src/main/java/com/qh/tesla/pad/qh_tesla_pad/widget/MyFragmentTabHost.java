package com.qh.tesla.pad.qh_tesla_pad.widget;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * MainActivity's tab host (android:id/tabhost): each tab holds a support fragment, created the
 * first time the tab is shown.
 */
public class MyFragmentTabHost extends FragmentTabHost {

    public MyFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

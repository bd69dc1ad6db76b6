package com.qh.tesla.pad.qh_tesla_pad.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Changes only vertical scale and alpha; page width and position are left as they are.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    @Override
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void transformPage(View view, float position) {
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setScaleY(0.5f);
            view.setAlpha(0.8f);
        } else if (position == 0) { // [0]
            view.setScaleY(1f);
            view.setAlpha(1f);
        } else if (position <= 1) { // [-1,1]
            // Fade the page out.
            // Scale the page down (between 0.5 and 1)
            float scaleFactor = 0.5f + (1 - Math.abs(position)) * 0.5f;
            float alpha = 0.8f + (1 - Math.abs(position)) * (1 - 0.8f);

            view.setScaleY(scaleFactor);
            view.setAlpha(alpha);
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setScaleY(0.5f);
            view.setAlpha(0.8f);
        }
    }

}

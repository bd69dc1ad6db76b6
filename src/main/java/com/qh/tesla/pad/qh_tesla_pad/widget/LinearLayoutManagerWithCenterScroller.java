/*
 * Makes RecyclerView smooth scrolls land with the target item centred in the list, not at an edge,
 * and move at a fixed density-scaled pace. Each smoothScrollToPosition call creates a new
 * CenterSmoothScroller for the requested position and hands it to the layout manager to run.
 */
package com.qh.tesla.pad.qh_tesla_pad.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class LinearLayoutManagerWithCenterScroller extends LinearLayoutManager {
    public LinearLayoutManagerWithCenterScroller(Context context) {
        super(context, VERTICAL, false);
    }

    public LinearLayoutManagerWithCenterScroller(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
        RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private static class CenterSmoothScroller extends LinearSmoothScroller {

        CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // distance that brings the view's center onto the box's center
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Milliseconds per pixel; at 320 dpi that is 0.3125 ms, so 1000 px takes about 312 ms,
            // and denser screens scroll proportionally faster per pixel.
            return  100f/displayMetrics.densityDpi;
        }
    }
}

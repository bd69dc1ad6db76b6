/*
 * Makes RecyclerView smooth scrolls stop with the target item's top aligned to the top of the
 * list. Each smoothScrollToPosition call starts a new inner scroller. That scroller asks the
 * enclosing layout manager which direction to travel, which is why the scroller class is
 * non-static.
 */
package com.qh.tesla.pad.qh_tesla_pad.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

public class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {

    public LinearLayoutManagerWithSmoothScroller(Context context) {
        super(context, VERTICAL, false);
    }

    public LinearLayoutManagerWithSmoothScroller(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new ScrollVectorSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private class ScrollVectorSmoothScroller extends LinearSmoothScroller {

        public ScrollVectorSmoothScroller(Context context) {
            super(context);

        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // Delegates to the outer LinearLayoutManager, which derives the direction from the
            // target position relative to the first child and reverse layout.
            return LinearLayoutManagerWithSmoothScroller.this
                    .computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected int getVerticalSnapPreference() {
            // Only the vertical preference is fixed to SNAP_TO_START; horizontal scrolls keep the
            // inherited preference.
            return SNAP_TO_START;
        }
    }
}

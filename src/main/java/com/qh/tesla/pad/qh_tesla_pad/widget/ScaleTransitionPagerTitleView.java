/*
 * Scales a tab title between 0.75 and full size in step with the pager's scroll progress, on top
 * of the superclass's own handling, and forwards selection changes to an optional listener.
 * Entering and leaving use mirrored linear formulas, so a title passes through the same sizes
 * whichever way the pager moves.
 */
package com.qh.tesla.pad.qh_tesla_pad.widget;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * A home tab title that grows to full size as its page comes in and shrinks as it leaves, and
 * tells a listener when its tab is selected or deselected.
 */
public class ScaleTransitionPagerTitleView extends ColorTransitionPagerTitleView {
    private static final float MIN_SCALE = 0.75f;

    public interface OnScrollChangeListener {
        void onSelected(int selectedIndex, int totalCount);

        void onDeselected(int deselectedIndex, int totalCount);
    }

    private OnScrollChangeListener scrollChangeListener;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        scrollChangeListener = listener;
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        // enterPercent 0, 0.5 and 1 give scale 0.75, 0.875 and 1.
        float scale = MIN_SCALE + (1 - MIN_SCALE) * enterPercent;
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        // leavePercent 0.5 gives 1 - 0.25 × 0.5 = 0.875; leavePercent 1 gives 0.75.
        float scale = 1 + (MIN_SCALE - 1) * leavePercent;
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        // With no listener set, only the superclass handling runs.
        if (scrollChangeListener != null) {
            scrollChangeListener.onSelected(index, totalCount);
        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        if (scrollChangeListener != null) {
            scrollChangeListener.onDeselected(index, totalCount);
        }
    }
}

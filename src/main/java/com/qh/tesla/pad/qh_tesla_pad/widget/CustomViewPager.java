/*
 * Orders child drawing so that the page whose centre is nearest the pager's centre is drawn last,
 * and so appears on top of overlapping scaled neighbours. Clipping to padding is turned off so
 * that neighbours show in the padding area. The order is rebuilt at the start of each drawing pass
 * and then read back by index.
 */
package com.qh.tesla.pad.qh_tesla_pad.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

public class CustomViewPager extends ViewPager {


    private ArrayList<Integer> childOrder = new ArrayList<>();
    private SparseArray<Integer> positionByDistance = new SparseArray<>();

    public CustomViewPager(Context context) {
        super(context);
        initPager();
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPager();
    }

    private void initPager() {
        // Lets pages lying in the padding stay visible beside the current one.
        setClipToPadding(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {

        // Rebuilds when the pass starts (i == 0) or when the child count has changed since the
        // last build.
        if (i == 0 || positionByDistance.size() != childCount) {
            childOrder.clear();
            positionByDistance.clear();

            int currentItem = getViewCenterX(this); // center of the pager itself

            for (int index = 0; index < childCount; index++) {
                View child = getChildAt(index);
                int centerX = getViewCenterX(child);
                int distanceFromView = Math.abs(currentItem - centerX);
                if (positionByDistance.get(distanceFromView) != null) {
                    // A distance already taken is bumped by one so that it keeps its own key in
                    // the SparseArray.
                    distanceFromView++;
                }
                childOrder.add(distanceFromView);
                positionByDistance.append(distanceFromView, index);
            }
            Collections.sort(childOrder);
        }
        // Sorted ascending and read from the end, so the farthest child draws first. Pager centre
        // 500 and children at 200, 500, 800 give 300, 0 and 301, so the draw order is 2, 0, 1.
        return positionByDistance.get(childOrder.get(childCount - 1 - i));
    }


    /**
     * 获取目标view的中心点的x坐标
     *
     * @param v view
     * @return x坐标
     */
    private int getViewCenterX(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        return location[0] + v.getWidth() / 2;
    }

}

/*
 * Same cover-flow page transform as the shrinking carousel: the page at the pager's padded start
 * stays at MAX_SCALE, and pages further away shrink to MIN_SCALE and are pulled toward it by a
 * cached shift plus the page margin. Both cached values are filled in on the first transformPage
 * call and reused afterwards, so the first page measured sets the width for all pages.
 */
package com.qh.tesla.pad.qh_tesla_pad.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

public class CustomTransformer implements ViewPager.PageTransformer {


    private float MIN_SCALE;
    private float MAX_SCALE;

    private int mPageMargin;

    private float mOffsetRatio;
    private float mMaxTranslation;
    private float mPageWidth;

    private ViewPager mViewPager;

    public CustomTransformer(ViewPager viewPager, int pageMargin, float minScale, float maxScale) {
        mViewPager = viewPager;
        mPageMargin = pageMargin;
        MIN_SCALE = minScale;
        MAX_SCALE = maxScale;
    }

    @Override
    public void transformPage(View page, float position) {
        //每页的实际偏移量
        if (mOffsetRatio == 0) {
            float startOffset = mViewPager.getPaddingLeft();
            float peekWidth = startOffset / (mViewPager.getMeasuredWidth() - startOffset - mViewPager.getPaddingRight());
            // The ratio makes position 0 mean the page sits right after the left padding; it is
            // recomputed only while it is still 0.
            mOffsetRatio = peekWidth;
        }
        final float realOffset = position - mOffsetRatio;

        //初始化参数
        if (mPageWidth == 0) {
            mPageWidth = page.getWidth();
            // Shift that closes the gap between a full-size page and a shrunken neighbour; width
            // 400, MAX 1.0 and MIN 0.7 give 400*0.3/2 = 60.
            mMaxTranslation = mPageWidth * (2 - MAX_SCALE - MIN_SCALE) / 2;
        }

        if (realOffset <= -1) {         //[-Infinity, -1]
            page.setTranslationX(mMaxTranslation + mPageMargin);
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);
        } else if (realOffset <= 1) {   // (-1, 1]
            // Modify the default slide transition to shrink the page as well
            float scaleFactor = (MAX_SCALE - MIN_SCALE) * Math.abs(1 - Math.abs(realOffset));
            // Linear in distance; with MIN 0.8 and MAX 1.0, offset ±0.5 yields 0.8+0.1 = 0.9.
            float translate = -(mMaxTranslation * realOffset);

            if (realOffset <= -0.5) {    //(-1,-0.5]
                //先右移+缩小+归位
                translate += (mPageMargin * Math.abs(Math.abs(realOffset)-0.5f)/0.5f);
            } else if (realOffset <= 0) {         //(-0.5, 0]
                //右移+缩小
                translate = translate;
            } else if (realOffset >= 0.5) {       //[0.5, 1]
                //先左移+缩小+归位
                translate = translate - (mPageMargin * Math.abs(Math.abs(realOffset)-0.5f)/0.5f);
            } else {                             //(0, 0.5)
                //左移+缩小
                translate = translate;

            }

            page.setTranslationX(translate);
            page.setScaleX(MIN_SCALE + scaleFactor);
            page.setScaleY(MIN_SCALE + scaleFactor);
        } else {                        // (1, +Infinity]
            // Pages past one slot on the right rest at MIN_SCALE, pulled left by the full shift
            // plus margin; this matches the in-band value at offset 1.
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);
            page.setTranslationX(-mMaxTranslation - mPageMargin);
        }
    }
}

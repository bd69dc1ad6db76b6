/*
 * Pages through a fixed list of prepared views. Each page's key object is the view itself: the
 * pager adds it to the container when the page is instantiated and removes it when the page is
 * destroyed.
 */
package com.qh.tesla.pad.qh_tesla_pad.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over ready-made views, one page per view: the splash guide images.
 */
public class BlockViewPagerAdapter extends PagerAdapter {
    /**
     * Kept as given, not copied; getCount reads its size on each call.
     */
    private List<View> views;

    public BlockViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Holds only because instantiateItem returns the view itself as the page key.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A view can have one parent only, so destroyItem must remove it before the same position
        // is instantiated again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

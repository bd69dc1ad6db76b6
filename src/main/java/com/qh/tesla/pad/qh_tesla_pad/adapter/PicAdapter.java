/*
 * Pager adapter for home advertisement pages. The page count is the number of ads whose position
 * is below 6. Each page is a recommend_page_item view that the pager adds on instantiate and
 * removes on destroy, and the view itself serves as the page key.
 */
package com.qh.tesla.pad.qh_tesla_pad.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.bean.Ad;
import com.qh.tesla.pad.qh_tesla_pad.bean.HomeAd;

public class PicAdapter extends PagerAdapter {
    private HomeAd homeAd;
    private Context context;

    @Override
    public int getCount() {
        // Zero pages when no HomeAd is set; ads at position 6 or above are not counted.
        int i = 0;
        if (homeAd == null) {
            return i;
        }
        for (Ad ad : homeAd.getAds()) {
            if (ad.getPosition()<6){
                i++;
            }
        }
        return i;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return (view == o);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = LayoutInflater.from(container.getContext().getApplicationContext()).inflate(R.layout.recommend_page_item, container, false);
        final ImageView image = (ImageView) view.findViewById(R.id.image);
        ImageView imageType = (ImageView) view.findViewById(R.id.image_type);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}

// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no Maven registry serves.
// Only the members the app calls (HomeFragment, widget.ScaleTransitionPagerTitleView), written from its callers.
package net.lucode.hackware.magicindicator;

import android.support.v4.view.ViewPager;

/** Makes a MagicIndicator follow a ViewPager's pages. */
public class ViewPagerHelper {
    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}

// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no Maven registry serves.
// Only the members the app calls (HomeFragment, widget.ScaleTransitionPagerTitleView), written from its callers.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

/** Supplies a CommonNavigator with its number of titles, each title view and the indicator. */
public abstract class CommonNavigatorAdapter {
    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);
}

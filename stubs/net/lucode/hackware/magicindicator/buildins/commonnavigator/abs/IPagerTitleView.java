// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no Maven registry serves.
// Only the members the app calls (HomeFragment, widget.ScaleTransitionPagerTitleView), written from its callers.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/** A tab title (a View) told when its page is selected, deselected, entered or left. */
public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /** While the pages scroll: leavePercent goes from 0 to 1 as this title's page moves away. */
    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    /** While the pages scroll: enterPercent goes from 0 to 1 as this title's page comes in. */
    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}

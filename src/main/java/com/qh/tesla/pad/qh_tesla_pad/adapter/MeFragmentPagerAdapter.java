/*
 * Pages through a list of fragments held by reference. getItemPosition always answers
 * POSITION_NONE, so each notifyDataSetChanged makes the pager drop and rebuild every page. That is
 * how setFragments makes new content appear.
 */
package com.qh.tesla.pad.qh_tesla_pad.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class MeFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;

    public MeFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void setFragments(List<Fragment> fragmentes) {
        if (fragmentes == null) {
            return;
        }
        // When the same list is passed back, the copy is skipped, because clear() would empty it
        // before addAll. Otherwise the list given at construction is cleared and refilled in
        // place.
        if (fragmentes != fragments) {
            fragments.clear();
            fragments.addAll(fragmentes);
        }
        notifyDataSetChanged();
    }
}

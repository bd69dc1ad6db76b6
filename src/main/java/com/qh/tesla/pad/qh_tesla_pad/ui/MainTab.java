/*
 * Lists the main screen's six tabs, each pairing a title string resource, an icon drawable
 * resource and the class of the fragment shown for it. The three values are fixed at construction
 * and read through the getters.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.fragment.CacheFragment;
import com.qh.tesla.pad.qh_tesla_pad.fragment.HomeFragment;
import com.qh.tesla.pad.qh_tesla_pad.fragment.MyFragment;
import com.qh.tesla.pad.qh_tesla_pad.fragment.MyLeftFragment;
import com.qh.tesla.pad.qh_tesla_pad.fragment.NewCollectionFragment;
import com.qh.tesla.pad.qh_tesla_pad.fragment.ServerFragment;

/**
 * The tabs of MainActivity in their order: MainActivity uses the index, so home stays first and
 * the offline cache (behind the parent lock) stays at index 3.
 */
public enum MainTab {

    HOME(R.string.main_tab_home, R.drawable.main_tab_home, HomeFragment.class),

    SERVER(R.string.main_tab_server, R.drawable.main_tab_server, ServerFragment.class),

    COLLECTION(R.string.main_tab_collection, R.drawable.main_tab_collection, NewCollectionFragment.class),

    CACHE(R.string.main_tab_cache, R.drawable.main_tab_cache, CacheFragment.class),

    MY(R.string.main_tab_my, R.drawable.main_tab_my, MyFragment.class),

    SETTING(R.string.main_tab_setting, R.drawable.main_tab_setting, MyLeftFragment.class);

    private int resName;
    private int resIcon;
    /**
     * The field is typed Class<?>, so the compiler does not check that it is a fragment; each
     * constant here passes one from the fragment package.
     */
    private Class<?> clz;

    MainTab(int resName, int resIcon, Class<?> clz) {
        this.resName = resName;
        this.resIcon = resIcon;
        this.clz = clz;
    }

    public int getResName() {
        return resName;
    }

    public int getResIcon() {
        return resIcon;
    }

    public Class<?> getClz() {
        return clz;
    }
}

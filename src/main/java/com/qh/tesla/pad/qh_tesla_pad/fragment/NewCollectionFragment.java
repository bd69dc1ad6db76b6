/*
 * Collection screen with two tabs, my collection and recent views, each a child fragment paged by
 * a ViewPager whose titles the TabLayout shows. The view is built once and cached in rootView.
 * onViewReady fills the page and title lists by position, then sets the adapter.
 */
package com.qh.tesla.pad.qh_tesla_pad.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.adapter.MeFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class NewCollectionFragment extends BaseFragment {
    private View rootView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> fragments=new ArrayList<>();
    private List<String> titles=new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the cached view, so the pager and its pages are set up only once per
        // fragment instance.
        if(rootView==null){
            rootView = inflater.inflate(R.layout.fragment_new_collection,container,false);
            onViewReady(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewReady(View view) {
        tabLayout = (TabLayout)view.findViewById(R.id.tablayout);
        viewPager = (ViewPager)view.findViewById(R.id.viewpager);

        // Both lists are cleared first so a repeated call cannot leave duplicate pages or titles.
        fragments.clear();
        titles.clear();

        fragments.add(new MyCollectionFragment());//我的收藏
        fragments.add(new HistoryFragment());//最近观看

        titles.add("我的收藏");
        titles.add("最近观看");

        tabLayout.setupWithViewPager(viewPager);
        // The child manager is used because the pages live inside this fragment. Titles are
        // matched to pages by position, so position 0 is 我的收藏 for MyCollectionFragment.
        MeFragmentPagerAdapter fragmentPagerAdapter=new MeFragmentPagerAdapter(getChildFragmentManager(),fragments) {
            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        };
        viewPager.setAdapter(fragmentPagerAdapter);
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

    }



}

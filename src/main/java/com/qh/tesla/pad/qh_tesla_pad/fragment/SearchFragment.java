/*
 * Runs a keyword search over locally cached albums and media and shows the results in two tabs.
 * onCreateView shows a loading layout and reads the "keyword" argument. search then queries
 * GreenDaoManager on a background thread, merges and filters the hits into the two list fields,
 * and on the main thread swaps the loading layout for a tabbed pager. Each tab's fragment receives
 * its list only through newInstance. Without a "keyword" argument no search starts and the loading
 * layout stays.
 */
package com.qh.tesla.pad.qh_tesla_pad.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import qhtesla.th.greeandao.AlbumEntity;
import qhtesla.th.greeandao.CachedMedia;

public class SearchFragment extends Fragment {
    private View searchView;
    private ImageView operatingIcon;
    private LinearLayout operatingLayout;
    private FrameLayout loadFrame;
    private ViewPager viewPager;
    private String keyword;
    /**
     * Filled in doInBackground and read in onPostExecute; AsyncTask orders the two, so no locking
     * is needed. Each search starts with new lists.
     */
    ArrayList<CachedMedia> mediaList = new ArrayList<CachedMedia>();
    ArrayList<AlbumEntity> albumList = new ArrayList<AlbumEntity>();


    /**
     * The framework re-creates fragments through a public no-argument constructor, so this must
     * stay even though it is empty.
     */
    public SearchFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This loading frame is returned at once; onPostExecute later replaces its children with
        // the search layout, so loadFrame stays the container the results are added to.
        View loadView = inflater.inflate(R.layout.load_framelayout, container, false);
        loadFrame = (FrameLayout) loadView.findViewById(R.id.loadframe);
        operatingIcon= (ImageView) loadView.findViewById(R.id.infoOperating);
        operatingLayout = (LinearLayout) loadView.findViewById(R.id.infoOperatingLL);
       loadKeyword();
        return loadView;
    }

    private void loadKeyword(){
        Bundle bundle = getArguments();
        if(null!=bundle){
            keyword = bundle.getString("keyword");
            search(keyword);
        }
    }

    private void search(final String keyword){
        mediaList = new ArrayList<CachedMedia>();
        albumList = new ArrayList<AlbumEntity>();
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... params) {


                List<CachedMedia> searchMedias=    GreenDaoManager.getInstance().searchMedias(keyword);
                mediaList.addAll(searchMedias);

                // Album hits come from two queries, by name and by year-month, which are
                // concatenated here before duplicates are removed.
                List<AlbumEntity> searchAlbumsByName = new ArrayList<>();
                searchAlbumsByName.addAll( GreenDaoManager.getInstance().searchAlbumsByName(keyword));
                List<AlbumEntity> searchAlbumsByYearsMonth= GreenDaoManager.getInstance().searchAlbumsByYearsMonth(keyword);
                searchAlbumsByName.addAll(searchAlbumsByYearsMonth);

                // Copies albums into albumList, skipping any already present as judged by
                // AlbumEntity.equals, so an album matched by both queries appears once; name hits
                // [A, B] and year-month hits [B, C] give [A, B, C] when both B entries are equal.
                for(int i=0;i<searchAlbumsByName.size();i++){
                    if(!albumList.contains(searchAlbumsByName.get(i))){
                        albumList.add(searchAlbumsByName.get(i));
                    }
                }

                // For every user type other than "E", albums and media matching the pair of
                // AppContext tags are dropped; type "E" keeps everything found.
                if(!AppContext.getInstance().userType.equals("E")){

                    // 用户类型不是"E"时，移除下一期的合集与媒体

                    Iterator<AlbumEntity> it =  albumList.iterator();
                    while (it.hasNext()){
                        AlbumEntity temp = it.next();
                        // Both conditions must hold: yearsMonth equals subTag and cbsNumber equals
                        // pageTag. The iterator's remove lets the list shrink while it is being
                        // walked.
                        if(temp.getYearsMonth().equals(AppContext.getInstance().subTag) && temp.getCbsNumber().equals(AppContext.getInstance().pageTag)){
                            it.remove();
                        }
                    }


                    Iterator<CachedMedia> iterator =  mediaList.iterator();
                    while (iterator.hasNext()){
                        CachedMedia temp = iterator.next();
                        Log.e("TbMedia","AlbumVersion: "+temp.getAlbumVersion());
                        Log.e("TbMedia","AlbumYearMonth: "+temp.getAlbumYearMonth());
                        Log.e("TbMedia","nextVersion: "+AppContext.getInstance().pageTag);
                        Log.e("TbMedia","nextYearmonth: "+AppContext.getInstance().subTag);
                        // Media use the same pair of tags through their album fields:
                        // albumYearMonth against subTag and albumVersion against pageTag.
                        if(temp.getAlbumYearMonth().equals(AppContext.getInstance().subTag) && temp.getAlbumVersion().equals(AppContext.getInstance().pageTag)){
                            iterator.remove();
                        }
                    }


                }

                return null;
            }


            @Override
            protected void onPostExecute(Void aVoid){
                super.onPostExecute(aVoid);
                // The task can finish after the fragment has left its activity; returning here
                // avoids inflating views or reading resources with no context.
                if (getActivity() == null) return;

                operatingLayout.setVisibility(View.GONE);
                // Inflated against loadFrame for layout parameters but not attached, because it is
                // added by hand after the old children are removed below.
                searchView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search, loadFrame,false);
                viewPager = (ViewPager)searchView.findViewById(R.id.search_pager);
                if (viewPager!= null){
                    TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
                    // Tab titles carry the result counts, so 3 albums give "合集(3)"; the album tab
                    // is added first, making it page 0, the page selected below.
                    adapter.addFragment(SearchAlbumFragment.newInstance(albumList), "合集"+"("+albumList.size()+")");
                    adapter.addFragment(SearchMediaFragment.newInstance(mediaList),"音乐/视频"+"("+mediaList.size()+")");
                    viewPager.setAdapter(adapter);
                    // With only two pages, a limit of 2 keeps both child fragments alive while
                    // switching tabs.
                    viewPager.setOffscreenPageLimit(2);
                }

                final TabLayout tabs = (TabLayout) searchView.findViewById(R.id.search_tabs);
                tabs.setupWithViewPager(viewPager);
                viewPager.setCurrentItem(0);
                tabs.setSelectedTabIndicatorColor(getResources().getColor(R.color.color_default));
                tabs.setTabTextColors(getResources().getColor(R.color.text_color_new),getResources().getColor(R.color.text_color_new));

                loadFrame.removeAllViews();
                loadFrame.addView(searchView);

            }


        }.execute();
    }







    /**
     * Keeps fragments and titles in two parallel lists that addFragment fills at the same index;
     * all pages must be added before the adapter is set on the pager, since getCount reads the
     * list size.
     */
    static class TabPagerAdapter extends FragmentStatePagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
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
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}

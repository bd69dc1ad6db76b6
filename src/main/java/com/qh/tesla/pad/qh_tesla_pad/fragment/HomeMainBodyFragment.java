/*
 * Shows the home screen as a row of tabs over one scrolling list of album sections, and loads the
 * tabs one after another. buildTabList builds the tabs from AppContext's pending tasks and tag
 * map. cancelSaveTask loads the tab at pageIndex through loadCategory, which starts one or more
 * ApiClient requests, either directly or from a worker thread in fetchPurchaseHistory. Each answer
 * reaches responseCallback and is parsed and cached by handleAlbumResponse on an AsyncTask, which
 * counts it against expectedCount. When the count is reached, uiHandler either moves to the next
 * tab or, after the last one, merges, orders and shows all sections. Every load first resets
 * pageIndex to 0 and clears contentBeans.
 */
package com.qh.tesla.pad.qh_tesla_pad.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import b.a.a.a.e_2;

import com.c.a.a.x;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.adapter.HomeMainContentAdapter;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.AlbumPublish;
import com.qh.tesla.pad.qh_tesla_pad.bean.AlbumXMedias;
import com.qh.tesla.pad.qh_tesla_pad.bean.HistoryVersion;
import com.qh.tesla.pad.qh_tesla_pad.bean.HomeMainContentBean;
import com.qh.tesla.pad.qh_tesla_pad.bean.NewABVersion;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.util.AlbumMonthComparator;
import com.qh.tesla.pad.qh_tesla_pad.util.AppConstants;
import com.qh.tesla.pad.qh_tesla_pad.util.EditionComparator;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.LogUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.SharedPrefsUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.UniqueStringList;
import com.qh.tesla.pad.qh_tesla_pad.util.ValueOrderComparator;
import com.qh.tesla.pad.qh_tesla_pad.widget.LinearLayoutManagerWithSmoothScroller;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class HomeMainBodyFragment extends BaseFragment {
    private View rootView;

   /**
    * Binds each tab name to item_main_top. The trial branch in responseCallback calls
    * tabNames.remove(0) and then notifyDataSetChanged, which relies on this adapter holding the
    * same list object as tabNames.
    */
   private class TabAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public TabAdapter(@Nullable List<String> data) {
            super(R.layout.item_main_top, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, String item) {
            bindTabTitle(helper, item);
        }

        protected void bindTabTitle(@NonNull BaseViewHolder helper, String item) {

          // Concatenating with "" turns a null item into the text "null" instead of throwing.
          String itemNmae = ""+item;

            // The six edition names get an age range appended, so "快乐版" is shown as "快乐版(3-4岁)".
            // Any other name is shown unchanged.
            if ("幼幼版".equals(itemNmae)){
                itemNmae = "幼幼版(2-3岁)";
            }else if ("快乐版".equals(itemNmae)){
                itemNmae = "快乐版(3-4岁)";
            }else if ("成长版".equals(itemNmae)){
                itemNmae = "成长版(4-5岁)";
            }else if ("学习版".equals(itemNmae)){
                itemNmae = "学习版(5-6岁)";
            }else if ("彩虹版".equals(itemNmae)){
                itemNmae = "彩虹版(6-7岁)";
            }else if ("星空版".equals(itemNmae)){
                itemNmae = "星空版(7-8岁)";
            }

            helper.setText(R.id.tv_main_top,itemNmae);
        }
    }

    private TabAdapter topAdapter;
    private HomeMainContentAdapter contentAdapter;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView topRecycler;
    private RecyclerView contentRecycler;
    private static String TAG = "HomeMainBodyFragment";
    List<String> tabNames = new ArrayList<>();
    /**
     * Index into tabNames of the tab currently being loaded. It is reset to 0 by every refresh or
     * retry and advanced only by uiHandler.
     */
    int pageIndex = 0;
    private String defaultVersion;
    private List<String> pendingNames = new ArrayList<>();
    private List<String> versionList = new UniqueStringList();
    private List<String> unusedVersions = new UniqueStringList();
    private List<String> pendingVersions = new ArrayList<>();
    private String currentVersion;
    private String latestVersion;
    private StringBuilder logBuilder = new StringBuilder();
    private List<String> seriesNames = new ArrayList<>();
    private String lastSeries;
    private List<AlbumXMedias> currentMedias = new ArrayList<>();
    private List<AlbumXMedias> mediaList = new ArrayList<>();
    private List<HomeMainContentBean> contentBeans = new ArrayList<>();
    private List<HomeMainContentBean> pendingBeans = new ArrayList<>();
    private List<HomeMainContentBean> collectedBeans = new ArrayList<>();
    /**
     * Request key for the "到期试看" tab. It starts as subTag and may be retried as subTag plus "A" or
     * subTag plus "B".
     */
    private String requestKey;
    private String currentCategory;
    /**
     * Shared by every album request the fragment makes, so each answer, from whichever tab or
     * version, goes through the same parsing and counting.
     */
    private x responseCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            refreshLayout.finishRefresh();
            // On this path the failure goes to handleRequestError with tag 1, and the listener is
            // still notified.
            HomeMainBodyFragment.this.handleRequestError(statusCode, responseString, 1);
            if (dataLoadListener != null)
            dataLoadListener.onDataLoaded();
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseObject) {
            // Trial handling applies only to users whose type is not "E", and only while pageIndex
            // is 0, where buildTabList placed "到期试看".
            if (!AppContext.getInstance().userType.equals("E")) {
                if (pageIndex == 0) {
                    if (!TextUtils.isEmpty(responseObject)) {
                        AlbumPublish albumPublish = JsonUtil.fromJson(responseObject, AlbumPublish.class);
                        // A non-empty album list skips the retries and goes straight to the
                        // AsyncTask below.
                        if (albumPublish.getAlbumXMedias().size() != 0)
                        {

                        } else {
                            // Empty trial tab: try the A and B variants before dropping the tab
                            if (requestKey.contains("A")) {
                                // With a subTag containing neither letter, say "S", the first
                                // empty answer retries with "SA" and the next with "SB", and a
                                // third empty answer drops the tab. Each return skips the
                                // AsyncTask, so an empty answer that leads to a retry is never
                                // parsed or counted.
                                requestKey = AppContext.getInstance().subTag + "B";
                                ApiClient.getMultiVersionAlbums(AppContext.getInstance().pageTag, AppContext.getInstance().subTag, AppContext.getInstance().categoryId, requestKey, responseCallback);
                                return;
                            } else if (!requestKey.contains("B")) {
                                requestKey = AppContext.getInstance().subTag + "A";
                                ApiClient.getMultiVersionAlbums(AppContext.getInstance().pageTag, AppContext.getInstance().subTag, AppContext.getInstance().categoryId, requestKey, responseCallback);
                                return;
                            } else {
                                // Removing index 0 shifts the other tabs down, so cancelSaveTask
                                // with pageIndex still 0 starts loading what was the second tab.
                                if (tabNames != null && tabNames.size() > 0 && tabNames.contains("到期试看")) {
                                    tabNames.remove(0);
                                    topAdapter.notifyDataSetChanged();
                                    cancelSaveTask();
                                }
                            }
                        }
                    } else {
                        // An empty response string drops the trial tab at once, with no A or B
                        // retry.
                        if (tabNames != null && tabNames.size() > 0 && tabNames.contains("到期试看")) {
                            tabNames.remove(0);
                            topAdapter.notifyDataSetChanged();
                            cancelSaveTask();
                        }
                    }
                }
            }

            // Parsing and database writes run off the main thread. handleAlbumResponse later
            // signals uiHandler when the whole tab has answered.
            new AsyncTask<String, Void, String>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... params) {
                    handleAlbumResponse(params[0]);
                    return null;
                }
            }.execute(responseObject);
        }
    };
    /**
     * Number of answers handled for the current tab. Compared with expectedCount to decide when
     * the tab is complete.
     */
    private int loadedCount = 0;
    /**
     * Number of answers the current tab waits for. It is set by loadSingleVersion or
     * loadSeriesVersions before their requests start.
     */
    private int expectedCount = 0;

    /**
     * Orders beans by year-month, newest first, by comparing b to a. For example, "201802" sorts
     * ahead of "201801".
     */
    Comparator<HomeMainContentBean> yearMonthComparator = new Comparator<HomeMainContentBean>() {
        @Override
        public int compare(HomeMainContentBean a, HomeMainContentBean b) {
            return compareByYearMonth(a, b);
        }

        public int compareByYearMonth(HomeMainContentBean a, HomeMainContentBean b) {
            String yearMonth = a.getYearMonth();
            String otherYearMonth = b.getYearMonth();
            return otherYearMonth.compareTo(yearMonth);
        }
    };
    /**
     * The final list shown by contentAdapter, grouped by tab in tab order. The tab click listener
     * searches it for a section's start.
     */
    private List<HomeMainContentBean> displayBeans = new ArrayList<>();

    /**
     * Receives one empty message per finished tab and drives the sequential loading. It is bound
     * to the looper of the thread that constructs the fragment.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Any tab before the last one just advances pageIndex and starts the next tab's load.
            // contentBeans keeps growing across tabs until the last tab finishes.
            if (pageIndex < tabNames.size() - 1) {
                pageIndex++;
                cancelSaveTask();
            } else {
                // After the last tab, beans with the same name and year-month are merged first.
                // Sorting before the tab loop keeps each tab's sections newest first.
                List<HomeMainContentBean> selectedResultList = groupByNameAndMonth(contentBeans);
                displayBeans.clear();
                Collections.sort(selectedResultList,yearMonthComparator);
                        // Walking tabNames in the outer loop groups the sections by tab order.
                        // Beans with a null name, or a name that matches no tab, are left out.
                        for (int j = 0; j < tabNames.size(); j++) {
                            for (int i = 0; i < selectedResultList.size(); i++) {
                                if(selectedResultList.get(i).getName() != null) {
                                    if (selectedResultList.get(i).getName().equals(tabNames.get(j))) {
                                        if(!displayBeans.contains(selectedResultList.get(i)))
                                        displayBeans.add(selectedResultList.get(i));
                                    }
                                }
                            }
                        }

                // Passing null first resets the adapter's data before displayBeans is installed.
                contentAdapter.setNewData(null);
                contentAdapter.setNewData(displayBeans);
                refreshLayout.finishRefresh();
                if (dataLoadListener != null)
                dataLoadListener.onDataLoaded();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated, set up and loaded only once. Later calls return the cached
        // rootView without reloading.
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_home_main_body, container, false);
            onViewReady(rootView);
            onRefresh();
        }
        return rootView;
    }

    @Override
    public void onViewReady(View rootView) {
        // Later code treats index 0 as the "到期试看" tab, so the order produced by EditionComparator
        // matters here.
        tabNames = buildTabList();
        Collections.sort(tabNames, new EditionComparator());
        // Mirrors the tab list into AppContext's URL list so other code sees the same tabs.
        AppContext.getInstance().getUrlList().clear();
        AppContext.getInstance().getUrlList().addAll(tabNames);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refresh);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh rebuilds the tabs from current AppContext data before restarting
                // the load at the first tab.
                tabNames = buildTabList();
                Collections.sort(tabNames, new EditionComparator());
                topAdapter.setNewData(tabNames);
                pageIndex = 0;
                contentBeans.clear();
                cancelSaveTask();
            }
        });
        topRecycler = (RecyclerView) rootView.findViewById(R.id.rv_main_top);
        contentRecycler = (RecyclerView) rootView.findViewById(R.id.rv_main_content);
        contentLayoutManager = new LinearLayoutManagerWithSmoothScroller(getContext());
        topRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        contentRecycler.setLayoutManager(contentLayoutManager);
        topAdapter = new TabAdapter(tabNames);
        topRecycler.setAdapter(topAdapter);
        topAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // Scrolls to the first section whose name equals the clicked tab. Since
                // displayBeans is grouped by tab, that is where the tab's block starts. Nothing
                // happens if the tab has no sections.
                for (int i = 0; i < displayBeans.size(); i++) {
                    if (displayBeans.get(i).getName().equals(tabNames.get(position))) {
                        contentRecycler.smoothScrollToPosition(i);
                        return;
                    }
                }
            }
        });
        // The adapter starts on contentBeans. uiHandler later replaces its data with displayBeans.
        contentAdapter = new HomeMainContentAdapter(contentBeans, getActivity());
        contentRecycler.setAdapter(contentAdapter);
        contentAdapter.setPreLoadNumber(3);
    }

    @Override
    public void onRefresh() {
        // Restarts loading from the first tab without rebuilding the tab list. It must run after
        // onViewReady, because cancelSaveTask and the handlers use the views set up there.
        pageIndex = 0;
        contentBeans.clear();
        cancelSaveTask();
    }

    /**
     * Starts the load for the tab at pageIndex. It does nothing if there are no tabs, and
     * pageIndex must be within tabNames.
     */
    private void cancelSaveTask() {
        if (tabNames != null && tabNames.size() > 0) {
            // The trial tab bypasses loadCategory and requests by subTag. The retries happen in
            // responseCallback.
            if (tabNames.get(pageIndex).equals("到期试看")) {
                requestKey = AppContext.getInstance().subTag;
                ApiClient.getMultiVersionAlbums(AppContext.getInstance().pageTag, AppContext.getInstance().subTag, AppContext.getInstance().categoryId, requestKey, responseCallback);
            } else {
                loadCategory(tabNames.get(pageIndex));
            }

        }
    }

    /**
     * Sorts seriesNames in place and keeps the last entry. The list must not be empty.
     */
    private void pickLastSeries() {
        Collections.sort(seriesNames, new ValueOrderComparator());
        lastSeries = seriesNames.get(seriesNames.size() - 1);
    }

    /**
     * Collects either age-series names or versions for one tab, then chooses how to request them.
     * seriesNames and versionList are cleared first, so nothing carries over from the previous
     * tab.
     */
    private void loadCategory(String category) {
        currentCategory = category;
        seriesNames.clear();
        versionList.clear();
        // The three baby series tabs take their members from pending tasks that appear in the
        // matching AppConstants age-label set.
        if (currentCategory.equals("宝宝版启蒙系列")) {
            List<String> pendingList = AppContext.getInstance().getPendingTasks();
            for (String seriesKey : pendingList) {
                if (AppConstants.ageLabelsFirstYear.contains(seriesKey)) {
                    seriesNames.add(seriesKey);
                }
            }
            pickLastSeries();
        } else if (currentCategory.equals("宝宝版进阶系列")) {
            List<String> pendingList = AppContext.getInstance().getPendingTasks();
            for (String seriesKey : pendingList) {
                if (AppConstants.ageLabelsSecondYear.contains(seriesKey)) {
                    seriesNames.add(seriesKey);
                }
            }
            pickLastSeries();
        } else if (currentCategory.equals("宝宝版挑战系列")) {
            List<String> pendingList = AppContext.getInstance().getPendingTasks();
            for (String seriesKey : pendingList) {
                if (AppConstants.ageLabelsThirdYear.contains(seriesKey)) {
                    seriesNames.add(seriesKey);
                }

            }
            pickLastSeries();
        } else {
            // Any other tab takes its versions from the tag map. A missing map or a missing key
            // gives an empty list.
            List<String> versions = AppContext.getInstance().getTagMap() != null ? AppContext.getInstance().getTagMap().get(currentCategory) : null;
            versionList.addAll(versions != null ? versions : new ArrayList<String>());
        }
        filterAndSortVersions();
        // Series tabs never fill versionList, so they always go to loadSeriesVersions. For other
        // tabs, the last entry of the sorted versionList is the latest version.
        if (currentCategory.contains("系列")) {
            loadSeriesVersions();
        } else if (versionList.size() > 0) {
            latestVersion = versionList.get(versionList.size() - 1);
            currentVersion = latestVersion;
            defaultVersion = latestVersion;
            loadSingleVersion();
        } else {
            // A tab with no usable versions sends no request. Signalling uiHandler at once moves
            // on to the next tab.
            uiHandler.sendEmptyMessage(0);
        }
    }

    private void loadSingleVersion() {
        // The tab completes when the number of answers reaches the size of its tag-map list,
        // whatever number of matching AB versions is actually requested below.
        expectedCount = AppContext.getInstance().getTagMap().get(currentCategory).size();
        loadedCount = 0;
        for (NewABVersion getVersion : AppContext.getInstance().getAbVersions()) {
            if (TextUtils.equals(getVersion.version, currentCategory)) {
                requestVersion(getVersion);
            }
        }
    }


    /**
     * Expects one answer per tag-map version of each distinct series name. It starts one
     * fetchPurchaseHistory per version.
     */
    private void loadSeriesVersions() {
        expectedCount = 0;
        removeDuplicates(seriesNames);
        // With no series, the refresh is finished and no uiHandler message is sent, so loading
        // stops at this tab and the listener is not notified.
        if (seriesNames.size() == 0) {
            refreshLayout.finishRefresh();
            return;
        }
        for (int i = 0; i < seriesNames.size(); i++) {
            expectedCount += AppContext.getInstance().getTagMap().get(seriesNames.get(i)).size();
        }
        loadedCount = 0;
        for (int i = 0; i < seriesNames.size(); i++) {
            List<String> versions = AppContext.getInstance().getTagMap().get(seriesNames.get(i));
            for (int j = 0; j < versions.size(); j++) {
                // fetchPurchaseHistory returns at once, without a request, when its first argument
                // contains "系列".
                fetchPurchaseHistory(seriesNames.get(i), versions.get(j));
            }
        }
    }

    /**
     * Deduplicates in place, keeping the first occurrence of each entry. ["a","b","a"] becomes
     * ["a","b"]. Returns the same list it was given.
     */
    public static List<String> removeDuplicates(List<String> list) {
        LinkedHashSet<String> set = new LinkedHashSet<String>();
        set.addAll(list);
        list.clear();
        list.addAll(set);
        return list;
    }


    // Drops versions older than 201709, then sorts the rest ascending
    private void filterAndSortVersions() {
        // Plain string comparison with "201709". For ["201801","201706","201712"], "201706" is
        // removed and the sort gives ["201712","201801"]. Walking backwards keeps remove(i) from
        // skipping elements.
        for (int i = versionList.size() - 1; i >= 0; i--) {
            if (versionList.get(i).compareTo("201709") < 0) {
                versionList.remove(i);
            }
        }
        Collections.sort(versionList);
    }

    /**
     * Sends the AB version's own fields as the request arguments. The answer goes to
     * responseCallback like every other request.
     */
    private void requestVersion(NewABVersion newVersion) {
        ApiClient.getMultiVersionAlbums(newVersion.version, newVersion.yearsMonth, newVersion.purchaseTime, newVersion.multiVersion, responseCallback);
    }

    /**
     * Builds the purchase-history argument for one category and version on a new thread, then
     * requests its albums.
     */
    private void fetchPurchaseHistory(final String category, final String seriesName) {
        if (category.contains("系列")) {
            return;
        }

        LogUtil.print("version", category + seriesName);

        new Thread(new Runnable() {

            @Override
            public void run() {
                List<String> buyList = Arrays.asList(seriesName.split(","));
                Map<String, List<String>> groupMap = AppContext.getInstance().getGroupMap();
                // The group map is built once from the stored "buy_history" JSON for this user,
                // and written back to AppContext for later calls.
                if (groupMap.size() == 0) {
                    String history = SharedPrefsUtil.getString2(getContext(), "buy_history" + AppContext.getInstance().getUserId(), "");
                    HistoryVersion historyVersion = JsonUtil.fromJson(history, HistoryVersion.class);
                    if (historyVersion != null && historyVersion.getHistoryVersions() != null) {
                        for (Map.Entry<String, List<String>> entry : historyVersion.getPurchaseTime().entrySet()) {
                            List<String> value = entry.getValue();
                            // Keep only one purchase per year-month
                            for (int i = 0; i < value.size() - 1; i++) {
                                // Compares the first six characters and removes later duplicates.
                                // ["20180105","20180120","20180203"] becomes
                                // ["20180105","20180203"].
                                for (int j = value.size() - 1; j > i; j--) {
                                    if (value.get(j).substring(0, 6).equals(value.get(i).substring(0, 6))) {
                                        value.remove(j);
                                    }
                                }
                            }

                            groupMap.put(entry.getKey(), value);
                        }

                        AppContext.getInstance().setGroupMap(groupMap);
                    }
                }

                // Picks the last cached name for this category that contains seriesName. It stays
                // "" if there is none.
                List<String> cacheList = AppContext.getInstance().getCacheMap().get(category);
                String cacheVersionName = "";
                if (cacheList != null) {
                    for (String cacheVersion : cacheList) {
                        if (cacheVersion.contains(seriesName)) {
                            cacheVersionName = cacheVersion;
                        }
                    }
                }
                List<String> historyList = groupMap.get(category);
                List<String> multiVersions = new ArrayList<>();
                // Without history for the category, no request is made, so this version never adds
                // to loadedCount.
                if (historyList == null) {
                    return;
                }
                // Matching entries longer than six characters are kept whole, and shorter matches
                // contribute an empty string.
                for (String vString : historyList) {
                    if (vString.contains(seriesName)) {
                        if (vString.length() > 6) {
                            multiVersions.add(vString);
                        } else {
                            multiVersions.add("");
                        }
                    }
                }

                // Strips the brackets from ArrayList.toString. ["201801A","201802B"] becomes
                // "201801A, 201802B", and an empty list becomes "".
                String multiVersion = multiVersions.toString().substring(1, multiVersions.toString().length() - 1);
                ApiClient.getMultiVersionAlbums(category, seriesName, multiVersion, cacheVersionName, responseCallback);
            }
        }).start();
    }


    /**
     * Merges beans that share name and year-month into one bean whose medias are sorted with
     * AlbumMonthComparator. Two "A"/201801 beans and one "B"/201801 bean give two beans. HashMap
     * iteration leaves the result unordered, so the caller sorts it.
     */
    public List<HomeMainContentBean> groupByNameAndMonth(List<HomeMainContentBean> models) {
        Map<String, List<HomeMainContentBean>> map = new HashMap<>();
        List<HomeMainContentBean> modelList = new ArrayList<>();
        for (HomeMainContentBean model : models) {
            // The grouping key is the name and the year-month joined as strings.
            if (map.containsKey(model.getName() + model.getYearMonth())) {
                List<HomeMainContentBean> list = map.get(model.getName() + model.getYearMonth());
                list.add(model);
                map.put(model.getName() + model.getYearMonth(), list);
            } else {
                List<HomeMainContentBean> list = new ArrayList<>();
                list.add(model);
                map.put(model.getName() + model.getYearMonth(), list);
            }
        }
        for (Map.Entry<String, List<HomeMainContentBean>> entry : map.entrySet()) {
            HomeMainContentBean model = new HomeMainContentBean();
            List<AlbumXMedias> medias = new ArrayList<>();
            List<HomeMainContentBean> ms = entry.getValue();
            for (HomeMainContentBean demo : ms) {
                model.setName(demo.getName());
                model.setYearMonth(demo.getYearMonth());
                medias.addAll(demo.getAlbumXMedias());
            }
            Collections.sort(medias,new AlbumMonthComparator());
            model.setAlbumXMedias(medias);
            modelList.add(model);
        }
        return modelList;

    }

    /**
     * Runs on the AsyncTask thread for each answer. It parses, caches and wraps the albums, and
     * counts the answer even when parsing yields nothing.
     */
    private void handleAlbumResponse(String response) {
        mediaList.clear();
        pendingBeans.clear();
        AlbumPublish albumPublish = JsonUtil.fromJson(response, AlbumPublish.class);
        if (albumPublish != null) {
            // The album list is read again through a generic map and converted to AlbumXMedias,
            // separately from the AlbumPublish parse.
            if (JsonUtil.toMap(response).get("albumXMedias") != null) {
                currentMedias = JsonUtil.toList(JsonUtil.toMap(response).get("albumXMedias").toString(), AlbumXMedias.class);
                // On the trial tab, for users whose type is not "E", entries whose gift value is 1
                // are removed before saving or showing.
                if (!AppContext.getInstance().userType.equals("E") && pageIndex == 0) {
                    Iterator<AlbumXMedias> iterator = currentMedias.iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().getGift() == 1) {
                            iterator.remove();
                        }
                    }
                }
                mediaList.addAll(currentMedias);
                // Saves the publish record and each entry's medias through GreenDaoManager before
                // any bean is built.
                GreenDaoManager.getInstance().saveAlbumPublish(albumPublish, response);
                for (AlbumXMedias medias : currentMedias) {
                    GreenDaoManager.getInstance().saveMedias(medias.getMedias(), albumPublish.getCbsNumber(),medias.getYearsMonth());
                }

                // Each album entry becomes its own bean, named after the tab at pageIndex.
                // uiHandler merges them later.
                for (int i = 0; i < mediaList.size(); i++) {
                    HomeMainContentBean bean = new HomeMainContentBean();
                    List<AlbumXMedias> pendingList = new ArrayList<>();
                    pendingList.add(mediaList.get(i));
                    bean.setAlbumXMedias(pendingList);
                    bean.setYearMonth(mediaList.get(i).getYearsMonth());
                    // Without this guard an out-of-range pageIndex would throw. The bean then
                    // keeps a null name and is never displayed.
                    if (pageIndex < tabNames.size())
                    bean.setName(tabNames.get(pageIndex));
                    pendingBeans.add(bean);

                }
            }
        }
        collectedBeans.addAll(pendingBeans);
        pendingBeans.clear();
        loadedCount = loadedCount + 1;


        // All requests of this tab answered: hand the results to the UI thread
        if (loadedCount >= expectedCount) {
            // Only a complete tab is moved into contentBeans, newest first, and collectedBeans is
            // emptied for the next tab.
            Collections.sort(collectedBeans, yearMonthComparator);
            contentBeans.addAll(collectedBeans);
            collectedBeans.clear();
            uiHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Turns pending tasks that have tag-map versions into tab names. Age-based tags collapse into
     * at most three baby series tabs.
     */
    private List<String> buildTabList() {
        List<String> tabNames = new UniqueStringList();

            List<String> pendingList = AppContext.getInstance().getPendingTasks();
        // Sorts AppContext's pending-task list in place.
        Collections.sort(pendingList, new EditionComparator());
        if (pendingList != null && AppContext.getInstance().getTagMap() != null) {
            for (String tag : pendingList) {
                if (AppContext.getInstance().getTagMap() == null) {
                    return new ArrayList<>();
                }
                List<String> versionList = AppContext.getInstance().getTagMap().get(tag);

                // Tags with no versions never become tabs.
                if (versionList == null || versionList.size() == 0) {
                    continue;
                }

                // A tag containing "月龄" adds the series tab of each age-label set that holds it,
                // at most once per series.
                if (tag.contains("月龄")) {
                    if (AppConstants.ageLabelsFirstYear.contains(tag) && !tabNames.contains("宝宝版启蒙系列")) {
                        tabNames.add("宝宝版启蒙系列");
                    }
                    if (AppConstants.ageLabelsSecondYear.contains(tag) && !tabNames.contains("宝宝版进阶系列")) {
                        tabNames.add("宝宝版进阶系列");
                    }
                    if (AppConstants.ageLabelsThirdYear.contains(tag) && !tabNames.contains("宝宝版挑战系列")) {
                        tabNames.add("宝宝版挑战系列");
                    }
                } else {
                    tabNames.add(tag);
                }
            }
        }

        // The selected age, if there is one, becomes its own tab.
        if (AppContext.getInstance().getAgeSelect() != null) {
            tabNames.add(AppContext.getInstance().getAgeSelect().getAge());
        }
        // Expired tabs are removed before the trial tab is inserted at index 0, so the trial tab
        // is never checked here.
        removeExpiredTabs(tabNames);
        if (!AppContext.getInstance().userType.equals("E")) {
            tabNames.add(0, "到期试看");
        }
        return tabNames;
    }

    // Removes tabs whose versions are all older than 201709
    private void removeExpiredTabs(List<String> tabs) {
        // Only tabs that are also tag-map keys are checked. Tabs with ["201701","201705"] are
        // removed, while ["201701","201710"] is kept. An empty version list also counts as fully
        // expired, because 0 equals 0.
        Map<String, List<String>> map = AppContext.getInstance().getTagMap();
        if (map == null) {
            return;
        }
        for (String key : map.keySet()) {
            if (!tabs.contains(key)) {
                continue;
            }
            List<String> timeList = map.get(key);
            int expiredNum = 0;
            for (String time : timeList) {
                if (time.compareTo("201709") < 0) {
                    expiredNum++;
                }
            }
            if (expiredNum == timeList.size()) {
                tabs.remove(key);
            }
        }
    }

    /**
     * Smooth-scrolling layout manager used by the content list for tab jumps.
     */
    private LinearLayoutManagerWithSmoothScroller contentLayoutManager;

    /**
     * Notified after the last tab is shown and after a request error, but not when
     * loadSeriesVersions stops early.
     */
    private DataLoadListener dataLoadListener = null;

    public interface DataLoadListener {
        void onDataLoaded();
    }

    public void setOnDataLoadListener(DataLoadListener listener) {
        this.dataLoadListener = listener;
    }

    @Override
    protected void onRetry(int tag) {
        pageIndex = 0;
        contentBeans.clear();
        cancelSaveTask();
    }

}

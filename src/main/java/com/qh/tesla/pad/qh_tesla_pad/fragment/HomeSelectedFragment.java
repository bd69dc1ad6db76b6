/*
 * Fills a home tab with two lists loaded by separate requests: a 4-column grid of medias from the
 * tourist choice albums, and a horizontal top list of albums. onRefresh zeroes loadCount, then
 * starts the top load through cancelSaveTask and the grid load through getTouristChoiceAlbums. The
 * spinner stops once both loads count in, or directly from several failure handlers. Regular users
 * get the top list from getRecentAlbum with tag retries. userType "E" and fallback mode build it
 * from edition, year-month and album maps cached in AppContext, sometimes checked against server
 * round history. Grid taps play a media; top-list taps open an album or a popup of cached medias.
 */
package com.qh.tesla.pad.qh_tesla_pad.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import b.a.a.a.Header;

import com.alibaba.fastjson.JSONArray;
import com.c.a.a.TextHttpResponseHandler;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.adapter.HomeExperienceAdapter;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.AlbumPublish;
import com.qh.tesla.pad.qh_tesla_pad.bean.AlbumXMedias;
import com.qh.tesla.pad.qh_tesla_pad.bean.HomeRoundBean;
import com.qh.tesla.pad.qh_tesla_pad.bean.HomeSelectedBean;
import com.qh.tesla.pad.qh_tesla_pad.bean.Media;
import com.qh.tesla.pad.qh_tesla_pad.bean.MediaPub;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.d.MediaPlayManager;
import com.qh.tesla.pad.qh_tesla_pad.ui.H5PuzzleActivity;
import com.qh.tesla.pad.qh_tesla_pad.util.AlbumMonthComparator;
import com.qh.tesla.pad.qh_tesla_pad.util.AlbumNavigator;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.EditionComparator;
import com.qh.tesla.pad.qh_tesla_pad.util.ImageViewHelper;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.LoginNavigator;
import com.qh.tesla.pad.qh_tesla_pad.util.ToastUtil;
import com.qh.tesla.pad.qh_tesla_pad.widget.AlbumActionPopup;
import com.qh.tesla.pad.qh_tesla_pad.widget.RoundTransform;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import qhtesla.th.greeandao.CachedMedia;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Overrides the BaseFragment hooks onViewReady, onRefresh and onRetry. onCreateView calls the
 * first two only once, when the kept root view is first built.
 */
public class HomeSelectedFragment extends BaseFragment {
    /**
     * Built once and returned by every later onCreateView, so the views, adapters and loaded data
     * are kept when the fragment's view is recreated.
     */
    private View rootView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RecyclerView topRecyclerView;
    private LinearLayout topLayout;
    private ImageView christmasImage;
    private ImageView puzzleImage;
    private TextView titleText;

    private HomeSelectedAdapter adapter;
    /**
     * Beans shown in the top list. Each top load that reaches display replaces it. The item click
     * listeners read this field at click time, so a tapped position is looked up in whichever list
     * was loaded last.
     */
    private List<HomeSelectedBean> sbs;
    private RoundTransform rt;

    /**
     * Counts finished loads for the current refresh: one from the album grid and one from the top
     * list. Every path that ends a load adds one, and refreshLayout.finishRefresh() is called once the count
     * reaches 2. onRefresh resets it to 0 before sending any request.
     */
    int loadCount = 0;

    /**
     * When true, the top list is built from cached editions. cancelSaveTask takes its cached
     * branch, roundListCallback skips its empty-result retries and its gift filter, items open a
     * popup of cached medias, and the title and adapter styling follow the "E" rules. It is set
     * only when all tag retries come back empty, and it is cleared by pull to refresh and by any
     * roundListCallback failure.
     */
    private boolean ifLogFallbackSetting = false;
    /**
     * Tag sent with the current network-branch request. cancelSaveTask sets it to subTag, and
     * empty results change it to subTag plus "A" and then to subTag plus "B". The letters it
     * contains decide the next retry.
     */
    private String gotCacheTag;
    /**
     * One handler is shared by the network branch, its tag retries and the cached branch's round
     * album requests, so its success path handles responses from all of them.
     */
    TextHttpResponseHandler roundListCallback = new TextHttpResponseHandler() {
        // Only the retry checks are skipped for "E" users, fallback mode or an empty body. Every
        // response that is not retried or sent into fallback is parsed and shown below, even when
        // it yields no beans.
        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            // Fallback mode is kept for the fallback's own response and ends at the next pull to
            // refresh.
            if (!ifLogFallbackSetting && !AppContext.getInstance().userType.equals("E") && !TextUtils.isEmpty(s)) {
                // Parsed here only to test for emptiness. A non-empty result is parsed again at
                // the sbs assignment below.
                List<HomeSelectedBean> gotSelectedBeans = JsonUtil.parseList(s, HomeSelectedBean.class);
                // With a subTag holding neither letter, say S: an empty answer for S sends S plus
                // A, an empty answer for that sends S plus B, and an empty answer for S plus B
                // matches neither retry branch and falls through into fallback mode. Each retry
                // returns early, so the load count is untouched until a final answer arrives.
                if (gotSelectedBeans.size() == 0) {
                    //依次改用A、B标签重试，仍无数据时进入回退模式
                    if (gotCacheTag.contains("A")) {
                        gotCacheTag = AppContext.getInstance().subTag + "B";
                        ApiClient.getRecentAlbum(AppContext.getInstance().pageTag, AppContext.getInstance().subTag, gotCacheTag, roundListCallback);
                        return;
                    } else if (!gotCacheTag.contains("B")) {
                        gotCacheTag = AppContext.getInstance().subTag + "A";
                        ApiClient.getRecentAlbum(AppContext.getInstance().pageTag, AppContext.getInstance().subTag, gotCacheTag, roundListCallback);
                        return;
                    }
                    // Fallback mode switches the top list to locally cached editions. The refresh
                    // below sees this flag in cancelSaveTask and takes the cached branch. That
                    // refresh resets loadCount and reports its own loads, so this callback stops
                    // here.
                    ifLogFallbackSetting = true;

                    HomeSelectedFragment.this.onRefresh();
                    return;
                }
            }
            // Reached for any response not retried or sent into fallback, including fallback-mode
            // and "E" responses that skipped the checks above.
            sbs = JsonUtil.parseList(s, HomeSelectedBean.class);
            // Drops albums whose first media has id 0, while an album with no medias is kept.
            // getMedias() must not return null for any bean.
            Iterator iterator = sbs.iterator();
            while (iterator.hasNext()) {
                HomeSelectedBean bean = (HomeSelectedBean) iterator.next();
                if (bean.getMedias().size() > 0 && bean.getMedias().get(0).getId() == 0) {
                    iterator.remove();
                }
            }
            Iterator it = sbs.iterator();
            // Albums with gift "1" are hidden from regular users in the network branch. "E" users
            // and fallback mode keep them.
            if (!AppContext.getInstance().userType.equals("E") && !ifLogFallbackSetting) {
                while (it.hasNext()) {
                    if (((HomeSelectedBean) it.next()).gift.equals("1")) {
                        it.remove();
                    }
                }
            }
            if (sbs.size() > 0) {
                topLayout.setVisibility(View.VISIBLE);
            } else {
                topLayout.setVisibility(View.GONE);
            }
            // A fresh adapter is built for every response instead of updating the old one, and the
            // listener is attached before the adapter goes onto the list.
            adapter = new HomeSelectedAdapter(sbs);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Taps are ignored during a refresh because a callback may swap sbs in the
                    // meantime. The tapped position could then point into a different list than
                    // the one on screen.
                    if (refreshLayout.getState() == RefreshState.Refreshing) {
                        return;
                    }
                    // In cached mode, the album's locally stored medias from GreenDaoManager are
                    // shown in a popup. Otherwise AlbumNavigator opens the album from the bean
                    // itself.
                    if (AppContext.getInstance().userType.equals("E") || ifLogFallbackSetting) {
                        List<CachedMedia> mediaByAlbum = GreenDaoManager.getInstance().getMediasByAlbum(sbs.get(position).getId());
                        new AlbumActionPopup(getContext(), mediaByAlbum, 0).show(view);
                    } else {
                        AlbumNavigator.openAlbum(sbs.get(position), getActivity());
                    }
                }
            });
            topRecyclerView.setAdapter(adapter);
            // Counts the top load. If the grid has already counted in, this stops the spinner.
            loadCount++;
            if (loadCount >= 2) {
                refreshLayout.finishRefresh();
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            // Any failure leaves fallback mode, so the resent request in the 415 case goes through
            // the branch chosen by login state and user type alone.
            ifLogFallbackSetting = false;
            // An HTTP 415 (Unsupported Media Type) whose body contains this content type reruns
            // cancelSaveTask to send the top request again. No load is counted and no error is
            // shown.
            if (i == 415 && s.contains("application/x-www-form-urlencoded;charset=UTF-8")) {
                cancelSaveTask();
                return;
            }
            // Other failures stop the spinner at once, even if the grid load is still running. The
            // status and body go to handleRequestError with the value 1, and the top section is
            // hidden.
            refreshLayout.finishRefresh();
            handleRequestError(i, s, 1);
            topLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Albums from the last grid response in server order. They are copied into sortedAlbums and
     * used to save each album's medias.
     */
    private List<AlbumXMedias> albumXs = new ArrayList<>();
    /**
     * The same albums sorted by AlbumMonthComparator. A tapped grid position is mapped back into
     * this list, which is cleared at the start of every grid response.
     */
    private List<AlbumXMedias> sortedAlbums = new ArrayList<>();
    /**
     * Grid load handler. On success, the load is counted inside handleAlbumResponse, and only when
     * the body carries albumXMedias.
     */
    private TextHttpResponseHandler albumListCallback = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            Log.d("HomeSelectedFragment", "onSuccess: responseString=" + s);
            handleAlbumResponse(s);
        }

        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            Log.d("HomeSelectedFragment", "onFailure: responseString=" + s);
            // A failed grid load still counts as finished, so a top load that completes later can
            // stop the spinner.
            loadCount++;
            if (loadCount >= 2) {
                refreshLayout.finishRefresh();
            }
            handleRequestError(i, s, 1);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rt = new RoundTransform(getContext(), 1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is built and the first load started only once. Later calls return the kept
        // view without reloading.
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_home_selected, null);
            onViewReady(rootView);
            onRefresh();
        }
        return rootView;
    }

    @Override
    public void onViewReady(View view) {
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh);
        // Pull to refresh clears fallback mode before reloading, so regular users get the network
        // branch and its tag retries again.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                ifLogFallbackSetting = false;
                HomeSelectedFragment.this.onRefresh();
            }
        });
        // Only pull to refresh is used; load more is turned off.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(true);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        topRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_top);
        // Four columns, with vertical scrolling turned off in the layout manager, so the grid
        // itself never scrolls.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // Sizes here come from the display width in pixels. The top list is a quarter of it: a
        // display 1280 wide gives 320 high, the same height the adapter gives its first item.
        WindowManager wm = getActivity().getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams params = topRecyclerView.getLayoutParams();
        params.height = width / 4;
        topRecyclerView.setLayoutParams(params);
        topRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false) {
        });
        topLayout = (LinearLayout) view.findViewById(R.id.linearlayout_top);
        // Starts hidden when AppContext holds no pending tasks. The load callbacks set the
        // visibility again later.
        if (AppContext.getInstance().getPendingTasks().size() == 0) {
            topLayout.setVisibility(View.GONE);
        }
        christmasImage = (ImageView) view.findViewById(R.id.iv_h5_shengdan);
        ViewGroup.LayoutParams layoutParams = christmasImage.getLayoutParams();
        // Integer math gives a third of the width, for example 1280 * 1 / 3 = 426.
        layoutParams.width = width * 1 / 3;
        christmasImage.setLayoutParams(layoutParams);
        christmasImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        puzzleImage = (ImageView) view.findViewById(R.id.iv_h5_puzzle);
        puzzleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), H5PuzzleActivity.class));
            }
        });
        AppContext.getInstance().isLoggedIn();
        puzzleImage.setVisibility(View.GONE);
        //仅在活动时间段内显示活动入口
        SimpleDateFormat mSdformat = new SimpleDateFormat("yyyyMMddHHmm");
        // The current time, formatted as yyyyMMddHHmm, is read as a long. Every field is
        // zero-padded and ordered from year down to minute, so numeric order equals time order and
        // the two constants bound a half-open window.
        long nowTimeLong = Long.valueOf(mSdformat.format(new Date()));
        if (nowTimeLong >= 202104022000L && nowTimeLong < 202104061000L) {
            christmasImage.setVisibility(View.VISIBLE);
        } else {
            christmasImage.setVisibility(View.GONE);
        }

        titleText = (TextView) view.findViewById(R.id.tv_new_title);
        // The title depends on userType. loadMediaPages sets it again and also takes fallback
        // mode into account.
        if (AppContext.getInstance().userType.equals("E")) {
            titleText.setText("最新");
        } else {
            titleText.setText("到期试看");
        }
    }

    /**
     * Order matters here. loadCount is zeroed before cancelSaveTask, which can count the top load
     * synchronously. Both requests are then in flight, and their callbacks may finish in either
     * order.
     */
    @Override
    public void onRefresh() {
        AppContext.getInstance().isLoggedIn();
        SimpleDateFormat mSdformat = new SimpleDateFormat("yyyyMMddHHmm");
        long nowTimeLong = Long.valueOf(mSdformat.format(new Date()));
        // Same window check as in onViewReady, repeated so the entry appears or disappears on
        // every reload.
        if (nowTimeLong >= 202104022000L && nowTimeLong < 202104061000L) {
            christmasImage.setVisibility(View.VISIBLE);
        } else {
            christmasImage.setVisibility(View.GONE);
        }
        puzzleImage.setVisibility(View.GONE);
        loadCount = 0;
        cancelSaveTask();
        ApiClient.getTouristChoiceAlbums(albumListCallback);
    }

    /**
     * Starts the top-list load and picks its source. When not logged in, the top section is hidden
     * and counted as done. Regular users outside fallback get a network request with tag retries.
     * "E" users and fallback mode use the AppContext caches, through a request or a background
     * computation. Each branch either counts the top load itself or leaves the end of the load to
     * the callback it starts.
     */
    private void cancelSaveTask() {
        if (!AppContext.getInstance().isLoggedIn()) {
            topLayout.setVisibility(View.GONE);
            // When called from onRefresh, this runs before the grid request is sent. The grid
            // callback then counts second and stops the spinner.
            loadCount++;
            return;
        }
        // Cached branch. The request that runs depends on two AppContext collections: the tag map
        // from edition tag to year-months, and the selected ids.
        if (ifLogFallbackSetting || AppContext.getInstance().userType.equals("E")) {
            // With nothing pending and nothing selected, the top list is hidden and counted.
            // finishRefresh is left to the grid, for the same ordering reason as in the logged-out
            // case.
            if (AppContext.getInstance().getPendingTasks().size() == 0 && AppContext.getInstance().getSelectedIds().size() == 0) {
                topLayout.setVisibility(View.GONE);
                loadCount++;
                return;
            } else {
                Map<String, List<String>> yearMap = AppContext.getInstance().getTagMap();
                List<String> selectedIds = AppContext.getInstance().getSelectedIds();
                // With selections but no tag map, the newest round album for the first selected id
                // is requested, and roundListCallback shows it.
                if ((yearMap == null || yearMap.size() == 0) && selectedIds != null && selectedIds.size() > 0) {
                    ApiClient.getRecentRoundAlbum(AppContext.getInstance().getSelectedIds().get(0), roundListCallback);
                }
                // Without selections, the top list can only come from the cache maps, which needs
                // both a tag map and pending tasks.
                if (selectedIds == null || selectedIds.size() == 0) {
                    if (yearMap != null && yearMap.size() > 0 && AppContext.getInstance().getPendingTasks() != null && AppContext.getInstance().getPendingTasks().size() > 0) {
                        // Sorting and string building run on a new thread, and only the final
                        // loadMediaPages call is posted to the UI thread. getActivity() must still
                        // return the activity when that work ends.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                //按版本获取最新一个年月
                                List<String> yearMonthArray = new ArrayList<>();
                                List<String> editionArray = new ArrayList<>();
                                List<String> pendingList = AppContext.getInstance().getPendingTasks();
                                // Editions are first ordered by EditionComparator. That order
                                // breaks ties in the year-month sort below, because the swaps
                                // there happen only on a strictly smaller value.
                                Collections.sort(pendingList, new EditionComparator());
                                for (String editionTag :
                                        pendingList) {
                                    // Each pending edition must have a non-empty entry in the tag
                                    // map. Its year-months are sorted largest first as integers
                                    // (values 5, 9, 7 become 9, 7, 5), and the first is kept.
                                    List<String> gotnew = yearMap.get(editionTag);
                                    Collections.sort(gotnew, new Comparator() {
                                        @Override
                                        public int compare(Object o1, Object o2) {
                                            String p1 = (String) o1;//强制转型
                                            String p2 = (String) o2;
                                            return compareDescending(p1, p2);
                                        }

                                        public int compareDescending(String ym1, String ym2) {
                                            return Integer.parseInt(ym2) - Integer.parseInt(ym1);
                                        }
                                    });

                                    // The two lists are filled in step, so index k of one belongs
                                    // to index k of the other.
                                    yearMonthArray.add(gotnew.get(0));
                                    editionArray.add(editionTag);
                                }
                                //对yearMonthArray排序，倒序 冒泡排序
                                for (int i = 0; i < yearMonthArray.size(); i++) {
                                    // Swaps move both lists together to keep that pairing.
                                    // Year-months 5, 9 with editions P, Q become 9, 5 with Q, P,
                                    // so index 0 ends up holding the newest year-month and its
                                    // edition.
                                    for (int j = 0; j < yearMonthArray.size() - i - 1; j++) {
                                        if (Integer.valueOf(yearMonthArray.get(j)) < Integer.valueOf(yearMonthArray.get(j + 1))) {
                                            String temp = yearMonthArray.get(j);
                                            yearMonthArray.set(j, yearMonthArray.get(j + 1));
                                            yearMonthArray.set(j + 1, temp);

                                            String temp1 = editionArray.get(j);
                                            editionArray.set(j, editionArray.get(j + 1));
                                            editionArray.set(j + 1, temp1);
                                        }
                                    }
                                }

                                //根据年月获取最新一个专辑ids组合
                                final List<String> temp_toPlay = new ArrayList<>();
                                // From the cache map entry for the newest edition, every album
                                // string containing the newest year-month is collected. With an
                                // empty cache map the list stays empty, and the entry for that
                                // edition must not be null.
                                if (AppContext.getInstance().getCacheMap().size() > 0 && editionArray.size() > 0) {
                                    List<String> abums = AppContext.getInstance().getCacheMap().get(editionArray.get(0));
                                    //获取最新一个月份
                                    for (String album : abums) {
                                        if (album.contains(yearMonthArray.get(0))) {
                                            temp_toPlay.add(album);
                                        }
                                    }
                                }
                                // Joins the collected albums with commas and trims the last one,
                                // so x and y give "x,y". An empty list gives an empty string.
                                String tempIdsStr = "";
                                for (int i = 0; i < temp_toPlay.size(); i++) {
                                    tempIdsStr +=
                                            temp_toPlay.get(i) +
                                                    ","
                                    ;
                                }
                                if (tempIdsStr.length() != 0) {
                                    tempIdsStr = tempIdsStr.substring(0, tempIdsStr.length() - 1);
                                }

                                List<String> finalYearMonthArray = yearMonthArray;
                                List<String> finalEditionArray = editionArray;
                                String finalTempIdsStr = tempIdsStr;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Both lists are non-empty here: this branch runs only
                                        // with pending tasks present, and each task adds one pair.
                                        loadMediaPages(finalEditionArray.get(0), finalYearMonthArray.get(0), finalTempIdsStr);
                                    }
                                });
                            }
                        }).start();

                    } else {
                        // With no source for a top list, both the section and the list are hidden
                        // and the load is counted.
                        topLayout.setVisibility(View.GONE);
                        topRecyclerView.setVisibility(View.GONE);
                        loadCount++;
                        if (loadCount >= 2) {
                            refreshLayout.finishRefresh();
                        }
                    }

                }
                // With both selections and a tag map, the server's round history decides between a
                // round album and the newest cached edition. The round-album request above needs
                // an empty tag map, so at most one of the two requests is sent.
                if (selectedIds != null && selectedIds.size() > 0 && yearMap != null && yearMap.size() > 0) {
                    ApiClient.getHistoryVersionWithDate(new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                            Log.e("HomeSelectedFragment", "onFailure: responseString=  " + s);
                            // A failed history request stops the spinner directly, without
                            // counting the top load or hiding the section.
                            refreshLayout.finishRefresh();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String s) {
                            Log.e("HomeSelectedFragment", "onSuccess: responseString=  " + s);
                            // Rounds are sorted newest first by orderTime, read as an integer with
                            // dashes removed, so "12-34" becomes 1234. Each orderTime must hold
                            // only digits and dashes and fit in an int.
                            List<HomeRoundBean> roundBeans = JSONArray.parseArray(s, HomeRoundBean.class);
                            Collections.sort(roundBeans, new Comparator<HomeRoundBean>() {
                                @Override
                                public int compare(HomeRoundBean o1, HomeRoundBean o2) {
                                    return compareOrderTime(o1, o2);
                                }

                                private int compareOrderTime(HomeRoundBean refA, HomeRoundBean refB) {
                                    String orderTime1 = refA.getOrderTime();
                                    orderTime1 = orderTime1.replace("-", "");

                                    String orderTime2 = refB.getOrderTime();
                                    orderTime2 = orderTime2.replace("-", "");

                                    return Integer.parseInt(orderTime2) - Integer.parseInt(orderTime1);
                                }
                            });

                            // Same per-edition computation as the background thread in the
                            // no-selection case, done here inside the response callback.
                            List<String> yearMonthArray = new ArrayList<>();
                            List<String> editionArray = new ArrayList<>();
                            List<String> pendingList = AppContext.getInstance().getPendingTasks();
                            Collections.sort(pendingList, new EditionComparator());
                            for (String editionTag :
                                    pendingList) {
                                List<String> gotnew = yearMap.get(editionTag);
                                Collections.sort(gotnew, new Comparator() {
                                    @Override
                                    public int compare(Object o1, Object o2) {
                                        String p1 = (String) o1;//强制转型
                                        String p2 = (String) o2;
                                        return compareDescending(p1, p2);
                                    }

                                    public int compareDescending(String ym1, String ym2) {
                                        return Integer.parseInt(ym2) - Integer.parseInt(ym1);
                                    }
                                });

                                yearMonthArray.add(gotnew.get(0));
                                editionArray.add(editionTag);
                            }
                            //对yearMonthArray排序，倒序 冒泡排序
                            for (int i = 0; i < yearMonthArray.size(); i++) {
                                for (int j = 0; j < yearMonthArray.size() - i - 1; j++) {
                                    if (Integer.valueOf(yearMonthArray.get(j)) < Integer.valueOf(yearMonthArray.get(j + 1))) {
                                        String temp = yearMonthArray.get(j);
                                        yearMonthArray.set(j, yearMonthArray.get(j + 1));
                                        yearMonthArray.set(j + 1, temp);

                                        String temp1 = editionArray.get(j);
                                        editionArray.set(j, editionArray.get(j + 1));
                                        editionArray.set(j + 1, temp1);
                                    }
                                }
                            }

                            // Both sides become comparable integers. One is the newest round's
                            // orderTime without dashes; the other is the newest cached year-month
                            // with "01" appended, so year-month 1234 becomes 123401. An empty side
                            // counts as 0.
                            int orderTime1 = roundBeans.size() > 0 ? Integer.valueOf(roundBeans.get(0).getOrderTime().replace("-","")) : 0;
                            int orderTime2 = yearMonthArray.size() > 0 ? Integer.valueOf(yearMonthArray.get(0) + "01") : 0;

                            // A strictly newer round wins, and its album is fetched by name
                            // through roundListCallback, which then counts the load. A tie or an
                            // older round uses the cached edition. Example: round 123415 beats
                            // year-month 1234, whose value is 123401.
                            if (orderTime1 > orderTime2) {
                                ApiClient.getRecentRoundAlbum(roundBeans.get(0).getName(), roundListCallback);
                            } else {
                                //根据年月获取最新一个专辑ids组合
                                final List<String> tempAlbums = new ArrayList<>();
                                if (AppContext.getInstance().getCacheMap().size() > 0 && editionArray.size() > 0) {
                                    List<String> abums = AppContext.getInstance().getCacheMap().get(editionArray.get(0));
                                    //获取最新一个月份
                                    for (String album : abums) {
                                        if (album.contains(yearMonthArray.get(0))) {
                                            tempAlbums.add(album);
                                        }
                                    }
                                }
                                String tempIdsStr = "";
                                for (int i = 0; i < tempAlbums.size(); i++) {
                                    tempIdsStr +=
                                            tempAlbums.get(i) +
                                                    ","
                                    ;
                                }
                                if (tempIdsStr.length() != 0) {
                                    tempIdsStr = tempIdsStr.substring(0, tempIdsStr.length() - 1);
                                }
                                // The list is empty only when there are no pending tasks. The
                                // cached side is then 0, so this is reached when no round was
                                // above 0.
                                if (yearMonthArray.size() == 0) {
                                    topLayout.setVisibility(View.GONE);
                                    topRecyclerView.setVisibility(View.GONE);
                                    // These paths count the top load as finished before returning.
                                    loadCount++;
                                    if (loadCount >= 2) {
                                        refreshLayout.finishRefresh();
                                    }
                                    return;
                                } else {
                                    // Year-months are compared as strings, which matches numeric
                                    // order for equal-length digit strings. Anything before the
                                    // fixed cutoff hides the top list, as in the empty case.
                                    if (yearMonthArray.get(0).compareTo("201709") < 0) {
                                        topLayout.setVisibility(View.GONE);
                                        topRecyclerView.setVisibility(View.GONE);
                                        loadCount++;
                                        if (loadCount >= 2) {
                                            refreshLayout.finishRefresh();
                                        }
                                        return;
                                    } else {
                                        loadMediaPages(editionArray.get(0), yearMonthArray.get(0), tempIdsStr);
                                        // loadMediaPages reports the top load from its own callback.
                                        return;
                                    }
                                }
                            }
                        }
                    });
                }
            }
        } else {
            gotCacheTag = AppContext.getInstance().subTag;
            ApiClient.getRecentAlbum(AppContext.getInstance().pageTag, AppContext.getInstance().subTag, gotCacheTag, roundListCallback);
        }
    }

    /**
     * Loads the top list for one edition and year-month from a comma-separated id string. Only the
     * first two ids are requested; the second response is appended to the first before the adapter
     * is built, and the load is counted once, after the last response. An empty idsStr still
     * splits into one empty id, so one request is sent.
     */
    private void loadMediaPages(String pageTag, String cacheKey, String idsStr) {
        String[] splitIds = idsStr.split(",");

        ApiClient.getRecentAlbum(pageTag, cacheKey, splitIds[0], new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                if (i == 415 && s.contains("application/x-www-form-urlencoded;charset=UTF-8")) {
                    cancelSaveTask();
                    return;
                }
                refreshLayout.finishRefresh();
                handleRequestError(i, s, 1);
                topLayout.setVisibility(View.GONE);

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // The first response replaces sbs and drops entries whose first media id is 0, the
                // same rule as in roundListCallback. No gift filtering is done here.
                sbs = JsonUtil.parseList(s, HomeSelectedBean.class);
                Iterator<HomeSelectedBean> it = sbs.iterator();
                while (it.hasNext()) {
                    HomeSelectedBean bean = it.next();
                    if (bean.getMedias().size() > 0 && bean.getMedias().get(0).getId() == 0) {
                        it.remove();
                    }
                }
                // The title follows the same rule as the adapter styling: "E" users and fallback
                // mode get one label, everyone else the other.
                if (AppContext.getInstance().userType.equals("E") || ifLogFallbackSetting) {
                    titleText.setText("最新");
                } else {
                    titleText.setText("到期试看");
                }
                // Visibility is decided from the first response alone, before any second response
                // is appended.
                if (sbs.size() > 0) {
                    topLayout.setVisibility(View.VISIBLE);
                } else {
                    topLayout.setVisibility(View.GONE);
                }

                // With two ids, the second request is chained. The adapter is built only once it
                // answers, so a failure there leaves the previous adapter on the list.
                if (splitIds.length > 1) {
                    ApiClient.getRecentAlbum(pageTag, cacheKey, splitIds[1], new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                            if (i == 415 && s.contains("application/x-www-form-urlencoded;charset=UTF-8")) {
                                cancelSaveTask();
                                return;
                            }
                            refreshLayout.finishRefresh();
                            handleRequestError(i, s, 1);
                            topLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onSuccess(int i, Header[] headers, String s) {
                            // The second id's beans are appended as parsed, and both are shown
                            // through one adapter, first-id albums first.
                            sbs.addAll(JsonUtil.parseList(s, HomeSelectedBean.class));
                            adapter = new HomeSelectedAdapter(sbs);
                            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    if (refreshLayout.getState() == RefreshState.Refreshing) {
                                        return;
                                    }
                                    if (AppContext.getInstance().userType.equals("E") || ifLogFallbackSetting) {
                                        List<CachedMedia> mediaByAlbum = GreenDaoManager.getInstance().getMediasByAlbum(sbs.get(position).getId());
                                        new AlbumActionPopup(getContext(), mediaByAlbum, 0).show(view);
                                    } else {
                                        AlbumNavigator.openAlbum(sbs.get(position), getActivity());
                                    }
                                }
                            });
                            topRecyclerView.setAdapter(adapter);
                            loadCount++;
                            if (loadCount >= 2) {
                                refreshLayout.finishRefresh();
                            }
                        }
                    });
                } else {
                    adapter = new HomeSelectedAdapter(sbs);
                    adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            if (refreshLayout.getState() == RefreshState.Refreshing) {
                                return;
                            }
                            if (AppContext.getInstance().userType.equals("E") || ifLogFallbackSetting) {
                                List<CachedMedia> mediaByAlbum = GreenDaoManager.getInstance().getMediasByAlbum(sbs.get(position).getId());
                                new AlbumActionPopup(getContext(), mediaByAlbum, 0).show(view);
                            } else {
                                AlbumNavigator.openAlbum(sbs.get(position), getActivity());
                            }


                        }
                    });
                    topRecyclerView.setAdapter(adapter);

                    // With a single id, the load counts here, after the adapter is set.
                    loadCount++;
                    if (loadCount >= 2) {
                        refreshLayout.finishRefresh();
                    }
                }


            }
        });

    }

    /**
     * Handles the grid response. The body is parsed as an AlbumPublish and its albumXMedias array
     * as albums. The publish data and every album's medias are saved through GreenDaoManager, and
     * all medias in sorted album order become one flat grid list. Without an AlbumPublish or
     * albumXMedias, the grid is left as it is and the load is not counted.
     */
    private void handleAlbumResponse(String s) {
        sortedAlbums.clear();
        AlbumPublish albumPublish = JsonUtil.parseBean(s, AlbumPublish.class);
        if (albumPublish != null && JsonUtil.parseObject(s).get("albumXMedias") != null) {
            albumXs = JsonUtil.parseList(JsonUtil.parseObject(s).get("albumXMedias").toString(), AlbumXMedias.class);
            sortedAlbums.addAll(albumXs);
            // The sorted copy sets both the flat list order and the index lookup on tap, while
            // albumXs keeps server order for saving.
            Collections.sort(sortedAlbums, new AlbumMonthComparator());
            GreenDaoManager.getInstance().saveAlbumPublish(albumPublish, s);
            for (AlbumXMedias album : albumXs) {
                // Each album's medias are stored with the publish's cbsNumber and the album's
                // year-month.
                GreenDaoManager.getInstance().saveMedias(album.getMedias(), albumPublish.getCbsNumber(), album.getYearsMonth());
            }
            List<Media> albumAllMedias = new ArrayList<>();
            // Sorted albums with 2 and 3 medias give 5 grid cells: positions 0 to 1 from the first
            // album and 2 to 4 from the second.
            for (int i = 0; i < sortedAlbums.size(); i++) {
                albumAllMedias.addAll(sortedAlbums.get(i).getMedias());
            }
            HomeExperienceAdapter adapterX = new HomeExperienceAdapter(albumAllMedias);
            adapterX.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                    // Logged-out users only get the login prompt.
                    if (!AppContext.getInstance().isLoggedIn()) {
                        showLoginPrompt();
                        return;
                    }
                    int tempIndex = 0;
                    int tempMediaIndex = 0;

                    // Finds the album and media index of the tapped media by id across all sorted
                    // albums. The last match wins, and an id found nowhere leaves both at 0. With
                    // unique ids, position 3 in the 2-and-3 example above maps to album 1, media
                    // 1.
                    for (int i = 0; i < sortedAlbums.size(); i++) {
                        for (int j = 0; j < sortedAlbums.get(i).getMedias().size(); j++) {
                            if (albumAllMedias.get(position).getId() == sortedAlbums.get(i).getMedias().get(j).getId()) {
                                tempIndex = i;
                                tempMediaIndex = j;
                            }
                        }
                    }
                    AlbumXMedias album = sortedAlbums.get(tempIndex);

                    boolean isPlayed = false;
                    // Offline, a media plays only when its dataPath equals the vid of a downloaded
                    // media in the database. Otherwise a no-network toast is shown and nothing
                    // plays.
                    if (!DeviceUtil.isNetworkConnected()) {
                        List<CachedMedia> medias = GreenDaoManager.getInstance().getDownloadedMedias();
                        for (CachedMedia cached : medias) {
                            if (album.getMedias().get(tempMediaIndex).getDataPath().equals(cached.getVid())) {
                                MediaPlayManager.getInstance(getActivity()).setMediaPub(buildMediaPub(sortedAlbums, tempIndex, tempMediaIndex));
                                MediaPlayManager.getInstance(getActivity()).playVideo();
                                isPlayed = true;
                            }
                        }
                        if (!isPlayed) {
                            ToastUtil.show(getActivity(), getActivity().getResources().getString(R.string.no_net_tag));
                        }
                        return;
                    }
                    // Online, the MediaPub built from the sorted albums is handed to
                    // MediaPlayManager and played, without checking downloads.
                    MediaPlayManager.getInstance(getActivity()).setMediaPub(buildMediaPub(sortedAlbums, tempIndex, tempMediaIndex));
                    MediaPlayManager.getInstance(getActivity()).playVideo();
                }
            });
            recyclerView.setAdapter(adapterX);

            loadCount++;
            if (loadCount >= 2) {
                refreshLayout.finishRefresh();
            }
        }


    }

    /**
     * 组装MediaPub
     */
    private MediaPub buildMediaPub(List<AlbumXMedias> albums, int albumIndex, int mediaIndex) {
        // albumIndex must be a valid album index and mediaIndex a valid index into that album's medias.
        Media media = albums.get(albumIndex).getMedias().get(mediaIndex);
        MediaPub mediaPub = new MediaPub();
        mediaPub.setId(media.getId());
        mediaPub.setName(media.getName());
        mediaPub.setDescription(media.getDescription());
        mediaPub.setDuration(media.getDuration());
        mediaPub.setOriginUrl(media.getDataPath());
        mediaPub.setAlbumId(albums.get(albumIndex).getId());
        mediaPub.setMedPubId(media.getMedPubId());
        mediaPub.setDataPath(media.getDataPath());
        mediaPub.setType(media.getType());
        mediaPub.setPictureUrl(media.getPictureUrl());
        mediaPub.setYearMonth(albums.get(albumIndex).getYearsMonth());
        mediaPub.setCopyright(media.getCopyright());
        // Every media played from this tab carries the same fixed version label.
        mediaPub.setVersion("非会员");
        mediaPub.setVideoType(media.getVideoType());
        return mediaPub;
    }

    /**
     * Asks the user to log in. The positive button opens the login screen through LoginNavigator,
     * and both buttons dismiss the dialog.
     */
    private void showLoginPrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.load_hint);
        builder.setCancelable(true);
        builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //跳转到登录页面
                LoginNavigator.startLoginActivity(getActivity());
                dialog.dismiss();
            }
        }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // This later setCancelable(false) replaces the earlier true, so back presses and outside
        // taps do not close the dialog; only the buttons do.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Every retry type reloads both lists the same way.
     */
    @Override
    protected void onRetry(int retryType) {
        onRefresh();
    }

    /**
     * Top-list adapter. The first item is drawn double size with its own title view and, for
     * regular users, a lock overlay; the rest are quarter-width tiles. Sizes come from the display
     * width at bind time.
     */
    private class HomeSelectedAdapter extends BaseQuickAdapter<HomeSelectedBean, HomeSelectedAdapter.HomeSelectedViewHolder> {
        public HomeSelectedAdapter(@Nullable List<HomeSelectedBean> sbs) {
            super(R.layout.item_home_new2, sbs);
        }

        @Override
        protected void convert(@NonNull HomeSelectedViewHolder holder, HomeSelectedBean item) {
            // On a display 1280 wide, item 0 gets a 640 by 320 image in a 640-wide cell. The
            // others get 320 by 160 images in 320-wide cells.
            WindowManager wm = getActivity().getWindowManager();
            int width = wm.getDefaultDisplay().getWidth();

            ImageView imageView = (ImageView) holder.getView(R.id.iv_image_home);
            TextView tempTx = (TextView) holder.getView(R.id.iv_home_item_mengban);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            ViewGroup.LayoutParams holderLayout = holder.itemView.getLayoutParams();
            // -1 is MATCH_PARENT, so every cell fills the list's height, which onViewReady set to
            // a quarter of the width.
            holderLayout.height = -1;
            // Cached mode removes the image margins. For regular users, the first item gets
            // 10-pixel margins on each side.
            if (AppContext.getInstance().userType.equals("E") || ifLogFallbackSetting) {
                layoutParams.setMargins(0, 0, 0, 0);
            } else {
                if (holder.getAdapterPosition() == 0) {
                    layoutParams.setMargins(10, 10, 10, 10);
                }
            }

            if (holder.getAdapterPosition() == 0) {
                layoutParams.width = width / 2;
                layoutParams.height = width / 4;
                holderLayout.width = width / 2;
                // The large first image is cropped to fill its fixed box, while the smaller tiles
                // are stretched with FIT_XY.
                imageView.setAdjustViewBounds(false);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.getView(R.id.tv_home_title).setVisibility(View.GONE);
                holder.getView(R.id.tv_home_title1).setVisibility(View.VISIBLE);
            } else {
                layoutParams.width = width / 4;
                layoutParams.height = width / 8;
                holderLayout.width = width / 4;
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.getView(R.id.tv_home_title).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_home_title1).setVisibility(View.GONE);
            }

            ((LinearLayout) holder.itemView).setGravity(Gravity.CENTER);
            imageView.setLayoutParams(layoutParams);
            holder.setText(R.id.tv_home_title, item.getName());
            holder.setText(R.id.tv_home_title1, item.getName());
            holder.setTextColor(R.id.tv_home_title, Color.BLACK);
            holder.setImageResource(R.id.iv_media_heji, R.drawable.icon_media_heji);
            holder.getView(R.id.iv_media_new).setVisibility(View.VISIBLE);
            // Cached mode hides the overlay text and the lock and shows both badges. For regular
            // users, the first item instead hides the overlay text and badges and shows the lock.
            if (AppContext.getInstance().userType.equals("E") || ifLogFallbackSetting) {
                tempTx.setVisibility(View.GONE);
                holder.getView(R.id.iv_media_new).setVisibility(View.VISIBLE);
                holder.getView(R.id.iv_media_heji).setVisibility(View.VISIBLE);
                holder.getView(R.id.rl_home_item_lock).setVisibility(View.GONE);
            } else {
                if (holder.getAdapterPosition() == 0) {
                    tempTx.setVisibility(View.GONE);
                    holder.getView(R.id.iv_media_new).setVisibility(View.GONE);
                    holder.getView(R.id.iv_media_heji).setVisibility(View.GONE);
                    holder.getView(R.id.rl_home_item_lock).setVisibility(View.VISIBLE);
                }
            }
            // Uses the album picture, falling back to the first media's picture when that is
            // empty, so such an album needs at least one media.
            String pictureUrl = item.albumPic;
            if (TextUtils.isEmpty(pictureUrl)) {
                pictureUrl = item.getMedias().get(0).getPictureUrl();
            }
            SimpleDraweeView simpleDraweeView = (SimpleDraweeView) holder.getView(R.id.iv_image_home);
            Uri uri = Uri.parse(pictureUrl);
            simpleDraweeView.setImageURI(uri);
            // A Fresco controller with auto-play set replaces the one made by setImageURI, so
            // animated images play on their own. Rounded corners are applied last.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
            simpleDraweeView.setController(controller);

            ImageViewHelper.setRoundCorners(simpleDraweeView);
        }

        class HomeSelectedViewHolder extends BaseViewHolder {
            public HomeSelectedViewHolder(View view) {
                super(view);
            }
        }
    }
}

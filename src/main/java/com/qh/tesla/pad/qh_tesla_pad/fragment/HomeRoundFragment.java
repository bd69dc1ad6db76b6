/*
 * Builds a home page with a horizontal strip of round names and a vertical list of month groups
 * for each round. onRefresh clears the list and fetches the round names. It then asks for each
 * round's albums one at a time through requestCallback, with the field index choosing both the
 * round requested and the name stamped on its parsed groups. parseContent turns each response into
 * one HomeMainContentBean per distinct yearsMonth and appends it to mainContents. After the last
 * round answers, mainContents goes to the content adapter. Tapping a round name scrolls the list
 * to that round's first group.
 */
package com.qh.tesla.pad.qh_tesla_pad.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import b.a.a.a.e_2;

import com.alibaba.fastjson.JSONArray;
import com.c.a.a.x;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.adapter.HomeRoundAdapter;
import com.qh.tesla.pad.qh_tesla_pad.bean.AlbumPublish;
import com.qh.tesla.pad.qh_tesla_pad.bean.AlbumXMedias;
import com.qh.tesla.pad.qh_tesla_pad.bean.HomeMainContentBean;
import com.qh.tesla.pad.qh_tesla_pad.bean.HomeRoundBean;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.util.AlbumMonthComparator;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HomeRoundFragment extends BaseFragment {

    private View rootView;

    private RecyclerView topRecyclerView, contentRecyclerView;
    /**
     * Replaced by every round-list response. requestRoundAlbums and parseContent index into it
     * using index.
     */
    private List<HomeRoundBean> roundBeans = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, view wiring and the first load happen only once. A later onCreateView reuses
        // rootView without sending a new request.
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_home_main_body, null);
            onViewReady(rootView);
            onRefresh();
        }
        return rootView;
    }

    @Override
    public void onViewReady(View view) {
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                HomeRoundFragment.this.onRefresh();
            }
        });

        topRecyclerView = (RecyclerView) view.findViewById(R.id.rv_main_top);
        contentRecyclerView = (RecyclerView) view.findViewById(R.id.rv_main_content);
        topRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        contentRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts out holding the mainContents list itself. onRefresh clears that same
        // list, and setNewData later passes it again.
        contentAdapter = new HomeRoundAdapter(mainContents);
        contentRecyclerView.setAdapter(contentAdapter);
    }

    private HomeRoundFragment.RoundTopAdapter topAdapter;
    private HomeRoundAdapter contentAdapter;

    private List<Boolean> flags = new ArrayList<>();

    /**
     * Binds each round's name into tv_main_top for the top strip.
     */
    private class RoundTopAdapter extends BaseQuickAdapter<HomeRoundBean, BaseViewHolder> {

        public RoundTopAdapter(@Nullable List<HomeRoundBean> data) {
            super(R.layout.item_main_top, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, HomeRoundBean bean) {
            setItemText(holder, bean);
        }

        protected void setItemText(@NonNull BaseViewHolder holder, HomeRoundBean bean) {
            holder.setText(R.id.tv_main_top, bean.getName());
        }
    }

    /**
     * Puts item n at the top edge with no offset. It also turns on stack-from-end, which stays set
     * on the layout manager for later layouts.
     */
    public static void scrollToPosition(LinearLayoutManager linearLayoutManager, int n) {
        linearLayoutManager.scrollToPositionWithOffset(n, 0);
        linearLayoutManager.setStackFromEnd(true);
    }


    /**
     * roundMedias is reassigned for each response, and sortedAlbums is cleared for each response.
     * mainContents keeps growing across all rounds of one refresh.
     */
    private List<AlbumXMedias> roundMedias = new ArrayList<>();
    private List<AlbumXMedias> sortedAlbums = new ArrayList<>();
    private List<HomeMainContentBean> mainContents = new ArrayList<>();


    //逐个请求各栏目的合集，最后一个完成后刷新列表
    private x requestCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable
                throwable) {
            // A failed round is reported but does not stop the chain: the next round is still
            // requested. For example, with three rounds, a failure at index 1 requests index 2,
            // while a failure at index 2 publishes what was gathered.
            refreshLayout.finishRefresh();
            handleRequestError(statusCode, responseString, 1);
            if (index >= roundBeans.size() - 1) {
                contentAdapter.setNewData(mainContents);
                return;
            }
            ++index;
            requestRoundAlbums();
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
                parseContent(responseString);
                // With three rounds, indexes 0 and 1 move on to the next request. Index 2
                // satisfies 2 >= 2, which publishes the list and stops the refresh indicator.
                if (index >= roundBeans.size() - 1) {
                    contentAdapter.setNewData(mainContents);
                    refreshLayout.finishRefresh();
                } else {
                    ++index;
                    requestRoundAlbums();
                }
        }
    };

    /**
     * Position of the round whose request is in flight. It must not advance before parseContent
     * has run, because parseContent reads the round name through it.
     */
    int index = 0;

    @Override
    public void onRefresh() {
        // The content list empties at once and is filled again only after the last round has
        // answered.
        mainContents.clear();
        contentAdapter.notifyDataSetChanged();
        ApiClient.getHistoryVersionWithDate(new x() {
            @Override
            public void a(int statusCode, e_2[] headers, String responseString, Throwable
                    throwable) {
                Log.e("HomeRoundFragment", "onFailure: " + responseString);
                refreshLayout.finishRefresh();
                handleRequestError(statusCode, responseString, 1);
            }

            @Override
            public void a(int statusCode, e_2[] headers, String responseString) {
                Log.e("HomeRoundFragment", "onSuccess: " + responseString);
                roundBeans = JSONArray.parseArray(responseString, HomeRoundBean.class);
                topAdapter = new RoundTopAdapter(roundBeans);
                topRecyclerView.setAdapter(topAdapter);

                topAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                        // The first group whose name matches is that round's first month group,
                        // because groups are appended round by round. A round with no groups, such
                        // as one whose request failed, scrolls nowhere.
                        for (int i = 0; i < mainContents.size(); i++) {
                            if(mainContents.get(i).getName().equals(roundBeans.get(position).getName())){
                                scrollToPosition((LinearLayoutManager) contentRecyclerView.getLayoutManager(), i);
                                return;
                            }
                        }
                    }
                });
                // Every new round list restarts the sequential chain at the first round.
                index = 0;
                // With no rounds, the (empty) contents are published and the indicator stops, with
                // no album request sent.
                if (roundBeans == null || roundBeans.isEmpty()) {
                    contentAdapter.setNewData(mainContents);
                    refreshLayout.finishRefresh();
                    return;
                }
                requestRoundAlbums();
            }
        });
    }

    private void requestRoundAlbums() {
        // The round's name is the only parameter that selects which albums come back.
        ApiClient.getAlbumsRound(roundBeans.get(index).getName(), requestCallback);
    }

    private void parseContent(String responseString) {
        sortedAlbums.clear();
        AlbumPublish albumPublish = JsonUtil.parseBean(responseString, AlbumPublish.class);
        // Nothing is added for a response that does not parse as an AlbumPublish or lacks
        // "albumXMedias".
        if (null != albumPublish && JsonUtil.parseObject(responseString).get("albumXMedias") != null) {
            roundMedias = JsonUtil.parseList(JsonUtil.parseObject(responseString).get("albumXMedias").toString(), AlbumXMedias.class);

            sortedAlbums.addAll(roundMedias);
            GreenDaoManager.getInstance().saveAlbumPublish(albumPublish, responseString);
            for (AlbumXMedias albumXMedias : roundMedias) {
                GreenDaoManager.getInstance().saveMedias(albumXMedias.getMedias(), albumPublish.getCbsNumber(), albumXMedias.getYearsMonth());
            }

            // The sorted yearsMonths are collected, reversed and de-duplicated, so groups appear
            // in reverse comparator order. For example, sorted months [A, A, B] reverse to [B, A,
            // A], and the groups become B and then A.
            Collections.sort(sortedAlbums, new AlbumMonthComparator());
            List<String> months = new ArrayList<>();
            for (int i = 0; i < sortedAlbums.size(); i++) {
                months.add(sortedAlbums.get(i).getYearsMonth());
            }
            Collections.reverse(months);
            //按年月去重，保留顺序
            Set<String> mEliminateDuplicateSet = new HashSet<>();
            List<String> elimList = new ArrayList<>();
            for (String item : months) {
                if (mEliminateDuplicateSet.add(item)) {
                    elimList.add(item);
                }
            }
            // Each group collects every sorted album with that yearsMonth, keeping their sorted
            // order. In the [A, A, B] example, group A holds two albums and group B holds one.
            for (int i = 0; i < elimList.size(); i++) {
                HomeMainContentBean mainContentBean = new HomeMainContentBean();
                List<AlbumXMedias> albumXMediasList = new ArrayList<>();
                for (int j = 0; j < sortedAlbums.size(); j++) {
                    if (elimList.get(i).equals(sortedAlbums.get(j).getYearsMonth()))
                        albumXMediasList.add(sortedAlbums.get(j));
                }
                mainContentBean.setAlbumXMedias(albumXMediasList);
                mainContentBean.setYearMonth(elimList.get(i));
                // The round name is stamped on every group, and the top strip's click handler
                // matches groups by this name.
                mainContentBean.setName(roundBeans.get(index).getName());
                mainContents.add(mainContentBean);
            }
        }
    }
    /**
     * A retry repeats the whole refresh: it clears the contents and starts again from the round
     * list.
     */
    @Override
    protected void onRetry(int retryType) {
        onRefresh();
    }
}

/*
 * Shows the media of one album category as a four-column grid, and plays a tapped item. The
 * category is the type string given to newInstance. onCreateView calls onViewReady and then
 * onRefresh. onRefresh picks the ApiClient request that matches type, and both requests report to
 * requestCallback. A successful response goes to onDataLoaded, which caches the albums through
 * GreenDaoManager and sorts a copy into sortedMedias. It then binds the first sorted album to a
 * HomeExperienceAdapter. A tap needs a logged-in user and hands a MediaPub built by buildMediaPub
 * to MediaPlayManager; when offline, it plays only media whose data path matches a downloaded
 * CachedMedia vid.
 */
package com.qh.tesla.pad.qh_tesla_pad.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import b.a.a.a.e_2;

import com.c.a.a.x;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.adapter.HomeExperienceAdapter;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.AlbumPublish;
import com.qh.tesla.pad.qh_tesla_pad.bean.AlbumXMedias;
import com.qh.tesla.pad.qh_tesla_pad.bean.Media;
import com.qh.tesla.pad.qh_tesla_pad.bean.MediaPub;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.d.MediaPlayManager;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.LoginNavigator;
import com.qh.tesla.pad.qh_tesla_pad.util.AlbumMonthComparator;
import com.qh.tesla.pad.qh_tesla_pad.util.ToastUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qhtesla.th.greeandao.CachedMedia;

public class HomeNewPagerFragment extends BaseFragment {
    private View rootView;
    /**
     * Defaults to empty. onRefresh only sends a request when this equals one of the two category
     * strings, so any other value loads nothing.
     */
    private String type="";

    /**
     *
     * @param type 体验专区 || 可爱巧虎岛
     */
    public static HomeNewPagerFragment newInstance(String type) {
        // The type goes into the arguments bundle so that onCreate can read it back, including
        // after the framework re-creates the fragment.
        Bundle args = new Bundle();
        args.putString("type", type);
        HomeNewPagerFragment fragment = new HomeNewPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // If the bundle has no "type" key, type becomes the empty string.
        type = args.getString("type","");
    }

    @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // rootView is inflated once and then reused. onViewReady and onRefresh still run on
            // every onCreateView call, so each re-created view sets the listener again and sends a
            // new request.
            if(rootView == null){
                rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_home_pager_new,null);
            }
            onViewReady(rootView);
            onRefresh();
            return rootView;
        }

        private RecyclerView recyclerView;
        private SmartRefreshLayout refreshLayout;

        @Override
        public void onViewReady(View view) {
            recyclerView = (RecyclerView) view.findViewById(R.id.home_new_recyclerview);

            refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_home);
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    HomeNewPagerFragment.this.onRefresh();
                }
            });
            // Load-more is turned off, so only a pull-to-refresh or onRetry calls onRefresh again.
            refreshLayout.setEnableLoadMore(false);
            refreshLayout.setEnableAutoLoadMore(true);
        }

        /**
         * albumList keeps the parsed response order for caching. sortedMedias is the sorted copy:
         * its element 0 fills the grid and is read again on every tap.
         */
        private List<AlbumXMedias> albumList = new ArrayList<>();
        private List<AlbumXMedias> sortedMedias = new ArrayList<>();

        /**
         * @param voidList 合集列表
         * @param year 年份索引
         * @param voidIndex 点击视频的索引
         */
        private MediaPub buildMediaPub(List<AlbumXMedias> voidList, int year,int voidIndex) {
            // year is an index into voidList, not a calendar year. For example,
            // buildMediaPub(sortedMedias, 0, 2) takes the third media of the first sorted album.
            Media media = voidList.get(year).getMedias().get(voidIndex);
            MediaPub mediaPub = new MediaPub();
            mediaPub.setId(media.getId());
            mediaPub.setName(media.getName());
            mediaPub.setDescription(media.getDescription());
            mediaPub.setDuration(media.getDuration());
            // The origin URL and the data path both come from getDataPath.
            mediaPub.setOriginUrl(media.getDataPath());
            mediaPub.setAlbumId(voidList.get(year).getId());
            mediaPub.setMedPubId(media.getMedPubId());
            mediaPub.setDataPath(media.getDataPath());
            mediaPub.setType(media.getType());
            mediaPub.setPictureUrl(media.getPictureUrl());
            mediaPub.setYearMonth(voidList.get(year).getYearsMonth());
            mediaPub.setCopyright(media.getCopyright());
            // The version field carries the category type rather than a media version.
            mediaPub.setVersion(type);//type标注为上个界面分类
            return mediaPub;
        }

        @Override
        public void onResume() {
            super.onResume();
        }


    private void showLoginPrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.load_hint);
        builder.setCancelable(true);
        builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoginNavigator.startLoginActivity(getActivity());
                dialog.dismiss();
            }
        }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // This overrides the earlier setCancelable(true), so the dialog closes only through its
        // two buttons.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onRefresh() {
        // Putting the literal first keeps the comparison from throwing when type is null.
        if ("体验专区".equals(type)) {
            ApiClient.getTouristAlbums(requestCallback);
        }else if("可爱巧虎岛".equals(type)){
            ApiClient.getTouristIslandAlbums(requestCallback);
        }
    }

    private void onDataLoaded(String response) {
        // The list is cleared before parsing. If the response lacks "albumXMedias", the list stays
        // empty and the grid keeps its previous adapter.
        sortedMedias.clear();
        AlbumPublish albumPublish = JsonUtil.parseBean(response, AlbumPublish.class);
        // Both checks are needed: the response must parse as an AlbumPublish and must carry an
        // "albumXMedias" entry.
        if (albumPublish != null && JsonUtil.parseObject(response).get("albumXMedias") != null) {
            albumList = JsonUtil.parseList(JsonUtil.parseObject(response).get("albumXMedias").toString(), AlbumXMedias.class);
            sortedMedias.addAll(albumList);
            Collections.sort(sortedMedias, new AlbumMonthComparator());

            // The whole response is cached first. Each album's media are then saved under the
            // publication's cbsNumber and that album's yearsMonth.
            GreenDaoManager.getInstance().saveAlbumPublish(albumPublish, response);
            for (AlbumXMedias albumXMedias : albumList) {
                GreenDaoManager.getInstance().saveMedias(albumXMedias.getMedias(), albumPublish.getCbsNumber(), albumXMedias.getYearsMonth());
            }

            if (sortedMedias.isEmpty()) {
                return;
            }
            // Only the first album after sorting is shown, so any other albums are cached but not
            // displayed.
            HomeExperienceAdapter experienceAdapter = new HomeExperienceAdapter(sortedMedias.get(0).getMedias());
            experienceAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    if (!AppContext.getInstance().isLoggedIn()) {
                        showLoginPrompt();
                        return;
                    }
                    // The album is read when the tap happens, so a refresh that replaced
                    // sortedMedias affects later taps.
                    AlbumXMedias albumXMedias = sortedMedias.get(0);
                    if (!DeviceUtil.isNetworkConnected()) {
                        //从本地获取
                        int count = 0;
                        List<CachedMedia> cachedMedias = GreenDaoManager.getInstance().getDownloadedMedias();
                        for (CachedMedia cachedMedia : cachedMedias) {
                            // Every CachedMedia whose vid equals the tapped media's data path
                            // triggers setMediaPub and playVideo. A zero count means nothing
                            // matched, so a no-network toast is shown instead.
                            if (albumXMedias.getMedias().get(position).getDataPath().equals(cachedMedia.getVid())) {
                                MediaPlayManager.getInstance(getActivity()).setMediaPub(buildMediaPub(sortedMedias, 0, position));
                                MediaPlayManager.getInstance(getActivity()).playVideo();
                                ++count;
                            }
                        }

                        if (count == 0) {
                            ToastUtil.showToast(getActivity(), getActivity().getResources().getString(R.string.no_net_tag));
                            return;
                        }

                    } else {
                        MediaPlayManager.getInstance(getActivity()).setMediaPub(buildMediaPub(sortedMedias, 0, position));
                        MediaPlayManager.getInstance(getActivity()).playVideo();
                    }
                }
            });

            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
            recyclerView.setAdapter(experienceAdapter);
        }
    }


    /**
     * Both category requests share this callback, and it also shares retryCount.
     */
    private x requestCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable
                throwable) {
            Log.d("HomeNewPagerFragment", "onFailure: " + responseString);
            refreshLayout.finishRefresh();
            // A 400 whose body mentions MissingServletRequestParameterException is retried once,
            // only while retryCount is 0. The retry calls onRefresh and sets retryCount to 1. Any
            // later failure falls through to handleRequestError with retry type 1.
            if (statusCode == 400 && retryCount == 0 && responseString.contains("MissingServletRequestParameterException")) {
                onRefresh();
                ++retryCount;
                return;
            }
            handleRequestError(statusCode, responseString, 1);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            Log.d("HomeNewPagerFragment", "onSuccess: " + responseString);
            onDataLoaded(responseString);
            // Success also sets retryCount to 1. Nothing resets it to 0, so the automatic retry
            // can happen at most once for each fragment instance.
            retryCount = 1;
            refreshLayout.finishRefresh();
        }
    };

    int retryCount = 0;

    /**
     * retryType is ignored. Every retry repeats the request for the current type.
     */
    @Override
    protected void onRetry(int retryType) {
        // Requests the album list that matches type.
        onRefresh();
    }
}

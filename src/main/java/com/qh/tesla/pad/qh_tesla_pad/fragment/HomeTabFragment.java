/*
 * Shows one home tab as a four-column grid of media tiles and plays the tapped item. onCreateView
 * runs onRefresh, which picks one of three ApiClient list requests from the login state and the
 * VIP list; all three answer through responseHandler. Its three-argument handler parses an array
 * of arrays of HomeTabVIPBean on a worker thread and deduplicates their media by id. It then hands
 * mediaList, newFlags and albumBeans back on the UI thread, and for user types other than 0 it
 * also saves one synthetic album through GreenDaoManager. TabMediaAdapter reads newFlags by
 * adapter position, so newFlags and mediaList are always replaced together.
 */
package com.qh.tesla.pad.qh_tesla_pad.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import b.a.a.a.e_2;

import com.alibaba.fastjson.JSON;
import com.c.a.a.x;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.HomeTabBean;
import com.qh.tesla.pad.qh_tesla_pad.bean.HomeTabVIPBean;
import com.qh.tesla.pad.qh_tesla_pad.bean.MediaPub;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.d.MediaPlayManager;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.ToastUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.LoginNavigator;
import com.qh.tesla.pad.qh_tesla_pad.util.ImageViewHelper;
import com.qh.tesla.pad.qh_tesla_pad.widget.RoundTransform;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class HomeTabFragment extends BaseFragment {

    /**
     * Bundle key shared by newInstance and onCreate for the serialized HomeTabBean.
     */
    private static String argumentKey = "bean";

    /**
     * Factory that stores the tab bean in the arguments; onCreate reads it back, so a fragment
     * created without this has null arguments and onCreate fails.
     */
    public static HomeTabFragment newInstance(HomeTabBean bean) {
        Bundle args = new Bundle();
        args.putSerializable(argumentKey, bean);
        HomeTabFragment fragment = new HomeTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private View rootView;
    private HomeTabBean tabBean;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TabMediaAdapter adapter;
    /**
     * One flag per entry of mediaList, in the same order; true shows the new badge on that tile.
     */
    List<Boolean> newFlags = new ArrayList<>();

    /**
     * Media shown in the grid; the click handler indexes it by adapter position, which lines up
     * because setNewData hands this same list to the adapter.
     */
    List<MediaPub> mediaList = new ArrayList<>();
    /**
     * Every HomeTabVIPBean parsed so far; each response appends with addAll, so beans from earlier
     * refreshes stay and are still searched by the click handler.
     */
    List<HomeTabVIPBean> albumBeans = new ArrayList<>();
    /**
     * Synthetic album seeded from the first bean of a response for user types other than 0, later
     * given every deduplicated media and saved.
     */
    HomeTabVIPBean albumBean;

    /**
     * Only ever raised from 0 to 1, so only the first empty-array response is silent.
     */
    int emptyLoadCount = 0;
    int retryCount = 0;   // 重试次数

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the bean stored by newInstance; every request, album id and version name below
        // comes from tabBean.
        tabBean = (HomeTabBean) getArguments().getSerializable(argumentKey);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once and then reused, but onRefresh runs on every
        // call, so each new view for this tab reloads the list.
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_home_tab, null);
            onViewReady(rootView);
        }
        onRefresh();
        return rootView;
    }

    @Override
    public void onViewReady(View contentView) {
        refreshLayout = (SmartRefreshLayout) contentView.findViewById(R.id.refresh);
        // Only pull-to-refresh is used, and its listener reruns the same request as onRefresh.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                HomeTabFragment.this.onRefresh();
            }
        });
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview);
        // Four columns, matching the screenWidth / 4 tile width set in bindItem.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // The adapter starts with its own empty list and is switched to mediaList by setNewData
        // after parsing.
        adapter = new TabMediaAdapter(new ArrayList<MediaPub>());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Guests get the login dialog instead of playback.
                if (!AppContext.getInstance().isLogin()) {
                    showLoginPrompt();

                } else {
                    MediaPub media = mediaList.get(position);
                    HomeTabVIPBean vipBean = null;
                    // Scans every album's labels for the tapped media id without breaking, so when
                    // several albums hold the same id the last one in albumBeans supplies the
                    // year-month.
                    for (int i = 0; i < albumBeans.size(); i++) {
                        HomeTabVIPBean bean = albumBeans.get(i);
                        for (int j = 0; bean.getMediaXLabels() != null && j < bean.getMediaXLabels().size(); j++) {
                            if (bean.getMediaXLabels().get(j).getId() == media.getId()) {
                                vipBean = bean;
                            }
                        }
                    }
                    // The media gets its play URL, its album's year-month and the tab name as
                    // version before MediaPlayManager receives it and starts playback.
                    media.setOriginUrl(media.getDataPath());
                    media.setYearMonth(vipBean.getYearsMonth());
                    media.setVersion(tabBean.name);
                    MediaPlayManager.getInstance(getContext()).setMediaPub(media);
                    MediaPlayManager.getInstance(getContext()).playVideo();
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        // Not logged in uses the tourist list; logged in with a non-empty VIP list uses
        // getLabelMediaList; logged in with a null or empty VIP list uses the visitor list.
        // tabBean.id must be a decimal integer string, or Integer.parseInt throws
        // NumberFormatException.
        if (!AppContext.getInstance().isLogin()) {
            ApiClient.getTouristLabelMediaList(Integer.parseInt(tabBean.id), responseHandler);
        } else {
            if (AppContext.getInstance().getVipList() != null) {
                if (AppContext.getInstance().getVipList().size() > 0) {
                    ApiClient.getLabelMediaList(Integer.parseInt(tabBean.id), responseHandler);
                } else {
                    ApiClient.getVisitorLabelMediaList(Integer.parseInt(tabBean.id), responseHandler);
                }
            } else {
                ApiClient.getVisitorLabelMediaList(Integer.parseInt(tabBean.id), responseHandler);
            }
        }
    }

    /**
     * Shared by all three requests in onRefresh; the two a overloads below hold this fragment's
     * error handling and result parsing.
     */
    x responseHandler = new x() {

        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            // The spinner is stopped first, whether the request is retried or reported.
            refreshLayout.finishRefresh();
            // A 400 whose body contains MissingServletRequestParameterException triggers another
            // onRefresh, at most 5 times; retryCount goes back to 0 only after a successful
            // response, so later such failures go to handleRequestError.
            if (statusCode == 400 && retryCount < 5 && responseString.contains("MissingServletRequestParameterException")) {
                onRefresh();
                retryCount++;
            } else {
                HomeTabFragment.this.handleRequestError(statusCode, responseString, 1);
            }
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            Log.e("HomeTabFragment", "onSuccess: responseString=" + responseString);
            // Per-response state is reset before parsing. mediaList is replaced with the list the
            // worker below builds.
            retryCount = 0;
            mediaList.clear();
            adapter.notifyDataSetChanged();
            albumBean = null;
            // The body is parsed before the empty check, but the check compares the raw text, so
            // only the exact string [] returns early; a body like [ ] reaches the worker and
            // yields an empty list.
            final com.alibaba.fastjson.JSONArray albumArray = JSON.parseArray(responseString);
            // An empty array stays silent the first time. Later ones show the toast only when
            // refreshLayout.isRefreshing() is true.
            if ("[]".equals(responseString)) {
                if (emptyLoadCount == 0) {
                    emptyLoadCount++;  // 首次返回空数据时不提示
                } else {
                    if (refreshLayout.isRefreshing()) {
                        ToastUtil.showToast(getContext(), "暂无内容");
                    }
                }
                refreshLayout.finishRefresh();
                return;
            }
            // Parsing runs on a worker thread into local lists that are handed to mediaList,
            // newFlags and albumBeans on the UI thread afterwards. albumBean is written here.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Filled only as locals, so the lists the adapter is showing stay untouched
                    // until the UI-thread handoff.
                    final List<MediaPub> parsedList = new ArrayList<>();
                    final List<Boolean> parsedFlags = new ArrayList<>();
                    final List<HomeTabVIPBean> parsedAlbums = new ArrayList<>();
                    int size = albumArray.size();
                    for (int i = 0; i < size; i++) {

                        // Each outer element must itself be an array; its entries are converted
                        // one by one to HomeTabVIPBean.
                        com.alibaba.fastjson.JSONArray array = albumArray.getJSONArray(i);
                        int mSize = array.size();
                        for (int j = 0; j < mSize; j++) {
                            HomeTabVIPBean bean = array.getJSONObject(j).toJavaObject(HomeTabVIPBean.class);
                            // albumBean is null until set here, so only the first bean of the
                            // whole response seeds it; most fields come from that bean, while id,
                            // name and yearsMonth come from the tab.
                            if (AppContext.getInstance().getUserType() != 0 && albumBean == null) {
                                albumBean = new HomeTabVIPBean();
                                albumBean.setAlbumPic(bean.getAlbumPic());
                                albumBean.setCategoryId(bean.getCategoryId());
                                albumBean.setCopyright("");
                                albumBean.setGift(bean.getGift());
                                albumBean.setHasDvd(bean.getHasDvd());
                                albumBean.setOpenTime(bean.getOpenTime());
                                albumBean.setReversion(bean.getReversion());
                                albumBean.setReversionTime(bean.getReversionTime());
                                albumBean.setStartTime(bean.getStartTime());
                                albumBean.setTimeCreated(bean.getTimeCreated());
                                albumBean.setTimeUpdated(bean.getTimeUpdated());
                                albumBean.setVersionMark(bean.getVersionMark());
                                // idPrefix and the tab id are joined as strings before parsing, so
                                // the prefix's digits come before the id's digits instead of being
                                // added to them.
                                albumBean.setId(Integer.parseInt(AppContext.idPrefix + tabBean.id));
                                albumBean.setName(tabBean.name);
                                albumBean.setYearsMonth("");
                                albumBean.setMediaXLabels(new ArrayList<MediaPub>());
                            }
                            if (bean.getMediaXLabels() != null) {
                                for (MediaPub media : bean.getMediaXLabels()) {
                                    // For user types other than 0, each media is tagged with the
                                    // synthetic album id, an empty year-month and a prefixed
                                    // medPubId before the duplicate check, so a media skipped as a
                                    // duplicate is still changed; containsMedia keeps the first
                                    // media seen for each id.
                                    if (AppContext.getInstance().getUserType() != 0) {
                                        media.setAlbumId(Integer.parseInt(AppContext.idPrefix + tabBean.id));
                                        media.setYearMonth("");
                                        media.setMedPubId(AppContext.idPrefix + media.getMedPubId());
                                        if (!containsMedia(parsedList, media)) {
                                            parsedList.add(media);
                                        }
                                    } else {
                                        if (!containsMedia(parsedList, media)) {
                                            parsedList.add(media);
                                        }
                                    }
                                    // Only labels of the first bean in the first inner array are
                                    // marked new. One flag is added per media kept in the list.
                                    if (parsedFlags.size() < parsedList.size()) {
                                        if ((i == 0 & j == 0)) {
                                            parsedFlags.add(true);
                                        } else {
                                            parsedFlags.add(false);
                                        }
                                    }
                                }
                            }
                            // Every bean is kept, including one with null labels, so the click
                            // handler can match media to its album.
                            parsedAlbums.add(bean);
                        }
                    }
                    // If the fragment has been detached while parsing, there is no activity to
                    // post to and the parsed lists are dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On the UI thread, mediaList and newFlags are replaced together so
                            // each adapter position has a flag.
                            albumBeans.addAll(parsedAlbums);
                            mediaList = parsedList;
                            newFlags = parsedFlags;
                            // albumBean's labels are set to the same mediaList the adapter shows,
                            // then the album and its media are saved with the album's year-month
                            // and the tab name.
                            if (AppContext.getInstance().getUserType() != 0 && albumBean != null) {
                                albumBean.setMediaXLabels(mediaList);
                                GreenDaoManager.getInstance().saveHomeTabVip(albumBean);
                                GreenDaoManager.getInstance().saveMediaPubsForAlbum(albumBean.getMediaXLabels(), albumBean.getYearsMonth(), tabBean.name);
                            }
                            adapter.setNewData(mediaList);
                            refreshLayout.finishRefresh();
                        }
                    });
                    refreshLayout.finishRefresh();
                }
            }).start();
        }
    };

    /**
     * Linear scan by id, so building a list of n media costs up to n*(n-1)/2 comparisons, 6 for n
     * = 4; an empty list returns false.
     */
    private static boolean containsMedia(List<MediaPub> list, MediaPub media) {
        for (MediaPub mediaPub : list) {
            if (mediaPub.getId() == media.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 提示未登录
     */
    private void showLoginPrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.load_hint);
        builder.setCancelable(true);
        // Login opens the login screen through LoginNavigator; Back only dismisses.
        builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                LoginNavigator.startLoginActivity(getActivity());
                dialog.dismiss();
            }
        }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        // Overrides the earlier setCancelable(true), so the dialog closes only through its two
        // buttons.
        builder.setCancelable(false);
        builder.create().show();
    }

    @Override
    protected void onRetry(int type) {
        onRefresh();
    }

    /**
     * Binds each MediaPub to a grid tile and reads the outer fragment's newFlags for the badge.
     */
    private class TabMediaAdapter extends BaseQuickAdapter<MediaPub, BaseViewHolder> {

        private RoundTransform helper = new RoundTransform(mContext, 0);

        public TabMediaAdapter(@Nullable List<MediaPub> data) {
            super(R.layout.item_home_new2, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, MediaPub item) {
            // All binding is done in bindItem.
            bindItem(helper, item);
        }

        protected void bindItem(@NonNull BaseViewHolder holder, MediaPub item) {
            holder.setText(R.id.tv_home_title, item.getName());
            holder.setTextColor(R.id.tv_home_title, Color.BLACK);
            // Type 0 shows the video icon; any other type shows the music icon.
            if (item.getType() == 0) {
                holder.setImageResource(R.id.iv_media_heji, R.drawable.icon_media_video);
            } else {
                holder.setImageResource(R.id.iv_media_heji, R.drawable.icon_media_music);
            }
            // getAdapterPosition indexes newFlags, which follows the same order as mediaList.
            if (newFlags.get(holder.getAdapterPosition())) {
                holder.getView(R.id.iv_media_new).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.iv_media_new).setVisibility(View.GONE);
            }

            ImageView imageView = holder.getView(R.id.iv_image_home);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Tiles are a quarter of the screen width at 16:9; on a 1280-pixel-wide screen the
            // image is 320 by 180 (320 * 9 / 16).
            int screenWidth = DeviceUtil.getScreenWidth(mContext);
            int width = screenWidth / 4;
            int height = width * 9 / 16;
            params.width = width;
            params.height = height;
            imageView.setLayoutParams(params);
            SimpleDraweeView draweeView = holder.getView(R.id.iv_image_home);
            Uri uri = Uri.parse(item.getPictureUrl());
            // The picture is loaded only when the view has no image yet or its tag holds a
            // different URI, so rebinding a recycled tile with the same picture does not fetch it
            // again.
            if (!draweeView.getHierarchy().hasImage() || !uri.equals(draweeView.getTag())) {
                draweeView.setTag(uri);
                draweeView.setImageURI(uri);

                // This controller replaces the one set by setImageURI and turns on playback of
                // animated images.
                draweeView.setController(Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build());
                ImageViewHelper.applyStyle(draweeView);
            }
        }
    }

}

/*
 * Runs the member-service page: a horizontal list of album cards that snaps to one card, a popup
 * for picking a purchased series or edition, a year label with a month trace list, and a
 * related-albums mode that the round button toggles. onRefresh picks the block to show from
 * AppContext state: pending tasks, the tag map, selected album ids, the age select and a pending
 * last path. refreshCurrentPage, loadSeries or loadSeriesMonths then fill yearMonths, yearList,
 * yearGroups and traceItems and call ApiClient. Five anonymous response callbacks built in the
 * constructor parse the replies, cache most of them through GreenDaoManager, merge groups into
 * displayMedias, sort them with AlbumMonthComparator, pass them to CardAdapter and scroll to a
 * chosen card. Each failure records mRetryType, so a tap on the EmptyLayout replays the matching
 * request through onRetry.
 */
package com.qh.tesla.pad.qh_tesla_pad.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import b.a.a.a.e_2;

import com.c.a.a.c_2;
import com.c.a.a.x;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.api.HomeDataLoader;
import com.qh.tesla.pad.qh_tesla_pad.api.StatisticsReporter;
import com.qh.tesla.pad.qh_tesla_pad.adapter.CardAdapter;
import com.qh.tesla.pad.qh_tesla_pad.adapter.RelatedAdapter;
import com.qh.tesla.pad.qh_tesla_pad.adapter.TraceListAdapter;
import com.qh.tesla.pad.qh_tesla_pad.adapter.YearAdapter;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.AlbumPublish;
import com.qh.tesla.pad.qh_tesla_pad.bean.AlbumXMedias;
import com.qh.tesla.pad.qh_tesla_pad.bean.HistoryVersion;
import com.qh.tesla.pad.qh_tesla_pad.bean.MediaPub;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.d.MediaPlayManager;
import com.qh.tesla.pad.qh_tesla_pad.ui.MainActivity;
import com.qh.tesla.pad.qh_tesla_pad.util.AlbumMonthComparator;
import com.qh.tesla.pad.qh_tesla_pad.util.AppConstants;
import com.qh.tesla.pad.qh_tesla_pad.util.DateUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.ListOrderComparator;
import com.qh.tesla.pad.qh_tesla_pad.util.LoginChecker;
import com.qh.tesla.pad.qh_tesla_pad.util.PageTracker;
import com.qh.tesla.pad.qh_tesla_pad.util.SharedPrefsUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.ToastUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.UniqueStringList;
import com.qh.tesla.pad.qh_tesla_pad.util.ValueOrderComparator;
import com.qh.tesla.pad.qh_tesla_pad.widget.EmptyLayout;

import qhtesla.th.greeandao.CachedMedia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ServerFragment - 会员服务页面，包含卡片浏览、系列选择、年月筛选等功能
 */
public class ServerFragment extends BaseFragment implements
        CardAdapter.OnCardActionListener,
        RelatedAdapter.OnItemSelectListener,
        TraceListAdapter.OnTraceActionListener,
        YearAdapter.OnYearClickListener {

    /**
     * Last age label of seriesSelection after sortSeriesSelection has ordered it with
     * ValueOrderComparator. loadSeriesMonths requests this label's albums, and onRetry falls back
     * to it for a series when requestedCategory is null.
     */
    private String latestSeries;
    private PopupWindow copyrightPopup;
    private PopupWindow blockPopup;
    private PopupWindow relatedPopup;
    /**
     * Age labels from the pending tasks that belong to the open series' age set (first, second or
     * third year). onRefresh and loadSeries refill it, and it is read when the series month and
     * trace lists are built.
     */
    private List<String> seriesSelection;
    private RecyclerView cardList;
    private String sessionMonth;
    private ImageView titleIcon;
    private ImageView blockButton;
    /**
     * Key of the open block: a series name, an edition name, "体验专区", the age-select label, or
     * "周边版" in related mode. Many branches test it with equals or contains, so a new key must not
     * accidentally contain "系列", "周边" or "体验版".
     */
    private String currentCategory;
    private String currentAlbum;
    private AlbumPublish albumPublish;
    /**
     * Groups parsed from the latest album response. Callbacks replace this reference rather than
     * filling it, and scrollToSelectedAlbum uses its size as the target index when firstLoad is
     * false.
     */
    private List<AlbumXMedias> albumMedias;
    private CardAdapter cardAdapter;
    private View rootView;
    private View titleView;
    private int cardWidth;
    /**
     * Groups handed to the card adapter. monthCallback and experienceCallback replace its
     * contents, while albumCallback and relatedCallback prepend each response to what is already
     * there, so callers clear it first when they want a fresh page.
     */
    private List<AlbumXMedias> displayMedias;
    boolean loading = false;
    /**
     * Starts true. onResume sets it false on its branch without a pending path, and after that
     * onCreateView no longer starts a load by itself.
     */
    private boolean initialized = true;
    /**
     * Set just before a request is sent. Every album callback overload clears it, whether the
     * request succeeded or failed.
     */
    private boolean requesting = false;
    /**
     * Month in "YYYYMM" form for the open page. updateYearLabel and loadSeries take its first four
     * characters as the year, and onTraceSelected cuts it from the last six characters of a trace
     * key.
     */
    private String selectedMonth;
    /**
     * Block names the user may open, derived from the pending tasks: month-age labels collapse to
     * their series name, and other tags are added as they are. updateBlockVisibility shows one
     * popup icon per entry.
     */
    private List<String> seriesList;
    private String lastMonth;
    /**
     * Months of the open category, taken from the tag map or from the trial response.
     * buildYearGroups drops those before "201709" and groups the rest, and the last entry becomes
     * the default month.
     */
    private List<String> yearMonths;
    private View blockPopupView;
    private ImageView growupIcon, rainbowIcon, jingjieIcon, happyIcon, qimengIcon, challengeIcon, starIcon, studyIcon, childIcon, touristIcon, experienceIcon;
    private RecyclerView traceList;
    private TraceListAdapter traceAdapter;
    private List<String> purchasedMonths;
    private TextView yearText;
    /**
     * Text on the year label. It is a "YYYY-YYYY" key of yearGroups or a four-digit year,
     * depending on how the category was loaded, and loadSeries sets it to the last entry of
     * yearList.
     */
    private String yearLabel;
    private PopupWindow guidePopup;
    /**
     * Queue of album ids for related mode. showRelatedMode refills it from the selected ids, and
     * relatedCallback removes its head on each response.
     */
    private List<String> pendingAlbums;
    private RelativeLayout newTipLayout;
    private int copyrightPopupWidth;
    private int copyrightPopupHeight;
    private ImageView downwardIcon;
    /**
     * Block to return to when related mode is left: "体验专区", the age-select label, or empty.
     * showRelatedMode also uses it to pick the round button image while currentCategory is "周边版".
     */
    private String experienceAge = "";
    private StringBuilder pathBuilder;
    private boolean showingSeries;
    private View serverView;
    /**
     * Entries for the vertical trace list. Series entries are an age label followed by a "YYYYMM"
     * month, so onTraceSelected can split them apart again. Other categories store plain months,
     * or two-digit months after onYearSelected.
     */
    private List<String> traceItems;
    private boolean refreshing = false;
    /**
     * Choices for the year popup: school-year keys from groupMonthsByYear for editions, or
     * distinct four-digit years from loadSeriesMonths for series.
     */
    private List<String> yearList;
    /**
     * True when displayMedias was empty before a response was merged. scrollToSelectedAlbum then
     * searches for a gift card instead of jumping to the index of the new groups.
     */
    private boolean firstLoad = false;
    /**
     * Scratch list of the months taken by one groupMonthsByYear step. It is cleared after those
     * months are removed, so the next recursion step starts empty.
     */
    private List<String> pendingKeys;
    private ProgressDialog syncDialog;
    /**
     * True while the card list shows related albums instead of a block. It decides whether the
     * block button opens the related popup or the block popup, and how the round button toggles.
     */
    private boolean relatedMode;
    private ImageView roundIcon;
    /**
     * Tag-to-month-list map filled by versionCallback. It outlives each response, so keys from
     * earlier responses stay unless a later response overwrites them, and it is published to
     * AppContext as the tag map.
     */
    private Map<String, List<String>> historyMap;
    private List<String> versionList;
    private Handler handler;
    /**
     * Category most recently passed to the month request. For a series this is an age label, not
     * the series name, and onRetry reuses it.
     */
    private String requestedCategory;

    /**
     * Loads the age-select trial album through getAlbumsRound and schedules its own retry after a
     * failure.
     */
    private x experienceCallback;
    /**
     * Handles the tourist-album responses requested through getTouristAlbums.
     */
    private x albumCallback;
    /**
     * Handles one related album fetched by id through getAlbumsRound.
     */
    private x relatedCallback;

    /**
     * Ends the page-time record that onResume starts under the same page name.
     */
    @Override
    public void onPause() {
        PageTracker.trackPageEnd(getActivity(), "会员服务");
        super.onPause();
    }

    /**
     * Handles getMultiVersionAlbums responses for one category and month string.
     */
    private x monthCallback;
    /**
     * Handles getNewHistoryVersion responses, which feed the tag map and seriesList.
     */
    private x versionCallback;

    /**
     * Creates the containers and all five callbacks here, so they exist before onResume or
     * onCreateView can send a request. The handler is also created here, which lets
     * experienceCallback post its retry.
     */
    public ServerFragment() {
        this.seriesList = new UniqueStringList();
        this.yearMonths = new ArrayList<>();
        this.purchasedMonths = new ArrayList<>();
        this.pendingAlbums = new ArrayList<>();
        this.pathBuilder = new StringBuilder();
        this.showingSeries = false;
        this.displayMedias = new ArrayList<>();
        this.albumMedias = new ArrayList();
        this.traceItems = new UniqueStringList();
        this.yearList = new ArrayList<>();
        this.seriesSelection = new ArrayList<>();
        this.pendingKeys = new ArrayList();
        this.relatedMode = false;
        this.historyMap = new HashMap();
        this.yearGroups = new LinkedHashMap();

        this.monthCallback = new x() {
            @Override
            public void a(int statusCode, e_2[] headers, String content) {
                ServerFragment.this.requesting = false;
                ServerFragment.this.refreshing = false;
                // The layout state is reset on every successful response before parsing. A null
                // publish or an empty list then overrides it with NODATA.
                ServerFragment.this.mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                // When parsing yields null, the else branch at the end shows NODATA.
                ServerFragment.this.albumPublish = JsonUtil.fromJson(content, AlbumPublish.class);
                if (ServerFragment.this.albumPublish != null) {
                    // The group list is parsed a second time, from the raw JSON's "albumXMedias"
                    // entry, into AlbumXMedias objects.
                    String listJson = JsonUtil.toMap(content).get("albumXMedias").toString();
                    ServerFragment.this.albumMedias = JsonUtil.toList(listJson, AlbumXMedias.class);
                    if (ServerFragment.this.albumMedias.size() == 0) {
                        ServerFragment.this.mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                    } else {
                        // Caching happens only for a non-empty list. The publish is stored with
                        // its raw JSON, then each group's medias are stored under the publish's
                        // cbs number and the group's month.
                        GreenDaoManager.getInstance().saveAlbumPublish(ServerFragment.this.albumPublish, content);
                        for (AlbumXMedias mediaGroup : ServerFragment.this.albumMedias) {
                            GreenDaoManager.getInstance().saveMedias(mediaGroup.getMedias(),
                                    ServerFragment.this.albumPublish.getCbsNumber(), mediaGroup.getYearsMonth());
                        }
                        // firstLoad describes the state before this response: an empty display
                        // means a first page, so the scroll step looks for a gift card.
                        if (ServerFragment.this.displayMedias.size() == 0) {
                            ServerFragment.this.firstLoad = true;
                        } else {
                            ServerFragment.this.firstLoad = false;
                        }
                        // Unlike albumCallback, this replaces the shown groups, so switching
                        // months does not stack pages.
                        ServerFragment.this.displayMedias.clear();
                        ServerFragment.this.displayMedias.addAll(0, ServerFragment.this.albumMedias);
                        // The groups were already copied into displayMedias above. Tagging them
                        // afterwards still reaches the cards, because both lists hold the same
                        // objects.
                        if (ServerFragment.this.albumPublish.getName().contains("月龄")) {
                            for (AlbumXMedias mediaItem : ServerFragment.this.albumMedias) {
                                mediaItem.setVersion(ServerFragment.this.albumPublish.getName());
                            }
                        }
                        // The groups are sorted after the merge, so the adapter and the scroll
                        // step see them in month order.
                        Collections.sort(ServerFragment.this.displayMedias, new AlbumMonthComparator());
                        ServerFragment.this.cardAdapter.updateAlbums(ServerFragment.this.displayMedias, ServerFragment.this.currentCategory);
                        ServerFragment.this.scrollToSelectedAlbum();
                    }
                } else {
                    ServerFragment.this.mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                }
            }

            @Override
            public void a(int statusCode, e_2[] headers, String content, Throwable error) {
                // Code 1 marks a month request, which is the branch onRetry uses for it.
                ServerFragment.this.handleRequestError(statusCode, content, 1);
                ServerFragment.this.mRetryType = 1;
                ServerFragment.this.requesting = false;
                ServerFragment.this.refreshing = false;
                // When cards are already shown they stay visible; the error layout appears only on
                // an empty page.
                if (ServerFragment.this.displayMedias.size() == 0) {
                    ServerFragment.this.mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                }
            }
        };
        this.handler = new Handler();

        this.experienceCallback = new x() {
            @Override
            public void a(int statusCode, e_2[] headers, String content, Throwable error) {
                // retry the trial album request after one second
                ServerFragment.this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The retry is skipped once the fragment is detached, and onDestroy also
                        // clears pending posts.
                        if (ServerFragment.this.getActivity() == null) {
                            return;
                        }
                        // Each failure schedules another attempt one second later. Attempts
                        // therefore repeat until one succeeds, the fragment detaches, or onDestroy
                        // clears the handler.
                        ApiClient.getAlbumsRound(AppContext.getInstance().getAgeSelect().getAge(), (c_2) ServerFragment.this.experienceCallback);
                    }
                }, 1000L);
                // mRetryType 2 makes a tap on the EmptyLayout request the tourist albums through
                // onRetry.
                ServerFragment.this.mRetryType = 2;
                ServerFragment.this.requesting = false;
                ServerFragment.this.refreshing = false;
                // Unlike the other callbacks, this one shows NETWORK_ERROR even when cards are
                // already displayed.
                ServerFragment.this.mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
            }

            @Override
            public void a(int statusCode, e_2[] headers, String content) {
                // Both lists are cleared first, so a trial response always replaces the page and
                // rebuilds yearMonths from scratch.
                ServerFragment.this.displayMedias.clear();
                ServerFragment.this.yearMonths.clear();
                ServerFragment.this.requesting = false;
                ServerFragment.this.refreshing = false;
                ServerFragment.this.mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                ServerFragment.this.albumPublish = (AlbumPublish) JsonUtil.fromJson(content, AlbumPublish.class);
                if (ServerFragment.this.albumPublish != null) {
                    ServerFragment.this.albumMedias.clear();
                    String listJson = JsonUtil.toMap(content).get("albumXMedias").toString();
                    ServerFragment.this.albumMedias = JsonUtil.toList(listJson, AlbumXMedias.class);
                    for (AlbumXMedias mediaGroup : ServerFragment.this.albumMedias) {
                        // yearMonths gets each group's month in response order. updateYearLabel
                        // builds the trial's trace list from it.
                        ServerFragment.this.yearMonths.add(mediaGroup.getYearsMonth());
                    }
                    GreenDaoManager.getInstance().saveAlbumPublish(ServerFragment.this.albumPublish, content);
                    for (AlbumXMedias mediaGroup : ServerFragment.this.albumMedias) {
                        GreenDaoManager.getInstance().saveMedias(mediaGroup.getMedias(),
                                ServerFragment.this.albumPublish.getCbsNumber(), mediaGroup.getYearsMonth());
                    }
                    // displayMedias was emptied at the top of this method, so this check always
                    // sets firstLoad to true here.
                    if (ServerFragment.this.displayMedias.size() == 0) {
                        ServerFragment.this.firstLoad = true;
                    } else {
                        ServerFragment.this.firstLoad = false;
                    }
                    // The default month is the last group's month in response order. The response
                    // must carry at least one group: with none, size()-1 is -1 and get throws.
                    ServerFragment.this.selectedMonth = ((AlbumXMedias) ServerFragment.this.albumMedias.get(ServerFragment.this.albumMedias.size() - 1)).getYearsMonth();
                    // Called before the cards are merged, since it only needs selectedMonth and
                    // yearMonths, both set above. For a "体验版" category it takes the year from the
                    // first four characters of the month, e.g. "201803" gives "2018".
                    ServerFragment.this.updateYearLabel();
                    ServerFragment.this.displayMedias.addAll(0, ServerFragment.this.albumMedias);
                    Collections.sort(ServerFragment.this.displayMedias, new AlbumMonthComparator());
                    // updateAlbumsDistinct receives the publish name as well as the groups and the
                    // category.
                    ServerFragment.this.cardAdapter.updateAlbumsDistinct(ServerFragment.this.displayMedias, ServerFragment.this.currentCategory, ServerFragment.this.albumPublish.getName());
                    ServerFragment.this.scrollToSelectedAlbum();
                } else {
                    ServerFragment.this.mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                }
            }
        };

        this.albumCallback = new x() {
            @Override
            public void a(int statusCode, e_2[] headers, String content) {
                ServerFragment.this.requesting = false;
                ServerFragment.this.refreshing = false;
                ServerFragment.this.mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                ServerFragment.this.albumPublish = JsonUtil.fromJson(content, AlbumPublish.class);
                if (ServerFragment.this.albumPublish != null) {
                    ServerFragment.this.albumMedias.clear();
                    String listJson = JsonUtil.toMap(content).get("albumXMedias").toString();
                    ServerFragment.this.albumMedias = JsonUtil.toList(listJson, AlbumXMedias.class);
                    GreenDaoManager.getInstance().saveAlbumPublish(ServerFragment.this.albumPublish, content);
                    for (AlbumXMedias mediaGroup : ServerFragment.this.albumMedias) {
                        GreenDaoManager.getInstance().saveMedias(mediaGroup.getMedias(),
                                ServerFragment.this.albumPublish.getCbsNumber(), mediaGroup.getYearsMonth());
                    }
                    if (ServerFragment.this.displayMedias.size() == 0) {
                        ServerFragment.this.firstLoad = true;
                    } else {
                        ServerFragment.this.firstLoad = false;
                    }
                    // Tourist groups are prepended without clearing. Callers such as
                    // loadExperienceArea empty displayMedias beforehand when they want a fresh
                    // page.
                    ServerFragment.this.displayMedias.addAll(0, ServerFragment.this.albumMedias);
                    Collections.sort(ServerFragment.this.displayMedias, new AlbumMonthComparator());
                    ServerFragment.this.cardAdapter.updateAlbumsDistinct(ServerFragment.this.displayMedias, ServerFragment.this.currentCategory, ServerFragment.this.albumPublish.getName());
                    ServerFragment.this.scrollToSelectedAlbum();
                    // This edits the publish parsed at the top, not the separately parsed
                    // albumMedias on the cards. With the first month blanked, applyAlbumPublish
                    // shows an empty year label and an empty trace list. The publish must hold at
                    // least one group, or get(0) throws.
                    ServerFragment.this.albumPublish.getAlbumXMedias().get(0).setYearsMonth("");
                    ServerFragment.this.applyAlbumPublish(ServerFragment.this.albumPublish);
                } else {
                    ServerFragment.this.mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                }
                // The year controls end up hidden after every response, even though
                // applyAlbumPublish made them visible just before. INVISIBLE rather than GONE
                // keeps their space in the layout.
                ServerFragment.this.yearText.setVisibility(View.INVISIBLE);
                ServerFragment.this.downwardIcon.setVisibility(View.INVISIBLE);
            }

            @Override
            public void a(int statusCode, e_2[] headers, String content, Throwable error) {
                // Code 2 sends a retry back to getTouristAlbums.
                ServerFragment.this.handleRequestError(statusCode, content, 2);
                ServerFragment.this.mRetryType = 2;
                ServerFragment.this.requesting = false;
                ServerFragment.this.refreshing = false;
                if (ServerFragment.this.displayMedias.size() == 0) {
                    ServerFragment.this.mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                }
            }
        };

        this.relatedCallback = new x() {
            @Override
            public void a(int statusCode, e_2[] headers, String content) {
                ServerFragment.this.requesting = false;
                ServerFragment.this.refreshing = false;
                ServerFragment.this.mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                ServerFragment.this.albumPublish = JsonUtil.fromJson(content, AlbumPublish.class);
                // The head of the pending queue is dropped on every response, whether or not it
                // parses.
                if (ServerFragment.this.pendingAlbums.size() > 0) {
                    ServerFragment.this.pendingAlbums.remove(0);
                }
                if (ServerFragment.this.albumPublish != null) {
                    String listJson = JsonUtil.toMap(content).get("albumXMedias").toString();
                    ServerFragment.this.albumMedias = JsonUtil.toList(listJson, AlbumXMedias.class);
                    if (ServerFragment.this.displayMedias.size() == 0) {
                        ServerFragment.this.firstLoad = true;
                    } else {
                        ServerFragment.this.firstLoad = false;
                    }
                    // Related albums are prepended to the shown groups and are not written to
                    // GreenDaoManager.
                    ServerFragment.this.displayMedias.addAll(0, ServerFragment.this.albumMedias);
                    // The adapter gets the fixed category "周边" rather than currentCategory.
                    ServerFragment.this.cardAdapter.updateAlbumsDistinct(ServerFragment.this.displayMedias, "周边", ServerFragment.this.albumPublish.getName());
                    Collections.sort(ServerFragment.this.displayMedias, new AlbumMonthComparator());
                    // With a single card there is nothing to scroll to, so the scroll step is
                    // skipped.
                    if (ServerFragment.this.displayMedias.size() != 1) {
                        ServerFragment.this.scrollToSelectedAlbum();
                    }
                } else {
                    ServerFragment.this.mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                }
            }

            @Override
            public void a(int statusCode, e_2[] headers, String content, Throwable error) {
                // Code 3 makes a retry fetch currentAlbum again through getAlbumsRound.
                ServerFragment.this.handleRequestError(statusCode, content, 3);
                ServerFragment.this.mRetryType = 3;
                ServerFragment.this.requesting = false;
                ServerFragment.this.refreshing = false;
                if (ServerFragment.this.displayMedias.size() == 0) {
                    ServerFragment.this.mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                }
            }
        };

        this.versionCallback = new x() {
            @Override
            public void a(int statusCode, e_2[] headers, String content) {
                // A null body, a null parse result or a null history map skips the corresponding
                // steps. Only a null history map still lets the seriesList update below run.
                if (content != null) {
                    HistoryVersion version = JsonUtil.fromJson(content, HistoryVersion.class);
                    if (version != null) {
                        if (version.getHistoryVersions() != null) {
                            Set<Map.Entry<String, List<String>>> entries = version.getHistoryVersions().entrySet();
                            // Each tag's months are copied into a fresh list without duplicates,
                            // in first-seen order. For example, ["201710","201710","201711"]
                            // becomes ["201710","201711"].
                            for (Map.Entry<String, List<String>> entry : entries) {
                                versionList = new ArrayList<>();
                                for (String item : entry.getValue()) {
                                    if (!versionList.contains(item)) {
                                        versionList.add(item);
                                    }
                                }
                                historyMap.put(entry.getKey(), versionList);
                            }
                            // The cleaned map replaces the response's own map before saving, so
                            // the cached tag map and the one in memory match.
                            AppContext.getInstance().setTagMap(historyMap);
                            version.setHistoryVersions(historyMap);
                            GreenDaoManager.getInstance().saveHistoryVersion(version);
                        }
                        // Pending tasks are mapped to block names. A month-age label adds the
                        // series of every age set that contains it; any other tag is added
                        // unchanged.
                        List<String> purchaseTags = AppContext.getInstance().getPendingTasks();
                        for (String tag : purchaseTags) {
                            if (tag.contains("月龄")) {
                                if (AppConstants.ageLabelsFirstYear.contains(tag)) {
                                    seriesList.add("启蒙系列");
                                }
                                if (AppConstants.ageLabelsSecondYear.contains(tag)) {
                                    seriesList.add("进阶系列");
                                }
                                if (AppConstants.ageLabelsThirdYear.contains(tag)) {
                                    seriesList.add("挑战系列");
                                }
                            } else {
                                seriesList.add(tag);
                            }
                        }
                    }
                }
            }

            // Failures are ignored, and the page keeps the tag map it already had.
            @Override
            public void a(int statusCode, e_2[] headers, String content, Throwable error) {
            }
        };
    }

    /**
     * Refreshes the history map on every resume. With a pending last path it rebuilds the page for
     * that path. Without one it consumes the one-shot flags and, for a logged-in user with a
     * non-empty tag map, starts a full data sync.
     */
    @Override
    public void onResume() {
        super.onResume();
        PageTracker.trackPageStart(getActivity(), "会员服务");

        // Requested every time the page resumes; its response rebuilds the tag map and adds to
        // seriesList.
        ApiClient.getNewHistoryVersion(this.versionCallback);
        if (!AppContext.getInstance().getLastPath().equals("")) {
            // onRefresh rebuilds seriesList from the pending tasks, so clearing it first drops
            // blocks whose tag-map lists are now empty.
            this.seriesList.clear();
            onRefresh();
        } else {
            // isFlagAi is consumed once: it is reset, and the card adapter redraws its current
            // data.
            if (AppContext.getInstance().isFlagAi()) {
                AppContext.getInstance().setFlagAi(false);
                this.cardAdapter.notifyDataSetChanged();
            }
            this.initialized = false;
            // serverPageResetPending resets the page to its default block once and is cleared afterwards.
            if (MainActivity.serverPageResetPending) {
                this.currentCategory = "";
                this.currentAlbum = "";
                onRefresh();
                // With currentCategory cleared, onRefresh picks the default block, and
                // refreshCurrentPage then loads that block.
                refreshCurrentPage();
                MainActivity.serverPageResetPending = false;
            }
            if (!LoginChecker.isLogin()) {
                return;
            }
            if (AppContext.getInstance().getTagMap().isEmpty()) {
                return;
            }
            // currentCategory stays until the sync's end resets it: a request retried after a
            // token renewal meanwhile still names its category.
            this.currentAlbum = "";
            // The sync shows a modal dialog, and when it finishes syncListener resets the page.
            startSync();
        }
    }

    /**
     * Inflates the layout only once. Later calls reuse rootView and the state of its views instead
     * of building a new view tree.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_server, container, false);
            // The width must be stored before onViewReady builds the CardAdapter, which receives
            // it.
            storeCardWidth();
            onViewReady(this.rootView);
            // The first load happens here only before the first onResume has cleared initialized,
            // and only when no last path is pending. onResume handles the other cases.
            if (this.initialized && AppContext.getInstance().getLastPath().equals("")) {
                onRefresh();
            }
        }
        // A cached root may still be attached to the container of an earlier view creation. A view
        // can have only one parent, so it must be detached before it is returned again.
        ViewGroup parent = (ViewGroup) this.rootView.getParent();
        if (parent != null) {
            parent.removeView(this.rootView);
        }
        // Runs on every view creation; the stored "server_guide" flag limits the guide to a single
        // showing.
        showGuideIfNeeded();

        return this.rootView;
    }

    /**
     * This only stores the screen width used for card sizing.
     */
    private void storeCardWidth() {
        this.cardWidth = DeviceUtil.getScreenWidth(getActivity());
    }

    /**
     * Binds the page views and the block popup's icons once. Block icons get click listeners
     * later, in updateBlockVisibility, except the tourist icon, which is clickable from the start.
     */
    @Override
    public void onViewReady(View view) {
        this.newTipLayout = (RelativeLayout) view.findViewById(R.id.rl_hasnew);
        this.newTipLayout.setOnClickListener(this);
        this.mEmptyLayout = (EmptyLayout) view.findViewById(R.id.server_error_layout);
        // Without network the tap shows a toast and the error state stays. With network it sets
        // NETWORK_LOADING and repeats the request recorded in mRetryType.
        this.mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!DeviceUtil.isNetworkAvailable()) {
                    Toast.makeText(getContext(), "请链接网络", Toast.LENGTH_SHORT).show();
                    return;
                }
                ServerFragment.this.mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                ServerFragment.this.onRetry(ServerFragment.this.mRetryType);
            }
        });

        this.titleIcon = (ImageView) view.findViewById(R.id.server_title_iv);
        this.blockButton = (ImageView) view.findViewById(R.id.server_blcok_tv);
        this.blockButton.setOnClickListener(this);

        this.cardList = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        this.cardList.setLayoutManager(layoutManager);
        // The adapter starts with albumMedias. Callbacks later pass it displayMedias through
        // updateAlbums or updateAlbumsDistinct.
        this.cardAdapter = new CardAdapter(this.albumMedias, getActivity(), this.cardWidth, this);
        this.cardList.setAdapter(this.cardAdapter);
        // LinearSnapHelper makes a fling stop with one card centered.
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(this.cardList);

        this.titleView = view.findViewById(R.id.title_view);

        // The block popup's view is inflated once and reused by every PopupWindow that
        // showBlockPopup creates, so icon visibility and listeners persist between showings.
        this.blockPopupView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_block_layout, null);
        this.qimengIcon = (ImageView) this.blockPopupView.findViewById(R.id.item_block_qimeng_iv);
        this.jingjieIcon = (ImageView) this.blockPopupView.findViewById(R.id.item_block_jingjie_iv);
        this.challengeIcon = (ImageView) this.blockPopupView.findViewById(R.id.item_block_challenge_iv);
        this.childIcon = (ImageView) this.blockPopupView.findViewById(R.id.item_block_child_iv);
        this.happyIcon = (ImageView) this.blockPopupView.findViewById(R.id.item_block_happy_iv);
        this.growupIcon = (ImageView) this.blockPopupView.findViewById(R.id.item_block_growup_iv);
        this.studyIcon = (ImageView) this.blockPopupView.findViewById(R.id.item_block_study_iv);
        this.rainbowIcon = (ImageView) this.blockPopupView.findViewById(R.id.item_block_rainbow_iv);
        this.starIcon = (ImageView) this.blockPopupView.findViewById(R.id.item_block_star_iv);
        this.touristIcon = (ImageView) this.blockPopupView.findViewById(R.id.item_block_tourist_iv);
        this.experienceIcon = (ImageView) this.blockPopupView.findViewById(R.id.item_block_experience);

        this.touristIcon.setOnClickListener(this);

        this.yearText = (TextView) view.findViewById(R.id.server_year);
        this.downwardIcon = (ImageView) view.findViewById(R.id.iv_downward);
        this.downwardIcon.setOnClickListener(this);
        this.yearText.setOnClickListener(this);

        this.traceList = (RecyclerView) view.findViewById(R.id.rvTrace);
        this.serverView = view.findViewById(R.id.server_view);

        this.roundIcon = (ImageView) view.findViewById(R.id.server_round_iv);
        this.roundIcon.setOnClickListener(this);
    }

    /**
     * Rebuilds seriesList from the pending tasks and picks the block to show. There are five
     * cases: purchased blocks exist; album ids are selected with no age select; ids are selected
     * with an age select; an age select exists without ids; otherwise the tourist area. In each
     * case a pending last path overrides the default choice and is cleared once used.
     */
    @Override
    public void onRefresh() {
        // The round button is shown whenever album ids are selected; it is never hidden here.
        if (AppContext.getInstance().getSelectedIds().size() > 0) {
            this.roundIcon.setVisibility(View.VISIBLE);
        }
        List<String> purchaseGroups = AppContext.getInstance().getPendingTasks();
        for (String category : purchaseGroups) {
            // Each pending tag's month list from the tag map loses its months before "201709". A
            // tag with no remaining months adds no block.
            List<String> serverList = (List<String>) AppContext.getInstance().getTagMap().get(category);
            removeOutdatedMonths(serverList);
            if (serverList != null && serverList.size() != 0) {
                if (category.contains("月龄")) {
                    if (AppConstants.ageLabelsFirstYear.contains(category)) {
                        if (!(this.seriesList.contains("启蒙系列"))) {
                            this.seriesList.add("启蒙系列");
                        }
                    }
                    if (AppConstants.ageLabelsSecondYear.contains(category)) {
                        if (!(this.seriesList.contains("进阶系列"))) {
                            this.seriesList.add("进阶系列");
                        }
                    }
                    if (AppConstants.ageLabelsThirdYear.contains(category)) {
                        if (!(this.seriesList.contains("挑战系列"))) {
                            this.seriesList.add("挑战系列");
                        }
                    }
                } else {
                    this.seriesList.add(category);
                }
            }
        }
        if (this.seriesList.size() > 0) {
            // A pending last path names the block to open. It may be a raw month-age label, which
            // is mapped to its series below.
            if (!AppContext.getInstance().getLastPath().equals("")) {
                this.relatedMode = false;

                this.roundIcon.setBackgroundResource(R.drawable.btn_round_normal_green);
                this.yearMonths.clear();
                this.purchasedMonths.clear();
                this.displayMedias.clear();
                this.downwardIcon.setVisibility(View.VISIBLE);
                this.yearText.setVisibility(View.VISIBLE);
                this.yearText.setText(this.yearLabel);
                this.yearText.setEnabled(true);
                this.downwardIcon.setEnabled(true);
                this.traceList.setVisibility(View.VISIBLE);
                this.serverView.setVisibility(View.VISIBLE);
                this.currentCategory = AppContext.getInstance().getLastPath();
                if (this.currentCategory.contains("月龄")) {
                    if (AppConstants.ageLabelsFirstYear.contains(this.currentCategory)) {
                        this.currentCategory = "启蒙系列";
                    }
                    if (AppConstants.ageLabelsSecondYear.contains(this.currentCategory)) {
                        this.currentCategory = "进阶系列";
                    }
                    if (AppConstants.ageLabelsThirdYear.contains(this.currentCategory)) {
                        this.currentCategory = "挑战系列";
                    }
                }
                // "游客" stands for the tourist area, loaded through the tourist album request. 8 is
                // View.GONE, so the year and trace views below take no space.
                if (this.currentCategory.equals("游客")) {
                    this.currentCategory = "体验专区";
                    highlightTouristIcon();
                    this.loading = true;
                    this.showingSeries = false;

                    ApiClient.getTouristAlbums(this.albumCallback);
                    AppContext.getInstance().setLastPath("");
                    this.yearText.setVisibility(8);
                    this.downwardIcon.setVisibility(8);
                    this.traceList.setVisibility(8);
                    this.serverView.setVisibility(8);
                    updateYearLabel();
                    updateBlockVisibility();
                    return;
                } else if (this.currentCategory.equals(AppConstants.peripheralEditionName)) {
                    this.relatedMode = true;
                    AppContext.getInstance().setLastPath("");

                    this.yearText.setVisibility(8);
                    this.downwardIcon.setVisibility(8);
                    this.traceList.setVisibility(8);
                    this.serverView.setVisibility(8);
                    updateYearLabel();
                    updateBlockVisibility();

                    this.currentCategory = this.seriesList.get(0);
                    this.roundIcon.setVisibility(View.VISIBLE);
                    showRelatedMode();
                    return;
                } else {

                    // Any other path keeps currentCategory as set above and continues with the
                    // common loading steps below.
                    AppContext.getInstance().setLastPath("");
                }
            } else {
                if (this.seriesList.size() > 0) {
                    // Without a pending path, the default block is the last series after
                    // ListOrderComparator ordering.
                    Collections.sort(this.seriesList, new ListOrderComparator());

                    this.currentCategory = this.seriesList.get(this.seriesList.size() - 1);
                }
            }
            highlightIcon(this.currentCategory);
            // For a series, seriesSelection gets the pending age labels of that series' age set.
            // They are ordered so that latestSeries is the last one.
            if (this.currentCategory.equals("启蒙系列")) {
                this.seriesSelection.clear();
                List<String> lastPath = AppContext.getInstance().getPendingTasks();
                for (String ageGroup : lastPath) {
                    if (!AppConstants.ageLabelsFirstYear.contains(ageGroup)) {
                        continue;
                    }
                    this.seriesSelection.add(ageGroup);
                }

                sortSeriesSelection();
            } else if (this.currentCategory.equals("进阶系列")) {
                this.seriesSelection.clear();
                List<String> categoryKeys = AppContext.getInstance().getPendingTasks();
                for (String ageGroup : categoryKeys) {
                    if (!AppConstants.ageLabelsSecondYear.contains(ageGroup)) {
                        continue;
                    }
                    this.seriesSelection.add(ageGroup);
                }

                sortSeriesSelection();
            } else if (this.currentCategory.equals("挑战系列")) {
                this.seriesSelection.clear();
                List<String> categoryTags = AppContext.getInstance().getPendingTasks();
                for (String ageGroup : categoryTags) {
                    if (!AppConstants.ageLabelsThirdYear.contains(ageGroup)) {
                        continue;
                    }
                    this.seriesSelection.add(ageGroup);
                }

                sortSeriesSelection();
            } else {
                // An edition's months come straight from the tag map. A missing entry yields an
                // empty list, which leads to NODATA below.
                if (AppContext.getInstance().getTagMap() != null) {
                    List<String> series = (List<String>) AppContext.getInstance().getTagMap().get(this.currentCategory);
                    if (series == null) {
                        series = new ArrayList<>();
                    }
                    this.yearMonths.addAll(series);
                }
            }
            // Series load through loadSeriesMonths. Editions group their months into school years
            // and load the last month.
            if (this.currentCategory.contains("系列")) {
                this.showingSeries = true;
                loadSeriesMonths();
            } else {
                buildYearGroups();
                if (this.yearMonths.size() > 0) {
                    // The last month in yearMonths becomes the selected, last and session month.
                    this.selectedMonth = this.yearMonths.get(this.yearMonths.size() - 1);
                    this.lastMonth = this.selectedMonth;
                    this.sessionMonth = this.selectedMonth;

                    this.showingSeries = false;
                    loadCurrentMonth();
                } else {

                    this.mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                }
            }
        } else if (AppContext.getInstance().getSelectedIds().size() > 0
                && AppContext.getInstance().getAgeSelect() == null) {
            // Album ids are selected but there is no age select. A pending path can open the
            // tourist area or related mode; with no path, the tourist area loads directly.
            if (!AppContext.getInstance().getLastPath().equals("")) {
                this.displayMedias.clear();
                this.currentCategory = AppContext.getInstance().getLastPath();
                if (this.currentCategory.equals("游客")) {
                    this.currentCategory = "体验专区";
                    this.showingSeries = false;
                    this.relatedMode = false;

                    refreshCurrentPage();

                    ApiClient.getTouristAlbums(this.albumCallback);
                    AppContext.getInstance().setLastPath("");
                    updateYearLabel();
                    updateBlockVisibility();
                    return;
                } else if (this.currentCategory.equals(AppConstants.peripheralEditionName)) {
                    this.relatedMode = true;

                    showRelatedMode();
                    AppContext.getInstance().setLastPath("");
                    return;
                }
            } else {
                // No pending path: the tourist area opens, or NETWORK_ERROR shows when there is no
                // connection.
                this.currentCategory = "体验专区";
                highlightTouristIcon();

                this.showingSeries = false;
                if (!DeviceUtil.isNetworkAvailable()) {
                    this.mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                } else {

                    ApiClient.getTouristAlbums(this.albumCallback);
                }
            }
        } else if (AppContext.getInstance().getSelectedIds().size() > 0
                && AppContext.getInstance().getAgeSelect() != null) {
            // With an age select and no pending path, the trial block opens under the age label.
            // refreshCurrentPage fetches the trial album when that label contains "体验版".
            if (AppContext.getInstance().getLastPath().equals("")) {
                this.currentCategory = AppContext.getInstance().getAgeSelect().getAge();
                this.experienceAge = AppContext.getInstance().getAgeSelect().getAge();

                this.relatedMode = false;
                this.showingSeries = false;
                this.relatedMode = false;

                this.downwardIcon.setVisibility(View.VISIBLE);
                this.yearText.setVisibility(View.VISIBLE);
                this.traceList.setVisibility(View.VISIBLE);
                this.serverView.setVisibility(View.VISIBLE);

                refreshCurrentPage();
                AppContext.getInstance().setLastPath("");

                updateBlockVisibility();
                return;
            }
            this.displayMedias.clear();
            this.currentCategory = AppContext.getInstance().getLastPath();
            if (this.currentCategory.equals("游客")) {
                this.currentCategory = "体验专区";
                // experienceAge records the tourist area, so leaving related mode later returns
                // here.
                this.experienceAge = this.currentCategory;

                this.showingSeries = false;
                this.relatedMode = false;

                refreshCurrentPage();

                ApiClient.getTouristAlbums(this.albumCallback);
                AppContext.getInstance().setLastPath("");
                updateYearLabel();
                updateBlockVisibility();
                return;
            } else if (this.currentCategory.equals(AppConstants.peripheralEditionName)) {
                this.experienceAge = AppContext.getInstance().getAgeSelect().getAge();
                this.relatedMode = true;

                showRelatedMode();
                AppContext.getInstance().setLastPath("");
                return;
            } else {
                // Only a path containing "体验版" is acted on. Any other path falls through to the
                // year-label and block updates at the end, with currentCategory left as the path.
                if (this.currentCategory.contains("体验版")) {

                    this.experienceAge = AppContext.getInstance().getAgeSelect().getAge();
                    this.relatedMode = false;
                    this.showingSeries = false;
                    this.relatedMode = false;

                    this.downwardIcon.setVisibility(View.VISIBLE);
                    this.yearText.setVisibility(View.VISIBLE);
                    this.traceList.setVisibility(View.VISIBLE);
                    this.serverView.setVisibility(View.VISIBLE);

                    refreshCurrentPage();
                    AppContext.getInstance().setLastPath("");

                    updateBlockVisibility();
                    return;
                }
            }
        } else if (AppContext.getInstance().getSelectedIds().size() == 0
                && AppContext.getInstance().getAgeSelect() != null) {

            if (AppContext.getInstance().getLastPath().equals("")) {
                this.currentCategory = AppContext.getInstance().getAgeSelect().getAge();
                this.showingSeries = false;

                this.downwardIcon.setVisibility(View.VISIBLE);
                this.yearText.setVisibility(View.VISIBLE);
                this.traceList.setVisibility(View.VISIBLE);
                this.serverView.setVisibility(View.VISIBLE);

                refreshCurrentPage();
                AppContext.getInstance().setLastPath("");

                updateBlockVisibility();
                return;
            }
            this.displayMedias.clear();
            this.currentCategory = AppContext.getInstance().getLastPath();
            if (this.currentCategory.equals("游客")) {
                this.currentCategory = "体验专区";
                this.showingSeries = false;

                refreshCurrentPage();

                ApiClient.getTouristAlbums(this.albumCallback);
                AppContext.getInstance().setLastPath("");
                updateYearLabel();
                updateBlockVisibility();
                return;
            } else {
                if (this.currentCategory.contains("体验版")) {

                    this.showingSeries = false;

                    this.downwardIcon.setVisibility(View.VISIBLE);
                    this.yearText.setVisibility(View.VISIBLE);
                    this.traceList.setVisibility(View.VISIBLE);
                    this.serverView.setVisibility(View.VISIBLE);

                    refreshCurrentPage();
                    AppContext.getInstance().setLastPath("");

                    updateBlockVisibility();
                    return;
                }
            }
        } else {
            // With no purchases, no ids and no age select, the tourist area is the only block.
            this.currentCategory = "体验专区";
            highlightTouristIcon();

            this.showingSeries = false;
            if (!DeviceUtil.isNetworkAvailable()) {
                this.mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
            } else {

                ApiClient.getTouristAlbums(this.albumCallback);
            }
            this.yearText.setVisibility(8);
            this.downwardIcon.setVisibility(8);
            this.traceList.setVisibility(8);
            this.serverView.setVisibility(8);
        }
        // Reached only by the branches that did not return early; the year label and block icons
        // follow the state they left.
        updateYearLabel();
        updateBlockVisibility();
    }

    /**
     * Sets the year label and rebuilds the trace list adapter. For tourist, series, related and
     * trial categories, or when yearList is empty, the label is the first four characters of a
     * six-character selectedMonth. Otherwise the label is the last school-year key, such as
     * "2018-2019", and the trace list gets that key's months.
     */
    private void updateYearLabel() {
        if (this.yearList.size() <= 0 || this.currentCategory.equals("体验专区") || this.currentCategory.contains("系列")
                || this.currentCategory.contains("周边") || this.currentCategory.contains("体验版")) {
            if (this.currentCategory.contains("体验版")) {
                // Only a trial category refills traceItems here, from yearMonths. For example,
                // selectedMonth "201803" gives the label "2018".
                if (this.selectedMonth != null && this.selectedMonth.length() == 6) {

                    this.yearText.setText(this.selectedMonth.substring(0, 4));

                    this.traceItems.clear();
                    this.traceItems.addAll(this.yearMonths);
                }
                Collections.reverse(this.traceItems);
            } else {
                if (this.selectedMonth != null && this.selectedMonth.length() == 6) {

                    this.yearText.setText(this.selectedMonth.substring(0, 4));
                }
            }
        } else {

            this.yearLabel = this.yearList.get(this.yearList.size() - 1);
            this.yearText.setText(this.yearLabel);
            this.traceItems.clear();

            this.traceItems.addAll(this.yearGroups.get(this.yearLabel));
            // Reversing puts the last-listed month of the school year first.
            Collections.reverse(this.traceItems);
        }
        // A new layout manager and adapter are built on each call. The adapter receives
        // currentCategory and selectedMonth as they are at this moment.
        this.traceList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        this.traceAdapter = new TraceListAdapter(this.currentCategory, getActivity(), this.traceItems,
                this.selectedMonth, this);
        this.traceList.setAdapter(this.traceAdapter);
    }

    /**
     * Shows and wires one popup icon per entry of seriesList, plus the trial icon when an age
     * select exists, then redraws every icon for the current block. Icons are only ever made
     * visible here, never hidden.
     */
    private void updateBlockVisibility() {

        for (String category : this.seriesList) {
            if (category.equals("启蒙系列")) {
                this.qimengIcon.setVisibility(View.VISIBLE);
                this.qimengIcon.setOnClickListener(this);
            } else if (category.equals("进阶系列")) {
                this.jingjieIcon.setVisibility(View.VISIBLE);
                this.jingjieIcon.setOnClickListener(this);
            } else if (category.equals("挑战系列")) {
                this.challengeIcon.setVisibility(View.VISIBLE);
                this.challengeIcon.setOnClickListener(this);
            } else if (category.equals("幼幼版")) {
                this.childIcon.setVisibility(View.VISIBLE);
                this.childIcon.setOnClickListener(this);
            } else if (category.equals("快乐版")) {
                this.happyIcon.setVisibility(View.VISIBLE);
                this.happyIcon.setOnClickListener(this);
            } else if (category.equals("成长版")) {
                this.growupIcon.setVisibility(View.VISIBLE);
                this.growupIcon.setOnClickListener(this);
            } else if (category.equals("学习版")) {
                this.studyIcon.setVisibility(View.VISIBLE);
                this.studyIcon.setOnClickListener(this);
            } else if (category.equals("彩虹版")) {
                this.rainbowIcon.setVisibility(View.VISIBLE);
                this.rainbowIcon.setOnClickListener(this);
            } else if (category.equals("星空版")) {

                this.starIcon.setVisibility(View.VISIBLE);
                this.starIcon.setOnClickListener(this);
            }
        }

        // The trial icon is wired only when an age select exists, which the experience click
        // handler relies on when it reads getAgeSelect.
        if (AppContext.getInstance().getAgeSelect() != null) {
            this.experienceIcon.setVisibility(View.VISIBLE);
            this.experienceIcon.setOnClickListener(this);
        }
        refreshBlockIcons();
    }

    /**
     * seriesSelection must not be empty: with no entries, size()-1 is -1 and get throws
     * IndexOutOfBoundsException.
     */
    private void sortSeriesSelection() {
        Collections.sort(this.seriesSelection, new ValueOrderComparator());

        this.latestSeries = this.seriesSelection.get(this.seriesSelection.size() - 1);
    }

    /**
     * Drops months that sort before "201709" as strings, then regroups a copy into yearGroups. The
     * copy is needed because groupMonthsByYear removes entries as it goes, while yearMonths must
     * stay whole.
     */
    private void buildYearGroups() {
        for (int i = this.yearMonths.size() - 1; i >= 0; i--) {
            // Iterating from the end lets remove(i) run without skipping the next element.
            if (this.yearMonths.get(i).compareTo("201709") < 0) {
                this.yearMonths.remove(i);
            }
        }
        List<String> tempList = new ArrayList<>();
        tempList.addAll(this.yearMonths);
        this.yearGroups.clear();
        groupMonthsByYear(tempList);
    }

    // Groups months into school years ("YYYY-YYYY", starting in September), one year per recursion step
    private void groupMonthsByYear(List<String> months) {
        if (months.size() > 0) {
            // Takes the year of the first remaining month and claims every month that contains it.
            // For ["201710","201802","201809"]: step one puts "201710" under "2017-2018"; step
            // two, with year 2018, adds "201802" to "2017-2018" and puts "201809" under
            // "2018-2019".
            String targetYear = months.get(0).substring(0, 4);

            for (int i = 0; i < months.size(); i++) {
                List<String> bucket = new ArrayList<>();
                // contains matches the year anywhere in the string, not only at its start.
                if (months.get(i).contains(targetYear)) {
                    // A month before September belongs to the school year that began the previous
                    // year. The two-character month is compared as text, so "08" sorts before "09"
                    // and "10" after it.
                    if (months.get(i).substring(4, 6).compareTo("09") < 0) {

                        int prevYear = Integer.parseInt(targetYear) - 1;
                        bucket.add(months.get(i));
                        if (this.yearGroups.containsKey(prevYear + "-" + targetYear)) {

                            List<String> existing = this.yearGroups.get(prevYear + "-" + targetYear);
                            existing.addAll(bucket);
                            this.yearGroups.put(prevYear + "-" + targetYear, existing);
                        } else {

                            this.yearGroups.put(prevYear + "-" + targetYear, bucket);
                        }
                    } else {

                        int nextYear = Integer.parseInt(targetYear) + 1;
                        bucket.add(months.get(i));
                        if (this.yearGroups.containsKey(targetYear + "-" + nextYear)) {

                            List<String> existing = this.yearGroups.get(targetYear + "-" + nextYear);
                            existing.addAll(bucket);
                            this.yearGroups.put(targetYear + "-" + nextYear, existing);
                        } else {

                            this.yearGroups.put(targetYear + "-" + nextYear, bucket);
                        }
                    }
                    // Claimed months are collected and removed after the loop, because removing
                    // inside the index loop would skip elements.
                    this.pendingKeys.add(months.get(i));
                }
            }
            months.removeAll(this.pendingKeys);
            this.pendingKeys.clear();

            groupMonthsByYear(months);
        } else {

            // The recursion ends when every month is claimed. yearList then lists the keys in the
            // insertion order that LinkedHashMap keeps.
            this.yearList.clear();
            Set<String> yearKeys = this.yearGroups.keySet();
            for (String key : yearKeys) {
                this.yearList.add(key);
            }
        }
    }

    /**
     * Builds the month data for a series from the tag-map entries of its selected age labels: all
     * their months concatenated, the last one as selectedMonth, trace items for that month's year,
     * and yearList as the distinct four-digit years. Every label in seriesSelection must have a
     * tag-map entry.
     */
    private void loadSeriesMonths() {
        this.yearMonths.clear();
        this.purchasedMonths.clear();
        for (String series : this.seriesSelection) {
            this.yearMonths.addAll((List<String>) AppContext.getInstance().getTagMap().get(series));
        }
        // The selected month is the last month of the last label in seriesSelection, since the
        // lists are appended in that order.
        this.selectedMonth = this.yearMonths.get(this.yearMonths.size() - 1);
        this.traceItems.clear();
        for (String series : this.seriesSelection) {
            for (String month : (List<String>) AppContext.getInstance().getTagMap().get(series)) {
                if (month.contains(this.selectedMonth.substring(0, 4))) {
                    // A trace key is the age label followed by the six-character month; label L
                    // with "201803" gives "L201803". onTraceSelected splits off the last six
                    // characters again.
                    String traceMonth = series + month;
                    if (!this.traceItems.contains(traceMonth)) {
                        this.traceItems.add(traceMonth);
                    }
                }
            }
        }
        Collections.reverse(this.traceItems);
        // Requested with the latest age label rather than the series name, because
        // requestAlbumList returns at once for names containing "系列".
        requestAlbumList(this.latestSeries, this.selectedMonth);
        // yearList is rebuilt after the request is sent. For example, months
        // ["201709","201803","201810"] give ["2017","2018"].
        this.yearList.clear();
        for (String month : this.yearMonths) {
            if (!this.yearList.contains(month.substring(0, 4))) {
                this.yearList.add(month.substring(0, 4));
            }
        }
    }

    /**
     * Uses currentCategory, so a request goes out only for an edition; for a series name,
     * requestAlbumList returns without one.
     */
    private void loadCurrentMonth() {
        requestAlbumList(this.currentCategory, this.selectedMonth);
    }

    /**
     * Sets the title image to the block's highlight drawable. Unknown names, including trial
     * labels, leave the title unchanged.
     */
    private void highlightIcon(String category) {
        if (category.equals("彩虹版")) {
            this.titleIcon.setBackgroundResource(R.drawable.btn_rainbow_highlight);
        } else if (category.equals("成长版")) {
            this.titleIcon.setBackgroundResource(R.drawable.btn_growup_highlight);
        } else if (category.equals("进阶系列")) {
            this.titleIcon.setBackgroundResource(R.drawable.btn_jingjie_highlight);
        } else if (category.equals("启蒙系列")) {
            this.titleIcon.setBackgroundResource(R.drawable.btn_qimeng_highlight);
        } else if (category.equals("星空版")) {
            this.titleIcon.setBackgroundResource(R.drawable.btn_star_highlight);
        } else if (category.equals("学习版")) {
            this.titleIcon.setBackgroundResource(R.drawable.btn_study_highlight);
        } else if (category.equals("幼幼版")) {
            this.titleIcon.setBackgroundResource(R.drawable.btn_child_highlight);
        } else if (category.equals("快乐版")) {
            this.titleIcon.setBackgroundResource(R.drawable.btn_happy_highlight);
        } else if (category.equals("挑战系列")) {
            this.titleIcon.setBackgroundResource(R.drawable.btn_challenge_highlight);
        }
    }

    private void highlightTouristIcon() {
        this.titleIcon.setBackgroundResource(R.drawable.btn_tourist_highlight_blue);
    }

    /**
     * Maps a school-year key to its months, e.g. "2017-2018" to ["201710","201802"]. LinkedHashMap
     * keeps first-insertion order, which becomes the order of yearList.
     */
    private LinkedHashMap<String, List<String>> yearGroups;

    /**
     * Sends the multi-version album request for a category and a comma-separated month string. The
     * version argument comes from the purchase-time entries in AppContext's group map. Names
     * containing "系列" are ignored, so series load per age label.
     */
    private void requestAlbumList(String category, String month) {
        if (category.contains("系列")) {

            return;
        }

        // The month argument may carry several months separated by commas; each is matched on its
        // own below.
        List list1 = Arrays.asList(month.split(","));
        Map<String, List<String>> groupMap1 = AppContext.getInstance().getGroupMap();
        // When the group map is empty, it is filled from the purchase history saved under
        // "buy_history" plus the user id.
        if (groupMap1.size() == 0) {
            String str = SharedPrefsUtil.getString2(getContext(), "buy_history" + AppContext.getInstance().getUserId(), "");
            HistoryVersion obj = JsonUtil.fromJson(str, HistoryVersion.class);
            // The stored record is used only if it parses and has a history-version map; its
            // purchase-time map is read after that check.
            if (obj != null && obj.getHistoryVersions() != null) {
                Set<Map.Entry<String, List<String>>> entries = obj.getPurchaseTime().entrySet();
                for (Iterator<Map.Entry<String, List<String>>> it = entries.iterator(); it.hasNext(); ) {
                    Map.Entry<String, List<String>> entry = it.next();
                    List<String> strList = entry.getValue();
                    // Later entries whose first six characters repeat an earlier entry's are
                    // removed, so the first one is kept. For example,
                    // ["201710a","201711","201710b"] becomes ["201710a","201711"]. The inner loop
                    // runs backwards so a removal does not shift unvisited indexes, and each entry
                    // needs at least six characters.
                    for (int i = 0; i < strList.size() - 1; i++) {
                        for (int j = strList.size() - 1; j > i; j--) {
                            if (strList.get(j).substring(0, 6).equals(strList.get(i).substring(0, 6))) {
                                strList.remove(j);
                            }
                        }
                    }
                    groupMap1.put(entry.getKey(), strList);
                }
                AppContext.getInstance().setGroupMap(groupMap1);
            }
        }
        // Repeats the same rebuild into a new HashMap when the map is still empty after the first
        // attempt.
        if (groupMap1 == null || groupMap1.size() == 0) {
            groupMap1 = new HashMap<String, List<String>>();

            String str = SharedPrefsUtil.getString2(getContext(), "buy_history" + AppContext.getInstance().getUserId(), "");
            HistoryVersion obj = JsonUtil.fromJson(str, HistoryVersion.class);
            if (obj != null && obj.getHistoryVersions() != null) {
                Set<Map.Entry<String, List<String>>> entries = obj.getPurchaseTime().entrySet();
                for (Iterator<Map.Entry<String, List<String>>> it = entries.iterator(); it.hasNext(); ) {
                    Map.Entry<String, List<String>> entry = it.next();
                    List<String> strList = entry.getValue();
                    for (int i = 0; i < strList.size() - 1; i++) {
                        for (int j = strList.size() - 1; j > i; j--) {
                            if (strList.get(j).substring(0, 6).equals(strList.get(i).substring(0, 6))) {
                                strList.remove(j);
                            }
                        }
                    }
                    groupMap1.put(entry.getKey(), strList);
                }
                AppContext.getInstance().setGroupMap(groupMap1);
            }
        }
        // category must be a key of the group map. Each of its entries that contains a requested
        // month adds the text after its first six characters, or "" when it has nothing more.
        List<String> tagVersions = groupMap1.get(category);
        List<String> result = new ArrayList<>();
        for (String versionEntry : tagVersions) {
            for (String monthEntry : (List<String>) list1) {
                if (versionEntry.contains(monthEntry)) {
                    if (versionEntry.length() > 6) {
                        result.add(versionEntry.substring(6));
                    } else {
                        result.add("");
                    }
                }
            }
        }
        // List.toString gives "[a, b]", and stripping the brackets leaves "a, b". For example,
        // ["", "x"] yields ", x", and an empty result yields "".
        String age = result.toString().substring(1, result.toString().length() - 1);
        this.requesting = true;
        // Storing the category lets a retry after a failure repeat the same label.
        this.requestedCategory = category;

        ApiClient.getMultiVersionAlbums(category, month, age, "", (c_2) this.monthCallback);
    }

    /**
     * Shows the year controls for tourist content but disables them. At most one month, the
     * publish's first group month, goes into the trace list as "游客" content, locked against edits.
     */
    private void applyAlbumPublish(AlbumPublish publish) {
        this.yearText.setVisibility(View.VISIBLE);
        this.downwardIcon.setVisibility(View.VISIBLE);
        this.yearText.setEnabled(false);
        this.downwardIcon.setEnabled(false);

        this.traceList.setVisibility(View.VISIBLE);
        String candidate = publish.getAlbumXMedias().get(0).getYearsMonth();
        // An empty candidate gives an empty label and no trace entries; a candidate such as
        // "201803" shows "2018" and one entry.
        if (TextUtils.isEmpty(candidate)) {
            this.yearText.setText("");
        } else {

            this.yearText.setText(candidate.substring(0, 4));
        }
        List<String> months = new ArrayList<>();
        if (!TextUtils.isEmpty(candidate)) {
            months.add(candidate);
        }
        this.traceAdapter.updateData("游客", months, candidate);
        this.serverView.setVisibility(View.VISIBLE);

        this.traceAdapter.setEditable(false);
    }

    /**
     * When firstLoad is false, jumps to index albumMedias.size()-1, e.g. 3 for four new groups. On
     * a first load it scans displayMedias from the end for a card whose gift is 0 when
     * AppContext's counter is 0, or 1 otherwise; with no match, nothing scrolls.
     */
    private void scrollToSelectedAlbum() {
        if (!this.firstLoad) {
            scrollToItem((LinearLayoutManager) this.cardList.getLayoutManager(), this.cardList,
                    this.albumMedias.size() - 1);
            return;
        }
        for (int i = this.displayMedias.size() - 1; i >= 0; i--) {
            if (AppContext.getInstance().getCounter() == 0) {
                if (this.displayMedias.get(i).getGift() == 0) {

                    scrollToItem((LinearLayoutManager) this.cardList.getLayoutManager(), this.cardList,
                            i);
                    return;
                }
            } else if (this.displayMedias.get(i).getGift() == 1) {

                scrollToItem((LinearLayoutManager) this.cardList.getLayoutManager(), this.cardList, i);
                return;
            }
        }
    }

    /**
     * Brings position into view in one of three ways. At or before the first visible item it jumps
     * there; inside the visible range it scrolls by the child's top offset; past the range it
     * jumps to position + 1 and then smooth-scrolls back to position. With items 2 to 4 visible,
     * position 7 jumps to 8 and then glides to 7.
     */
    public void scrollToItem(LinearLayoutManager layoutManager, RecyclerView recyclerView, int position) {
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        if (position <= firstItem) {

            recyclerView.scrollToPosition(position);
        } else if (position <= lastItem) {

            // getChildAt takes an index among the attached children, hence position minus
            // firstItem.
            int left = recyclerView.getChildAt(position - firstItem).getTop();

            recyclerView.scrollBy(0, left);
        } else {

            recyclerView.scrollToPosition(position + 1);

            recyclerView.smoothScrollToPosition(position);
        }
    }

    /**
     * Resets the icon states, then shows the shared block view in a new focusable popup that is
     * half the screen height, a third of its width, and centered over the title.
     */
    private void showBlockPopup() {
        refreshBlockIcons();
        int screenHeight = getResources().getConfiguration().screenHeightDp;
        int screenWidth = getResources().getConfiguration().screenWidthDp;
        // The sizes are halved or divided by three in dp with integer division and then converted
        // to pixels. An 800 dp by 1280 dp screen gives 400 dp by 426 dp.
        int targetHeight = DeviceUtil.dpToPx(screenHeight / 2);
        int targetWidth = DeviceUtil.dpToPx(screenWidth / 3);
        this.blockPopup = new PopupWindow(this.blockPopupView, targetWidth, targetHeight);

        ((TextView) this.blockPopupView.findViewById(R.id.pop_block_back_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ServerFragment.this.blockPopup.dismiss();
            }
        });
        // Dims the whole activity window; the dismiss listener restores full alpha however the
        // popup closes.
        setWindowAlpha(0.6f);
        this.blockPopup.setOutsideTouchable(true);
        this.blockPopup.setFocusable(true);
        // Color 0 is fully transparent. With a background set, outside taps can dismiss the popup.
        ColorDrawable drawable = new ColorDrawable(0);
        this.blockPopup.setBackgroundDrawable(drawable);
        this.blockPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                ServerFragment.this.setWindowAlpha(1.0f);
            }
        });

        // 17 is Gravity.CENTER, so the popup is centered in the window with zero offsets.
        this.blockPopup.showAtLocation(this.titleView, 17, 0, 0);
    }

    /**
     * Resets every block icon to its normal image, then marks the one matching currentCategory as
     * checked; a label containing "体验版" checks the trial icon. Nothing is checked while
     * currentCategory is null or unknown.
     */
    private void refreshBlockIcons() {
        this.growupIcon.setImageResource(R.drawable.btn_server_select_growup_normal);
        this.rainbowIcon.setImageResource(R.drawable.btn_server_select_rainbow_normal);
        this.jingjieIcon.setImageResource(R.drawable.btn_server_select_jingjei_normal);
        this.happyIcon.setImageResource(R.drawable.btn_server_select_happy_normal);
        this.qimengIcon.setImageResource(R.drawable.btn_server_select_qimeng_normal);
        this.challengeIcon.setImageResource(R.drawable.btn_server_select_chanllege_normal);
        this.starIcon.setImageResource(R.drawable.btn_server_select_star_normal);
        this.studyIcon.setImageResource(R.drawable.btn_server_select_study_normal);
        this.childIcon.setImageResource(R.drawable.btn_server_select_child_normal);
        this.touristIcon.setImageResource(R.drawable.btn_server_select_tourist_normal);

        setExperienceIcon(false);
        if (this.currentCategory != null) {
            if (this.currentCategory.equals("成长版")) {
                this.growupIcon.setImageResource(R.drawable.btn_server_select_growup_checked);
            } else if (this.currentCategory.equals("彩虹版")) {
                this.rainbowIcon.setImageResource(R.drawable.btn_server_select_rainbow_checked);
            } else if (this.currentCategory.equals("进阶系列")) {
                this.jingjieIcon.setImageResource(R.drawable.btn_server_select_jingjie_checked);
            } else if (this.currentCategory.equals("快乐版")) {
                this.happyIcon.setImageResource(R.drawable.btn_server_select_happy_checked);
            } else if (this.currentCategory.equals("启蒙系列")) {

                this.qimengIcon.setImageResource(R.drawable.btn_server_select_qimeng_checked);
            } else if (this.currentCategory.equals("挑战系列")) {
                this.challengeIcon.setImageResource(R.drawable.btn_server_select_chanllege_checked);
            } else if (this.currentCategory.equals("星空版")) {
                this.starIcon.setImageResource(R.drawable.btn_server_select_star_checked);
            } else if (this.currentCategory.equals("学习版")) {
                this.studyIcon.setImageResource(R.drawable.btn_server_select_study_checked);
            } else if (this.currentCategory.equals("幼幼版")) {
                this.childIcon.setImageResource(R.drawable.btn_server_select_child_checked);
            } else if (this.currentCategory.equals("体验专区")) {
                this.touristIcon.setImageResource(R.drawable.btn_server_select_tourist_checked);
            } else if (this.currentCategory.contains("体验版")) {
                setExperienceIcon(true);
            }
        }
    }

    /**
     * Fills the year popup's list from yearList, with this fragment as click listener. The entries
     * are school-year keys after buildYearGroups, or four-digit years after loadSeriesMonths.
     */
    private void setupYearList(View container) {
        RecyclerView yearRecycler = (RecyclerView) container.findViewById(R.id.year_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        yearRecycler.setLayoutManager(layoutManager);
        if (!this.currentCategory.equals("体验专区") && !this.currentCategory.contains("系列") && !this.currentCategory.contains("周边")) {


            yearRecycler.setAdapter(new YearAdapter(getActivity(), this.yearList, this));
        } else {

            yearRecycler.setAdapter(new YearAdapter(getActivity(), this.yearList, this));
        }
    }

    /**
     * Routes clicks from the page and from the block popup's icons, which share this fragment as
     * listener. Java matches case labels wherever default sits, so the cases placed after default
     * still run.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_downward:
            case R.id.server_year:
                showYearPopup();
                return;
            case R.id.server_blcok_tv:
                onBlockButtonClick();
                return;
            default:
                return;
            case R.id.rl_hasnew:
                // The new-content tip appears after the guide is dismissed and hides on tap.
                this.newTipLayout.setVisibility(View.GONE);
                return;
            case R.id.item_block_qimeng_iv:
                onBlockSelected("启蒙系列");
                return;
            case R.id.item_block_jingjie_iv:
                onBlockSelected("进阶系列");
                return;
            case R.id.item_block_child_iv:
                onBlockSelected("幼幼版");
                return;
            case R.id.item_block_happy_iv:
                onBlockSelected("快乐版");
                return;
            case R.id.item_block_challenge_iv:
                onBlockSelected("挑战系列");
                return;
            case R.id.item_block_growup_iv:
                onBlockSelected("成长版");
                return;
            case R.id.item_block_rainbow_iv:
                onBlockSelected("彩虹版");
                return;
            // Toggles related mode. With ids but no purchases or age select, it switches between
            // the tourist area and related mode. With ids and an age select, it returns to the
            // trial block or the tourist area. Otherwise it alternates related mode with reloading
            // the current block.
            case R.id.server_round_iv:

                if (!DeviceUtil.isNetworkAvailable()) {
                    Toast.makeText(getContext(), "请链接网络", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (AppContext.getInstance().getPendingTasks().size() == 0 && AppContext.getInstance().getSelectedIds().size() > 0 && AppContext.getInstance().getAgeSelect() == null) {
                    if (this.relatedMode) {
                        this.relatedMode = false;
                        this.currentCategory = "体验专区";
                        refreshCurrentPage();
                        ApiClient.getTouristAlbums(this.albumCallback);
                        AppContext.getInstance().setLastPath("");
                        updateYearLabel();
                        updateBlockVisibility();
                    } else {
                        // "周边版" makes showRelatedMode pick the round button image from
                        // experienceAge.
                        this.currentCategory = "周边版";
                        this.relatedMode = true;

                        showRelatedMode();
                        AppContext.getInstance().setLastPath("");
                    }
                    return;
                } else if (AppContext.getInstance().getPendingTasks().size() == 0 && AppContext.getInstance().getSelectedIds().size() > 0 && AppContext.getInstance().getAgeSelect() != null) {
                    if (this.relatedMode) {
                        this.relatedMode = false;

                        // Leaving related mode returns to the trial block only when experienceAge
                        // holds a trial label.
                        if (this.experienceAge.contains("体验版")) {
                            this.downwardIcon.setVisibility(View.VISIBLE);
                            this.yearText.setVisibility(View.VISIBLE);
                            this.traceList.setVisibility(View.VISIBLE);
                            this.serverView.setVisibility(View.VISIBLE);
                            this.currentCategory = this.experienceAge;
                            refreshCurrentPage();
                        } else {
                            this.currentCategory = "体验专区";
                            refreshCurrentPage();
                            ApiClient.getTouristAlbums(this.albumCallback);
                            AppContext.getInstance().setLastPath("");
                            updateYearLabel();
                            updateBlockVisibility();
                        }
                    } else {
                        this.currentCategory = "周边版";
                        this.relatedMode = true;

                        showRelatedMode();
                        AppContext.getInstance().setLastPath("");
                    }
                    return;
                } else {
                    // With purchases, currentCategory still names the block, so refreshCurrentPage
                    // reloads it and showRelatedMode shows its icon on the round button.
                    if (!this.relatedMode) {
                        showRelatedMode();
                        this.relatedMode = true;
                        return;
                    }

                    refreshCurrentPage();
                    this.relatedMode = false;
                    return;
                }
            case R.id.item_block_study_iv:
                onBlockSelected("学习版");
                return;
            case R.id.item_block_star_iv:
                onBlockSelected("星空版");
                return;
            case R.id.item_block_tourist_iv:
                // experienceAge is recorded before switching, so a later exit from related mode
                // comes back to the tourist area.
                this.experienceAge = "体验专区";
                onBlockSelected("体验专区");
                return;
            case R.id.item_block_experience:

                // Reachable only when an age select exists, since updateBlockVisibility wires this
                // icon only then.
                this.experienceAge = AppContext.getInstance().getAgeSelect().getAge();
                onBlockSelected(AppContext.getInstance().getAgeSelect().getAge());
                return;
        }
    }

    /**
     * Offline, a toast appears and no popup opens; online, the popup matches the current mode.
     */
    private void onBlockButtonClick() {
        if (!DeviceUtil.isNetworkAvailable()) {
            Toast.makeText(getContext(), "请链接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        if (this.relatedMode) {
            showRelatedPopup();
        } else {
            showBlockPopup();
        }
    }

    /**
     * Resets the round button, sets the title image for currentCategory, then loads the block: the
     * tourist area, the trial album for the age select, or loadSeries for a series or edition.
     * currentCategory must be set and non-null before the call.
     */
    private void refreshCurrentPage() {
        this.roundIcon.setBackgroundResource(R.drawable.btn_round_normal_green);
        if (this.currentCategory.equals("彩虹版")) {
            this.titleIcon.setBackgroundResource(R.drawable.btn_rainbow_highlight);
        } else if (this.currentCategory.equals("成长版")) {
            this.titleIcon.setBackgroundResource(R.drawable.btn_growup_highlight);
        } else if (this.currentCategory.equals("进阶系列")) {
            this.titleIcon.setBackgroundResource(R.drawable.btn_jingjie_highlight);
        } else if (this.currentCategory.equals("启蒙系列")) {
            this.titleIcon.setBackgroundResource(R.drawable.btn_qimeng_highlight);
        } else if (this.currentCategory.equals("星空版")) {
            this.titleIcon.setBackgroundResource(R.drawable.btn_star_highlight);
        } else if (this.currentCategory.equals("学习版")) {
            this.titleIcon.setBackgroundResource(R.drawable.btn_study_highlight);
        } else if (this.currentCategory.equals("幼幼版")) {
            this.titleIcon.setBackgroundResource(R.drawable.btn_child_highlight);
        } else if (this.currentCategory.equals("快乐版")) {
            this.titleIcon.setBackgroundResource(R.drawable.btn_happy_highlight);
        } else if (this.currentCategory.equals("挑战系列")) {
            this.titleIcon.setBackgroundResource(R.drawable.btn_challenge_highlight);
        } else if (this.currentCategory.equals("体验专区")) {
            this.titleIcon.setBackgroundResource(R.drawable.btn_tourist_highlight_blue);
        } else if (this.currentCategory.contains("体验版")) {
            setExperienceTitleBackground();
        }
        if (this.currentCategory.equals("体验专区")) {
            loadExperienceArea();
        } else if (this.currentCategory.contains("体验版")) {

            // Fetches with the age-select label rather than currentCategory, so getAgeSelect must
            // be non-null here.
            ApiClient.getAlbumsRound(AppContext.getInstance().getAgeSelect().getAge(), (c_2) this.experienceCallback);
        } else {
            loadSeries(this.currentCategory);
        }
    }

    /**
     * Switches the page to related albums. It hides the year and trace views, puts the round icon
     * on the title and the current block's icon on the round button, queues the selected album
     * ids, and fetches the first one.
     */
    private void showRelatedMode() {
        this.downwardIcon.setVisibility(View.GONE);
        this.yearText.setVisibility(View.GONE);
        this.traceList.setVisibility(View.GONE);
        this.serverView.setVisibility(View.GONE);
        this.titleIcon.setBackgroundResource(R.drawable.btn_round_highlight_green);
        if (this.currentCategory.equals("彩虹版")) {
            this.roundIcon.setBackgroundResource(R.drawable.btn_rainbow_highlight);
        } else if (this.currentCategory.equals("成长版")) {
            this.roundIcon.setBackgroundResource(R.drawable.btn_growup_highlight);
        } else if (this.currentCategory.equals("进阶系列")) {
            this.roundIcon.setBackgroundResource(R.drawable.btn_jingjie_highlight);
        } else if (this.currentCategory.equals("启蒙系列")) {
            this.roundIcon.setBackgroundResource(R.drawable.btn_qimeng_highlight);
        } else if (this.currentCategory.equals("星空版")) {
            this.roundIcon.setBackgroundResource(R.drawable.btn_star_highlight);
        } else if (this.currentCategory.equals("学习版")) {
            this.roundIcon.setBackgroundResource(R.drawable.btn_study_highlight);
        } else if (this.currentCategory.equals("幼幼版")) {
            this.roundIcon.setBackgroundResource(R.drawable.btn_child_highlight);
        } else if (this.currentCategory.equals("快乐版")) {
            this.roundIcon.setBackgroundResource(R.drawable.btn_happy_highlight);
        } else if (this.currentCategory.equals("挑战系列")) {
            this.roundIcon.setBackgroundResource(R.drawable.btn_challenge_highlight);
        } else if (this.currentCategory.equals("体验专区")) {
            this.roundIcon.setBackgroundResource(R.drawable.btn_tourist_highlight_blue);
        } else if (this.currentCategory.equals("周边版") && this.experienceAge.equals("体验专区")) {
            this.roundIcon.setBackgroundResource(R.drawable.btn_tourist_highlight_blue);
        } else if (this.currentCategory.equals("周边版") && this.experienceAge.contains("体验版")) {
            setExperienceButtonBackground();
        } else if (this.currentCategory.equals("周边版") && this.experienceAge.equals("")) {
            this.roundIcon.setBackgroundResource(R.drawable.btn_tourist_highlight_blue);
        }
        // The queue is rebuilt from AppContext's selected ids each time related mode is entered.
        if (this.pendingAlbums.size() > 0) {
            this.pendingAlbums.clear();
        }
        if (AppContext.getInstance().getSelectedIds().size() > 0) {
            for (String id : AppContext.getInstance().getSelectedIds()) {
                this.pendingAlbums.add(id);
            }
        }
        this.displayMedias.clear();
        this.loading = true;

        this.requesting = true;

        // The selected ids must not be empty: get(0) on an empty queue throws
        // IndexOutOfBoundsException.
        this.currentAlbum = this.pendingAlbums.get(0);
        ApiClient.getAlbumsRound(this.currentAlbum, (c_2) this.relatedCallback);
    }

    /**
     * Offline, looks for a downloaded copy by comparing the media's data path with each cached
     * entry's vid, then rebuilds a MediaPub from the cached fields. Each match triggers a play
     * call, and with no match a no-network toast appears. Online, the tapped media plays directly.
     */
    @Override
    public void onMediaClick(MediaPub media) {
        if (!DeviceUtil.isNetworkAvailable()) {
            boolean found = false;
            List<CachedMedia> list = GreenDaoManager.getInstance().getDownloadedMedias();

            for (CachedMedia entry : list) {
                if (!media.getDataPath().equals(entry.getVid())) {
                    continue;
                }
                MediaPub downloadMedia = new MediaPub();
                downloadMedia.setId(entry.getMediaId());
                downloadMedia.setMedPubId(entry.getMedPubId());
                downloadMedia.setDataPath(entry.getVid());
                downloadMedia.setCopyright(entry.getCopyright());
                downloadMedia.setName(entry.getName());
                downloadMedia.setDescription(entry.getDescription());
                downloadMedia.setAlbumId(entry.getAlbumId());
                downloadMedia.setType(entry.getType());
                downloadMedia.setPictureUrl(entry.getPictureUrl());
                downloadMedia.setTimeUpdated(entry.getTimeUpdated());
                // The cached vid serves as both the data path and the origin URL of the rebuilt
                // media.
                downloadMedia.setOriginUrl(entry.getVid());
                downloadMedia.setYearMonth(entry.getAlbumYearMonth());
                downloadMedia.setVersion(entry.getAlbumVersion());

                MediaPlayManager.getInstance(getContext()).setMediaPub(downloadMedia);
                MediaPlayManager.getInstance(getContext()).playVideo();
                found = true;
            }
            if (!found) {
                ToastUtil.show(getActivity(), getActivity().getResources().getString(R.string.no_net_tag));
            }
        } else {

            MediaPlayManager.getInstance(getActivity().getApplicationContext()).setMediaPub(media);
            MediaPlayManager.getInstance(getActivity().getApplicationContext()).playVideo();
        }
    }

    @Override
    public void onCopyrightClick(String subtitle) {
        computeCopyrightSize(getActivity());
        showCopyrightPopup(this.titleView, R.layout.pop_copyright, subtitle);
    }

    private void computeCopyrightSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // The popup is a square whose side is half the display height; a height of 1200 px gives
        // 600 by 600 px.
        this.copyrightPopupHeight = (int) (metrics.heightPixels * 0.5d);
        this.copyrightPopupWidth = this.copyrightPopupHeight;
    }

    /**
     * Lists a copy of the selected album ids, marking currentAlbum, in a popup sized like the
     * block popup. A choice arrives in onItemSelected.
     */
    private void showRelatedPopup() {
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_related_layout, null);
        RecyclerView relatedRecycler = (RecyclerView) popupView.findViewById(R.id.related_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        relatedRecycler.setLayoutManager(layoutManager);
        List<String> ids = new ArrayList<>();
        ids.addAll(AppContext.getInstance().getSelectedIds());
        relatedRecycler.setAdapter(new RelatedAdapter(getActivity(), ids, this, this.currentAlbum));

        ((TextView) popupView.findViewById(R.id.pop_related_back_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ServerFragment.this.relatedPopup.dismiss();
            }
        });
        computeCopyrightSize(getActivity());
        int screenHeight = getResources().getConfiguration().screenHeightDp;
        int screenWidth = getResources().getConfiguration().screenWidthDp;
        int targetHeight = DeviceUtil.dpToPx(screenHeight / 2);
        int targetWidth = DeviceUtil.dpToPx(screenWidth / 3);
        this.relatedPopup = new PopupWindow(popupView, targetWidth, targetHeight);
        setWindowAlpha(0.6f);
        this.relatedPopup.setOutsideTouchable(true);
        this.relatedPopup.setFocusable(true);
        ColorDrawable drawable = new ColorDrawable(0);
        this.relatedPopup.setBackgroundDrawable(drawable);
        this.relatedPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                ServerFragment.this.setWindowAlpha(1.0f);
            }
        });

        this.relatedPopup.showAtLocation(this.titleView, 17, 0, 0);
    }

    /**
     * Inflates the given layout, sets its title to description, and shows it at the size
     * computeCopyrightSize stored, so that method must run first.
     */
    private void showCopyrightPopup(View anchor, int layoutRes, String description) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View popupView = inflater.inflate(layoutRes, null);
        ((TextView) popupView.findViewById(R.id.copyright_title)).setText(description);

        ((TextView) popupView.findViewById(R.id.pop_copy_right_back_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ServerFragment.this.copyrightPopup.dismiss();
            }
        });
        this.copyrightPopup = new PopupWindow(popupView, this.copyrightPopupWidth, this.copyrightPopupHeight);
        setWindowAlpha(0.6f);
        this.copyrightPopup.setOutsideTouchable(true);
        this.copyrightPopup.setFocusable(true);
        ColorDrawable drawable = new ColorDrawable(0);
        this.copyrightPopup.setBackgroundDrawable(drawable);
        this.copyrightPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                ServerFragment.this.setWindowAlpha(1.0f);
            }
        });

        this.copyrightPopup.showAtLocation(anchor, 17, 0, 0);
    }

    /**
     * Handles a pick from the block popup and always dismisses it, so it must only run while
     * blockPopup exists. The tourist area and the trial block load directly. Any other name
     * re-enables the year controls and trace editing that applyAlbumPublish disabled, and loads
     * through loadSeries.
     */
    public void onBlockSelected(String name) {
        // Runs before currentCategory changes, so at this point the icons still mark the previous
        // block.
        updateBlockVisibility();
        if (name.equals("体验专区")) {
            // The retry type is set before the load, so a failure retries the matching request.
            this.mRetryType = 2;
            loadExperienceArea();
        } else if (name.contains("体验版")) {
            this.currentCategory = AppContext.getInstance().getAgeSelect().getAge();

            this.relatedMode = false;
            this.showingSeries = false;
            this.relatedMode = false;

            refreshCurrentPage();

            AppContext.getInstance().setLastPath("");
            updateBlockVisibility();
        } else {
            this.mRetryType = 1;
            this.traceAdapter.setEditable(true);
            this.yearText.setEnabled(true);
            this.downwardIcon.setEnabled(true);
            loadSeries(name);
        }
        this.blockPopup.dismiss();
    }

    /**
     * Opens the tourist area. It resets the month list and the shown cards, sets selectedMonth to
     * the current year-month from DateUtil, and hides the trace divider. It then requests the
     * tourist albums, or shows NETWORK_ERROR when offline.
     */
    private void loadExperienceArea() {
        this.currentCategory = "体验专区";
        highlightTouristIcon();
        this.selectedMonth = DateUtil.getCurrentYearMonth();
        this.yearMonths.clear();
        this.displayMedias.clear();
        this.loading = true;
        this.showingSeries = false;
        this.serverView.setVisibility(8);
        if (!DeviceUtil.isNetworkAvailable()) {
            this.mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
        } else {
            ApiClient.getTouristAlbums(this.albumCallback);
        }
    }

    /**
     * Opens a series or edition. It rebuilds seriesSelection or yearMonths from AppContext and
     * loads the last month, through loadSeriesMonths for a series. It then resets the year label
     * to the last entry of yearList and rebuilds the trace list for the selected year. Offline it
     * shows NETWORK_ERROR but still rebuilds the labels from the lists.
     */
    private void loadSeries(String category) {
        this.currentCategory = category;
        highlightIcon(this.currentCategory);
        this.yearMonths.clear();
        this.traceItems.clear();
        this.seriesSelection.clear();
        if (this.currentCategory.equals("启蒙系列")) {
            List<String> allAges = AppContext.getInstance().getPendingTasks();
            for (String age : allAges) {
                if (AppConstants.ageLabelsFirstYear.contains(age)) {
                    this.seriesSelection.add(age);
                }
            }
            sortSeriesSelection();
        } else if (this.currentCategory.equals("进阶系列")) {
            List<String> allAges = AppContext.getInstance().getPendingTasks();
            for (String age : allAges) {
                if (AppConstants.ageLabelsSecondYear.contains(age)) {
                    this.seriesSelection.add(age);
                }
            }
            sortSeriesSelection();
        } else if (this.currentCategory.equals("挑战系列")) {
            List<String> allAges = AppContext.getInstance().getPendingTasks();
            for (String age : allAges) {
                if (AppConstants.ageLabelsThirdYear.contains(age)) {
                    this.seriesSelection.add(age);
                }
            }
            sortSeriesSelection();
        } else {
            // The edition must be a key of the tag map, since addAll rejects a null list.
            this.yearMonths.addAll((List<String>) AppContext.getInstance().getTagMap().get(this.currentCategory));
        }
        if (!DeviceUtil.isNetworkAvailable()) {
            this.mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
        } else if (this.currentCategory.contains("系列")) {
            this.showingSeries = true;
            loadSeriesMonths();
        } else {
            buildYearGroups();
            if (this.yearMonths.size() > 0) {
                this.selectedMonth = this.yearMonths.get(this.yearMonths.size() - 1);
                this.displayMedias.clear();
                this.loading = true;
                this.showingSeries = false;
                loadCurrentMonth();
            } else {
                this.mEmptyLayout.setErrorType(EmptyLayout.NODATA);
            }
        }
        this.yearText.setVisibility(View.VISIBLE);
        this.yearText.setText(this.yearLabel);
        this.yearText.setEnabled(true);
        this.downwardIcon.setEnabled(true);
        this.downwardIcon.setVisibility(View.VISIBLE);
        this.traceList.setVisibility(View.VISIBLE);
        this.serverView.setVisibility(View.VISIBLE);
        // yearList must be non-empty here. It holds school-year keys for an edition and four-digit
        // years for a series.
        this.yearLabel = this.yearList.get(this.yearList.size() - 1);
        this.yearText.setText(this.yearLabel);
        this.traceItems.clear();
        if (this.currentCategory.contains("系列")) {
            for (String range : this.seriesSelection) {
                List<String> entries = (List<String>) AppContext.getInstance().getTagMap().get(range);
                for (String entry : entries) {
                    // Only entries from the selected month's year are listed, as label plus month,
                    // the same format loadSeriesMonths uses.
                    if (entry.contains(this.selectedMonth.substring(0, 4))) {
                        this.traceItems.add(range + entry);
                    }
                }
            }
        } else {
            for (String month : this.yearMonths) {
                this.traceItems.add(month);
            }
        }
        // Reversed so the last entry comes first, then handed to the adapter with the category and
        // the selected month.
        Collections.reverse(this.traceItems);
        this.traceAdapter.updateData(category, this.traceItems, this.selectedMonth);
    }

    private void showYearPopup() {
        View popupContent = LayoutInflater.from(getActivity()).inflate(R.layout.pop_layout, null);
        setupYearList(popupContent);
        this.copyrightPopup = new PopupWindow(popupContent, DeviceUtil.dpToPx(230.0f), -2);
        setWindowAlpha(0.6f);
        this.copyrightPopup.setOutsideTouchable(true);
        this.copyrightPopup.setFocusable(true);
        ColorDrawable drawable = new ColorDrawable(0);
        this.copyrightPopup.setBackgroundDrawable(drawable);
        this.copyrightPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                ServerFragment.this.setWindowAlpha(1.0f);
            }
        });
        int x = (-this.yearText.getWidth()) / 2;
        View anchorView = this.rootView.findViewById(R.id.ll_year_list);
        this.copyrightPopup.showAsDropDown(anchorView, 0, 0);
    }

    /**
     * Replays the failed request recorded in mRetryType: 1 the month request, 2 the tourist
     * albums, 3 the current related album. Other codes do nothing.
     */
    @Override
    public void onRetry(int errorCode) {
        if (errorCode == 1) {
            String category = this.currentCategory;
            if (category.contains("系列")) {
                // A series name would make requestAlbumList return at once, so the age label last
                // requested is used, or else latestSeries.
                category = this.requestedCategory != null ? this.requestedCategory : this.latestSeries;
            }
            requestAlbumList(category, this.selectedMonth);
        } else if (errorCode == 2) {
            ApiClient.getTouristAlbums(this.albumCallback);
        } else if (errorCode == 3) {
            ApiClient.getAlbumsRound(this.currentAlbum, (c_2) this.relatedCallback);
        }
    }

    /**
     * Sets the trial icon to the checked or normal image for each known age-select label. Other
     * labels, or a missing age select, leave it unchanged.
     */
    private void setExperienceIcon(boolean checked) {
        if (AppContext.getInstance().getAgeSelect() != null) {
            String age = AppContext.getInstance().getAgeSelect().getAge();
            switch (age) {
                case "7-12月龄体验版":
                    if (checked) {
                        this.experienceIcon.setImageResource(R.drawable.btn_experience_checked1);
                        break;
                    } else {
                        this.experienceIcon.setImageResource(R.drawable.btn_experience_normal1);
                        break;
                    }
                case "13-24月龄体验版":
                    if (checked) {
                        this.experienceIcon.setImageResource(R.drawable.btn_experience_checked2);
                        break;
                    } else {
                        this.experienceIcon.setImageResource(R.drawable.btn_experience_normal2);
                        break;
                    }
                case "25-35月龄体验版":
                    if (checked) {
                        this.experienceIcon.setImageResource(R.drawable.btn_experience_checked3);
                        break;
                    } else {
                        this.experienceIcon.setImageResource(R.drawable.btn_experience_normal3);
                        break;
                    }
                case "2-3岁体验版":
                    if (checked) {
                        this.experienceIcon.setImageResource(R.drawable.btn_experience_checked4);
                        break;
                    } else {
                        this.experienceIcon.setImageResource(R.drawable.btn_experience_normal4);
                        break;
                    }
                case "3-4岁体验版":
                    if (checked) {
                        this.experienceIcon.setImageResource(R.drawable.btn_experience_checked5);
                        break;
                    } else {
                        this.experienceIcon.setImageResource(R.drawable.btn_experience_normal5);
                        break;
                    }
                case "4-5岁体验版":
                    if (checked) {
                        this.experienceIcon.setImageResource(R.drawable.btn_experience_checked6);
                        break;
                    } else {
                        this.experienceIcon.setImageResource(R.drawable.btn_experience_normal6);
                        break;
                    }
                case "5-6岁体验版":
                    if (checked) {
                        this.experienceIcon.setImageResource(R.drawable.btn_experience_checked7);
                        break;
                    } else {
                        this.experienceIcon.setImageResource(R.drawable.btn_experience_normal7);
                        break;
                    }
                case "6-7岁体验版":
                    if (checked) {
                        this.experienceIcon.setImageResource(R.drawable.btn_experience_checked8);
                        break;
                    } else {
                        this.experienceIcon.setImageResource(R.drawable.btn_experience_normal8);
                        break;
                    }
                case "7-8岁体验版":
                    if (checked) {
                        this.experienceIcon.setImageResource(R.drawable.btn_experience_checked9);
                        break;
                    } else {
                        this.experienceIcon.setImageResource(R.drawable.btn_experience_normal9);
                        break;
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Uses the same label table as setExperienceIcon, applied to the title's highlight image.
     */
    private void setExperienceTitleBackground() {
        if (AppContext.getInstance().getAgeSelect() != null) {
            String age = AppContext.getInstance().getAgeSelect().getAge();
            switch (age) {
                case "7-12月龄体验版":
                    this.titleIcon.setBackgroundResource(R.drawable.btn_experience_highlight1);
                    break;
                case "13-24月龄体验版":
                    this.titleIcon.setBackgroundResource(R.drawable.btn_experience_highlight2);
                    break;
                case "25-35月龄体验版":
                    this.titleIcon.setBackgroundResource(R.drawable.btn_experience_highlight3);
                    break;
                case "2-3岁体验版":
                    this.titleIcon.setBackgroundResource(R.drawable.btn_experience_highlight4);
                    break;
                case "3-4岁体验版":
                    this.titleIcon.setBackgroundResource(R.drawable.btn_experience_highlight5);
                    break;
                case "4-5岁体验版":
                    this.titleIcon.setBackgroundResource(R.drawable.btn_experience_highlight6);
                    break;
                case "5-6岁体验版":
                    this.titleIcon.setBackgroundResource(R.drawable.btn_experience_highlight7);
                    break;
                case "6-7岁体验版":
                    this.titleIcon.setBackgroundResource(R.drawable.btn_experience_highlight8);
                    break;
                case "7-8岁体验版":
                    this.titleIcon.setBackgroundResource(R.drawable.btn_experience_highlight9);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Uses the same label table, applied to the round button in related mode.
     */
    private void setExperienceButtonBackground() {
        if (AppContext.getInstance().getAgeSelect() != null) {
            String age = AppContext.getInstance().getAgeSelect().getAge();
            switch (age) {
                case "7-12月龄体验版":
                    this.roundIcon.setBackgroundResource(R.drawable.btn_experience_highlight1);
                    break;
                case "13-24月龄体验版":
                    this.roundIcon.setBackgroundResource(R.drawable.btn_experience_highlight2);
                    break;
                case "25-35月龄体验版":
                    this.roundIcon.setBackgroundResource(R.drawable.btn_experience_highlight3);
                    break;
                case "2-3岁体验版":
                    this.roundIcon.setBackgroundResource(R.drawable.btn_experience_highlight4);
                    break;
                case "3-4岁体验版":
                    this.roundIcon.setBackgroundResource(R.drawable.btn_experience_highlight5);
                    break;
                case "4-5岁体验版":
                    this.roundIcon.setBackgroundResource(R.drawable.btn_experience_highlight6);
                    break;
                case "5-6岁体验版":
                    this.roundIcon.setBackgroundResource(R.drawable.btn_experience_highlight7);
                    break;
                case "6-7岁体验版":
                    this.roundIcon.setBackgroundResource(R.drawable.btn_experience_highlight8);
                    break;
                case "7-8岁体验版":
                    this.roundIcon.setBackgroundResource(R.drawable.btn_experience_highlight9);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Removes pending retries posted by experienceCallback, so none of them runs after
        // destruction.
        this.handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Makes traceKey the selected month and reloads currentCategory for it. The shown cards are
     * cleared first, so the response counts as a first load.
     */
    @Override
    public void onTraceRemoved(String traceKey) {
        this.selectedMonth = traceKey;
        this.traceAdapter.setCurrentDate(this.selectedMonth);
        this.displayMedias.clear();
        loadCurrentMonth();
    }

    /**
     * Trims the list in place. Empty entries are removed, and so is any entry whose last six
     * characters, or whole text when it has six or fewer, sort before "201709". For example,
     * "abc201708" is dropped and "201710" is kept.
     */
    private void removeOutdatedMonths(List<String> months) {
        if (months == null || months.size() == 0) {
            return;
        }
        for (int i = months.size() - 1; i >= 0; i--) {
            String month = months.get(i);

            if (!TextUtils.isEmpty(month)) {
                String key = months.get(i);
                if (month.length() > 6) {
                    key = month.substring(month.length() - 6);
                }
                if (key.compareTo("201709") < 0) {
                    months.remove(i);
                }
            } else {
                months.remove(i);
            }
        }
    }

    /**
     * Splits a trace key into its prefix and its last six characters; "L201803" gives tag "L" and
     * month "201803". It then clears the cards and requests that tag and month, which for a series
     * sends the age label rather than the series name.
     */
    @Override
    public void onTraceSelected(String traceKey) {
        String tag = traceKey.substring(0, traceKey.length() - 6);
        String selectedMonth = traceKey.substring(traceKey.length() - 6, traceKey.length());
        this.selectedMonth = selectedMonth;
        this.traceAdapter.setCurrentDate(this.selectedMonth);
        this.displayMedias.clear();
        requestAlbumList(tag, this.selectedMonth);
    }

    /**
     * Rebuilds traceItems for the picked year and resets the adapter's key and date to
     * currentCategory and "000000". A school-year key adds that group's months. A series adds
     * label-plus-month entries that contain the year. Other categories add the two-digit month of
     * each month containing the label, e.g. "201803" gives "03".
     */
    @Override
    public void onYearSelected(String yearSelection) {
        this.copyrightPopup.dismiss();
        this.traceItems.clear();
        this.yearText.setText(yearSelection);
        this.yearLabel = yearSelection;
        if (yearSelection.contains("-")) {
            this.traceItems.addAll(this.yearGroups.get(this.yearLabel));
        }
        if (this.currentCategory.contains("系列")) {
            for (String range : this.seriesSelection) {
                List<String> entries = (List<String>) AppContext.getInstance().getTagMap().get(range);
                for (String entry : entries) {
                    if (entry.contains(yearSelection)) {
                        String traceMonth = range + entry;
                        this.traceItems.add(traceMonth);
                    }
                }
            }
        } else {
            for (String month : this.yearMonths) {
                if (month.contains(this.yearLabel)) {
                    String traceMonth = month.substring(4, 6);
                    this.traceItems.add(traceMonth);
                }
            }
        }
        Collections.reverse(this.traceItems);
        this.traceAdapter.updateKeyAndDate(this.currentCategory, "000000");
    }

    /**
     * Loads the picked related album through relatedCallback, or shows NETWORK_ERROR when offline,
     * then dismisses the related popup, which must exist.
     */
    @Override
    public void onItemSelected(String albumId) {
        this.currentAlbum = albumId;
        this.displayMedias.clear();
        this.loading = true;
        this.showingSeries = false;
        this.requesting = true;
        if (!DeviceUtil.isNetworkAvailable()) {
            this.mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
        } else {
            ApiClient.getAlbumsRound(this.currentAlbum, (c_2) this.relatedCallback);
        }
        this.relatedPopup.dismiss();
    }

    /**
     * Shows the full-screen guide until the user taps its image once. That tap stores
     * "server_guide" as true, restores the window alpha and reveals the new-content tip. The popup
     * is neither focusable nor touchable from outside, so only the image closes it.
     */
    private void showGuideIfNeeded() {
        if (!SharedPrefsUtil.getBoolean2(getContext(), "server_guide", false)) {
            View guideView = LayoutInflater.from(getContext()).inflate(R.layout.pop_guide_server, null);
            ImageView guideImage = (ImageView) guideView.findViewById(R.id.iv_server_guide_one);
            // -1 is MATCH_PARENT for both width and height.
            this.guidePopup = new PopupWindow(guideView, -1, -1);
            this.guidePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.guidePopup.setOutsideTouchable(false);
            this.guidePopup.setFocusable(false);
            this.guidePopup.showAsDropDown(this.blockButton);
            setWindowAlpha(0.6f);
            guideImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SharedPrefsUtil.putValue(ServerFragment.this.getContext(), "server_guide", true);
                    ServerFragment.this.setWindowAlpha(1.0f);
                    ServerFragment.this.guidePopup.dismiss();
                    ServerFragment.this.newTipLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Changes the alpha of the activity's whole window; flag 2 is FLAG_DIM_BEHIND. Each popup here
     * sets 0.6 when shown and 1.0 when dismissed.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams attributes = getActivity().getWindow().getAttributes();
        attributes.alpha = alpha;
        getActivity().getWindow().addFlags(2);
        getActivity().getWindow().setAttributes(attributes);
    }

    /**
     * Shows a progress dialog that cannot be cancelled and starts HomeDataLoader. The dialog is
     * kept in syncDialog so syncListener can close it.
     */
    private void startSync() {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("数据同步中，预计1-2分钟\n在此期间请您不要重启应用");
        progressDialog.setCancelable(false);
        progressDialog.show();
        this.syncDialog = progressDialog;

        HomeDataLoader homeDataLoader = new HomeDataLoader(syncListener);
        homeDataLoader.start();
    }

    /**
     * On completion, sets MainActivity.secondaryFlag, closes the dialog, clears the current block
     * and album, then rebuilds the page with onRefresh followed by refreshCurrentPage. On error,
     * it closes the dialog and reports the URL and message to StatisticsReporter without
     * refreshing.
     */
    HomeDataLoader.LoadCallback syncListener = new HomeDataLoader.LoadCallback() {
        @Override
        public void onFinish() {
            MainActivity.secondaryFlag = true;
            if (ServerFragment.this.syncDialog != null) {

                ServerFragment.this.syncDialog.dismiss();
            }
            ServerFragment.this.currentCategory = "";
            ServerFragment.this.currentAlbum = "";
            ServerFragment.this.onRefresh();

            ServerFragment.this.refreshCurrentPage();
        }

        @Override
        public void onError(int loadType, String url, String message) {
            if (ServerFragment.this.syncDialog != null) {

                ServerFragment.this.syncDialog.dismiss();
            }
            StatisticsReporter.getInstance().reportError(String.format("%s %s", url, message), "履历更新异常");
        }
    };
}

/*
 * Runs the tablet home page: tabs and the pager come from a label request, or from a fixed title
 * set when offline or when that request fails, behind a sync dialog whose timed dismissal may
 * request a one-time message popup. For members, a purchase-history response starts a chain in
 * which each callback triggers the next through mainHandler or a 1000 ms handler delay:
 * collections, then ads, then recommendations that fall from age-based to package-based to
 * tourist. State is shared through the AppContext instance and fields such as homeAds and the
 * loaded flags, which refreshData resets for each pass. Guests, including after a logout
 * broadcast, take a shorter path through tourist ads.
 */
package com.qh.tesla.pad.qh_tesla_pad.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import b.a.a.a.e_2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.player.bean.ErrorCode;
import com.bumptech.glide.Glide;
import com.c.a.a.x;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.api.HomeDataLoader;
import com.qh.tesla.pad.qh_tesla_pad.api.MessageApi;
import com.qh.tesla.pad.qh_tesla_pad.api.MessageCallback;
import com.qh.tesla.pad.qh_tesla_pad.api.StatisticsReporter;
import com.qh.tesla.pad.qh_tesla_pad.adapter.MeFragmentPagerAdapter;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.Ad;
import com.qh.tesla.pad.qh_tesla_pad.bean.AgeSelectBean;
import com.qh.tesla.pad.qh_tesla_pad.bean.AiyunPlay;
import com.qh.tesla.pad.qh_tesla_pad.bean.AlbumPublish;
import com.qh.tesla.pad.qh_tesla_pad.bean.AlbumXMedias;
import com.qh.tesla.pad.qh_tesla_pad.bean.CollectionMedia;
import com.qh.tesla.pad.qh_tesla_pad.bean.HistoryVersion;
import com.qh.tesla.pad.qh_tesla_pad.bean.HomeAd;
import com.qh.tesla.pad.qh_tesla_pad.bean.HomeTabBean;
import com.qh.tesla.pad.qh_tesla_pad.bean.Media;
import com.qh.tesla.pad.qh_tesla_pad.bean.MediaPub;
import com.qh.tesla.pad.qh_tesla_pad.bean.MessageBean;
import com.qh.tesla.pad.qh_tesla_pad.bean.Notice;
import com.qh.tesla.pad.qh_tesla_pad.bean.NoticePublish;
import com.qh.tesla.pad.qh_tesla_pad.bean.RecPublish;
import com.qh.tesla.pad.qh_tesla_pad.bean.Recommend;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.d.CacheStore;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadTask;
import com.qh.tesla.pad.qh_tesla_pad.ui.MainActivity;
import com.qh.tesla.pad.qh_tesla_pad.ui.MessageActivity;
import com.qh.tesla.pad.qh_tesla_pad.ui.MessageVideoActivity;
import com.qh.tesla.pad.qh_tesla_pad.util.LoginChecker;
import com.qh.tesla.pad.qh_tesla_pad.util.SharedPrefsUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.DateUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.ToastUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.StageLabels;
import com.qh.tesla.pad.qh_tesla_pad.util.BehaviorReporter;
import com.qh.tesla.pad.qh_tesla_pad.util.AppConstants;
import com.qh.tesla.pad.qh_tesla_pad.util.DateUtil2;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.RecordUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.LogUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.PageTracker;
import com.qh.tesla.pad.qh_tesla_pad.widget.HomeNoticeDialog;
import com.qh.tesla.pad.qh_tesla_pad.widget.RoundTransform;
import com.qh.tesla.pad.qh_tesla_pad.widget.ScaleTransitionPagerTitleView;
import com.qh.tesla.pad.qh_tesla_pad.widget.WelcomeDialog;

import de.greenrobot.dao.query.Query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import qhtesla.th.greeandao.HistoryVersionRecord;
import qhtesla.th.greeandao.TbVersionDao;

/**
 * Each failing request passes handleRequestError, from BaseFragment, a category number. onRetry
 * below switches on the same numbers (1, 4 to 9, 11 and 14) to reissue the matching request with
 * the fragment's fields as they are at that moment.
 */
public class HomeFragment extends BaseFragment {
    /**
     * Static, so the value written by playAuthCallback is shared by every HomeFragment instance
     * and outlives this one.
     */
    private static String playAuth = "";
    private HomeListener listener;

    public void setHomeListener(HomeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaces whatever setHomeListener stored. The hosting context must implement
        // HomeListener, or this cast throws ClassCastException when the fragment attaches.
        listener = (HomeListener) context;
    }
    public interface HomeListener {
    }
    private ProgressDialog historyProgressDialog = null;
    /**
     * Set by initPopupSize and read by showMessagePopup when it sizes the PopupWindow, so
     * initPopupSize has to run first; until then both are 0.
     */
    private int popupWidth;
    private int popupHeight;
    private PopupWindow messagePopup;
    private String albumId;
    /**
     * Becomes true when recommendRefreshCallback gets a tourist response. Message 17476 skips the
     * tourist request while it is true, refreshData resets it, and noticeCallback's failure path
     * uses it to choose retry category 11 over 9.
     */
    private boolean hasLoadedRecommend = false;
    private boolean isFirstResume = true;
    private boolean isGuest;
    /**
     * Set by refreshData. homeAdCallback starts the recommendation chain (message 8738) only while
     * it is set, and each recommendation response clears it.
     */
    private boolean needRefresh;
    /**
     * Set by recommendLoadCallback even when the body does not parse, so case 13107 requests
     * package recommendations at most once per refreshData pass.
     */
    private boolean recommendLoaded = false;
    private List<Recommend> recommendList = new ArrayList<>();
    /**
     * Unlike recommendList, it is not cleared per response: package and age recommendations pile
     * up here until refreshData clears it, and tourist recommendations are never added.
     */
    private List<Recommend> purchasedRecommends = new ArrayList<>();
    private int collectMediaId;
    private MediaPub mediaPub;
    /**
     * Filled by updateCurrentVersion with the pending versions whose last tag entry is the newest.
     * Its first element becomes the encrypt key and, in loadNotice, currentVersion.
     */
    private List<String> selectedVersions = new ArrayList<>();
    private List<String> versionList = new ArrayList<>();
    private List<String> monthVersionList = new ArrayList<>();
    /**
     * Carries the 1000 ms request delays, the experience-package retries and the guide popup's 200
     * ms delay; onDestroy empties its queue.
     */
    private Handler handler = new Handler();
    /**
     * Guests cache ads under this key and members under adCacheKey, so each mode reads back its
     * own cached ads.
     */
    private String tadCacheKey() { return new StringBuilder("tad").toString(); }
    private boolean hasAd = false;
    private String currentVersion; //记录当前登陆用户对应的最高版本号
    private List<HomeAd> homeAds = new ArrayList<>();
    private List<Ad> adList = new ArrayList<>();
    private String latestMonthVersion;
    private HistoryVersion historyVersion; //记录用户所有的购买历史
    private TbVersionDao tbVersionDao;
    private boolean welcomeShown = false;
    private boolean isRefreshing = false;
    private List<Notice> noticeList = new ArrayList<>();
    private List<AgeSelectBean> ageSelectList = new ArrayList<>();
    private com.qh.tesla.pad.qh_tesla_pad.d.DownloadManager networkMonitor;
    /**
     * Keeps case 8738 from requesting age recommendations twice in one pass; loadHomeData and
     * ageSelectFallbackCallback reset it before collections load.
     */
    private boolean ageSelectRequested = false;
    private ProgressDialog syncDialog;

    /**
     * Of all the download events only onCompletion acts, marking the finished task's media as
     * downloaded through GreenDaoManager. registerPlayerListener adds this listener in onResume
     * and onDestroy removes it.
     */
    private com.qh.tesla.pad.qh_tesla_pad.d.DownloadListener playerListener = new com.qh.tesla.pad.qh_tesla_pad.d.DownloadListener() {
        @Override
        public void onPrepared(List<DownloadTask> tasks) {

        }

        @Override
        public void onAdd(DownloadTask task) {

        }

        @Override
        public void onDelete(DownloadTask task) {

        }

        @Override
        public void onProgress(DownloadTask task, int progress) {
        }

        @Override
        public void onFileProgress(DownloadTask task) {

        }

        @Override
        public void onStart(DownloadTask task) {
        }

        @Override
        public void onStop(DownloadTask task) {

        }

        @Override
        public void onCompletion(DownloadTask task) {
            GreenDaoManager.getInstance().markMediaDownloaded(task);
        }

        @Override
        public void onWait(DownloadTask task) {
        }

        @Override
        public void onError(DownloadTask task, ErrorCode errorCode, String errorMsg, String requestId) {
        }
    };

    private boolean hasVersionNotice;
    /**
     * Package-recommendation step of the mainHandler chain. Recommendations for the first selected
     * id are tagged with AppConstants.peripheralEditionName, kept in both lists and persisted; a
     * failure reports category 3.
     */
    private x recommendLoadCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            recommendList.clear();
            recommendLoaded = true;
            RecPublish recPublish = JsonUtil.parseObject(responseString, RecPublish.class);
            if (recPublish != null) {
                if (needRefresh) {
                    needRefresh = false;
                }
                recommendList.clear();
                for (Recommend recommend : recPublish.getRecommends()) {
                    recommend.setVersion(AppConstants.peripheralEditionName);
                    recommendList.add(recommend);
                    purchasedRecommends.add(recommend);
                    GreenDaoManager.getInstance().saveRecommend(recommend);
                }
            }
            // Sent even when the body does not parse, so the chain moves on to case 17476, which
            // requests tourist recommendations unless they have already loaded.
            mainHandler.sendEmptyMessage(17476);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            handleRequestError(statusCode, responseString, 3);
        }
    };
    /**
     * Tourist-recommendation end of the chain. Each item is tagged with the "游客" version label,
     * which removeNonGuestRecommends keeps for guests, and is persisted. These items are not added
     * to purchasedRecommends, and no further message is sent.
     */
    private x recommendRefreshCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            recommendList.clear();
            hasLoadedRecommend = true;
            RecPublish recPublish = JsonUtil.parseObject(responseString, RecPublish.class);
            if (recPublish != null) {
                SharedPrefsUtil.putValue(getContext(), "游客", (Object) recPublish.getRecommends().get(0).getYearsMonth());
                if (needRefresh) {
                    needRefresh = false;
                }
                recommendList.clear();
                for (Recommend recommend : recPublish.getRecommends()) {
                    recommend.setVersion("游客");
                    recommendList.add(recommend);
                    GreenDaoManager.getInstance().saveRecommend(recommend);
                }
            }

        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            handleRequestError(statusCode, responseString, 6);
        }
    };
    /**
     * Registered in onCreate and unregistered in onDestroy. A logout switches to guest mode and
     * requests tourist ads, whose callback reloads tourist recommendations after 1000 ms.
     */
    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.LOGOUT")) {
                isGuest = true;
                ApiClient.getTouristAds(guestHomeAdCallback);
            }
        }
    };
    /**
     * onRetry category 8 reissues this request with albumId. The parsed auth string replaces the
     * static playAuth.
     */
    private x playAuthCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            AiyunPlay aiyunPlay = JsonUtil.parseObject(responseString, AiyunPlay.class);
            playAuth = aiyunPlay.getPlayAuth().getPlayAuth();
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            handleRequestError(statusCode, responseString, 8);
        }
    };
    private x collectCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            // collectMediaId and mediaPub are read when the response arrives, so the id stored in
            // AppContext and the database, and the reported media, are whatever those fields hold
            // at that moment.
            ToastUtil.showToast(getActivity(), "收藏成功");
            AppContext.getInstance().getCollectedMedPubIds().add(collectMediaId);
            GreenDaoManager.getInstance().markCollected(collectMediaId);
            //行为统计的
            StatisticsReporter.getInstance().reportCollectionCount(mediaPub);
            BehaviorReporter.reportCollect(mediaPub);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            ToastUtil.showToast(getActivity(), "收藏失败");
            handleRequestError(statusCode, responseString, 4);
        }
    };
    private x cancelCollectCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            ToastUtil.showToast(getActivity(), "取消收藏成功");
            List<Integer> collectedIds = AppContext.getInstance().getCollectedMedPubIds();
            for (int i = 0; i < collectedIds.size(); i++) {
                // Removes only the first matching id and then stops; each Integer is unboxed to
                // compare with the int field.
                if (collectedIds.get(i) == collectMediaId) {
                    collectedIds.remove(i);
                    break;
                }
            }
            GreenDaoManager.getInstance().unmarkCollected(collectMediaId);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            ToastUtil.showToast(getActivity(), "取消收藏失败");
            handleRequestError(statusCode, responseString, 5);
        }
    };
    /**
     * Acknowledges an upload from the "statistics" preference queue by trimming that queue on
     * success; the failure path leaves the stored records as they are.
     */
    private x statisticsUploadCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {

            List<?> statisticsRecords = JsonUtil.parseList(SharedPrefsUtil.getString2(getActivity(), "statistics", "[]"));
            if (statisticsRecords.size() != 0) {
                // With 25 stored records, subList(10, 25) keeps 15. Exactly 10 records give an
                // empty subList, fewer than 10 reset the queue to "[]", and an empty queue is left
                // alone.
                if (statisticsRecords.size() < 10) {
                    SharedPrefsUtil.putValue(getActivity(), "statistics", (Object) "[]");

                } else {
                    String json = JsonUtil.toJson(statisticsRecords.subList(10, statisticsRecords.size()));
                    SharedPrefsUtil.putValue(getActivity(), "statistics", (Object) json);

                }
            }
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            if (statusCode == 401 || statusCode == 429) {
                String statistics = SharedPrefsUtil.getString2(getActivity(), "statistics", "[]");
            }
        }
    };
    private boolean isResumed = false;
    /**
     * Notice step for members. A non-empty notice list adds its first notice to noticeList, which
     * is never cleared here, so notices from earlier responses still count. If noticeList holds
     * anything, the dialog shows at most once per AppContext notice flag and "already_show" is
     * stored. Otherwise the message API is asked for notice messages, and noticeApiCallback shows
     * either a message notice or the welcome dialog.
     */
    private x noticeCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            NoticePublish noticePublish = JsonUtil.parseObject(responseString, NoticePublish.class);
            Notice notice;
            if (noticePublish != null && !noticePublish.getNotices().isEmpty()) {
                hasVersionNotice = true;
                notice = noticePublish.getNotices().get(0);
                noticeList.add(notice);
            }
            if (noticeList != null && noticeList.size() > 0) {
                if (!AppContext.getInstance().isNoticeShown()) {
                    AppContext.getInstance().setNoticeShown(true);
                    initPopupSize(getActivity());
                    showNoticeOrWelcome(noticeList, null);
                }
                SharedPrefsUtil.putValue(getContext(), "already_show", true);
            } else {
                MessageApi.getNoticeMessages(noticeApiCallback);
            }
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            // The retry category follows hasLoadedRecommend: 11 makes onRetry ask for tourist
            // notices, and 9 asks again for notices of currentVersion.
            if (hasLoadedRecommend) {
                handleRequestError(statusCode, responseString, 11);
            } else {
                handleRequestError(statusCode, responseString, 9);
            }
        }
    };
    /**
     * Trims the queue like statisticsUploadCallback on success. On failure, 401 and 429 leave the
     * queue in place, and any other status discards every stored record by writing "[]".
     */
    private x statisticsRetryCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            List<?> statisticsRecords = JsonUtil.parseList(SharedPrefsUtil.getString2(getActivity(), "statistics", "[]"));
            if (statisticsRecords.size() != 0) {
                if (statisticsRecords.size() < 10) {
                    SharedPrefsUtil.putValue(getActivity(), "statistics", (Object) "[]");
                } else {
                    String json = JsonUtil.toJson(statisticsRecords.subList(10, statisticsRecords.size()));
                    SharedPrefsUtil.putValue(getActivity(), "statistics", (Object) json);

                }
            }
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            if (statusCode == 401 || statusCode == 429) {
                String statistics = SharedPrefsUtil.getString2(getActivity(), "statistics", "[]");
            } else {
                SharedPrefsUtil.putValue(getActivity(), "statistics", (Object) "[]");
            }

        }
    };
    /**
     * Both paths only log the response under the "statistics_new" tag; albumUploadCallback posts
     * its batches with this callback.
     */
    private x buyHistoryLogCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            LogUtil.info("statistics_new", "用户的订购履历采集onSuccess" + responseString);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            LogUtil.info("statistics_new", "用户的订购履历采集onFailure" + responseString);
        }
    };
    /**
     * Response to getMultiVersionAlbums for one batch from uploadPurchaseRecords. Album-to-media
     * links are saved first because the upload relies on them. Then one statistics JSONObject is
     * built per album, the album publish is stored with its raw body, each album's medias are
     * stored, and only then are the objects posted.
     */
    private x albumUploadCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {

            // The current time is formatted and parsed back through DateUtil2, and every object
            // built from this response carries that same value.
            Long curTimeStamp = DateUtil2.parseDayStart(DateUtil2.formatDayStart(System.currentTimeMillis()));
            List<JSONObject> objects = new ArrayList<>();
            AlbumPublish albumPublish = JsonUtil.parseObject(responseString, AlbumPublish.class);
            if (albumPublish != null) {
                // The "albumXMedias" array is read from the raw JSON a second time, separately
                // from the AlbumPublish parse above.
                String albumXData = JsonUtil.parseJsonObject(responseString).get("albumXMedias").toString();
                List<AlbumXMedias> albumXMedias = JsonUtil.parseArray(albumXData, AlbumXMedias.class);
                //先保存专辑数据和媒资数据的对应关系，上传的是时候需要对应关系
                for (AlbumXMedias albumXMediaObj : albumXMedias) {
                    GreenDaoManager.getInstance().syncAlbumMedias(albumXMediaObj, albumPublish.getCbsNumber());
                }
                //然后拼接对应关系，专辑和媒资的关系
                for (AlbumXMedias album : albumXMedias) {
                    List<Media> medias = album.getMedias();
                    if (medias.size() > 0) {
                        for (int i = 0; i < medias.size(); i++) {
                            medias.get(i).setCopyright(album.getCopyright());
                        }
                    }
                    JSONObject httpArgs = new JSONObject();
                    try {
                        httpArgs.put("systemVersion", "3");
                        httpArgs.put("appVersion", AppContext.getInstance().getVersionName());
                        httpArgs.put("op", "open-rest");
                        httpArgs.put("module", "qh-tesla-app");
                        httpArgs.put("time", curTimeStamp);
                        httpArgs.put("userid", AppContext.getInstance().getUserId());
                        httpArgs.put("personVersion", albumPublish.getCbsNumber());
                        httpArgs.put("personVersionType", StageLabels.getStageDisplayName(albumPublish.getCbsNumber()) == "" ?
                                "非会员" : StageLabels.getStageDisplayName(albumPublish.getCbsNumber()));
                        httpArgs.put("monthNumber", album.getYearsMonth());
                        httpArgs.put("album", album.getName());
                        httpArgs.put("albumId", String.valueOf(album.getId()));
                        httpArgs.put("devm", DeviceUtil.getDeviceModel());
                        httpArgs.put("devs", "Android " + DeviceUtil.getOsVersion());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    objects.add(httpArgs);
                }
                GreenDaoManager.getInstance().saveAlbumPublish(albumPublish, responseString);
                //然后保存媒资数据
                for (AlbumXMedias album : albumXMedias) {
                    GreenDaoManager.getInstance().saveMedias(album.getMedias(), albumPublish.getCbsNumber(), album.getYearsMonth());
                }
            }

            //分批上传数据，每10条上传一次

            int dataSize = 0;
            // The batch count is a ceiling division by 10. 23 objects give 23 / 10 + 1 = 3
            // batches, [0,10), [10,20) and [20,23); 20 objects give exactly 2; no objects give 0,
            // so nothing is posted when the body does not parse.
            if (objects.size() % 10 > 0) {
                dataSize = objects.size() / 10 + 1;
            } else {
                dataSize = objects.size() / 10;
            }
            for (int i = 0; i < dataSize; i++) {
                // The last batch runs to objects.size(), so a partial final group is still sent;
                // every other batch takes exactly ten.
                if (i == dataSize - 1) {
                    String patchData = JsonUtil.toJson(objects.subList(i * 10, objects.size()));
                    ApiClient.postStatistics(buyHistoryLogCallback, patchData);
                } else {
                    String patchData = JsonUtil.toJson(objects.subList(i * 10, (i * 10 + 10)));
                    ApiClient.postStatistics(buyHistoryLogCallback, patchData);
                }
            }
        }

        // Failures are ignored: nothing is stored and no batch is posted for this request.
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {

        }
    };


    public String adCacheKey() {
        return new StringBuilder("ad").toString();
    }

    /**
     * Age step of the chain, reached from case 8738. Recommendations are tagged with the
     * response's cbsNumber and persisted, then message 13107 moves on to package recommendations.
     */
    private x ageRecommendCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            recommendList.clear();
            RecPublish recPublish = JsonUtil.parseObject(responseString, RecPublish.class);
            if (recPublish != null) {
                if (needRefresh) {
                    needRefresh = false;
                }
                recommendList.clear();
                for (Recommend recommend : recPublish.getRecommends()) {
                    recommend.setVersion(recPublish.getCbsNumber());
                    recommendList.add(recommend);
                    purchasedRecommends.add(recommend);
                    GreenDaoManager.getInstance().saveRecommend(recommend);
                }
            }
            mainHandler.sendEmptyMessage(13107);
        }

        // On failure nothing is sent to mainHandler, so the package and tourist steps do not run
        // in this pass.
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {

        }
    };

    /**
     * Second ad step for members. The peripheral-edition HomeAd is appended to whatever homeAds
     * already holds, normally the current version's ad from homeAdRefreshCallback, but only when
     * there are selected ids. adList is then rebuilt and all ads are cached under adCacheKey.
     */
    private x homeAdCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            HomeAd homeAd = JsonUtil.parseObject(responseString, HomeAd.class);
            if (homeAd != null) {
                if (AppContext.getInstance().getSelectedIds().size() > 0) {
                    homeAds.add(homeAd);
                }
            }
            buildAdList();
            saveCache(JsonUtil.toJson(homeAds), adCacheKey());
            // Only a pass begun by refreshData continues into the recommendation chain, and the
            // stored recommendations are cleared first.
            if (needRefresh) {
                GreenDaoManager.getInstance().clearRecommends();
                mainHandler.sendEmptyMessage(8738);
            }
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            handleRequestError(statusCode, responseString, 14);
        }
    };

    /**
     * Tourist-ad response. A parsed HomeAd replaces all ads; otherwise the old lists stay. Guests
     * cache under tadCacheKey and load tourist recommendations after 1000 ms. A logged-in user
     * without pending tasks, whom refreshData sends here, goes on to the peripheral-edition ads
     * and so to homeAdCallback.
     */
    private x guestHomeAdCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            homeAd = JsonUtil.parseObject(responseString, HomeAd.class);
            if (homeAd != null) {
                homeAds.clear();
                adList.clear();
                homeAds.add(homeAd);
            }
            homeAdLoaded = false;
            if (isGuest) {
                buildAdList();
                saveCache(JsonUtil.toJson(homeAds), tadCacheKey());
                GreenDaoManager.getInstance().clearRecommends();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ApiClient.getTouristRecommends(recommendRefreshCallback);
                    }
                }, 1000);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ApiClient.getHomeAds(AppConstants.peripheralEditionName, homeAdCallback);
                    }
                }, 1000);
            }
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            handleRequestError(statusCode, responseString, 7);
        }
    };
    private boolean homeAdLoaded;
    /**
     * First ad step for members with pending tasks. The current version's HomeAd replaces all ads,
     * and 1000 ms later the peripheral-edition ads are requested so that homeAdCallback can append
     * them.
     */
    private x homeAdRefreshCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            homeAd = JsonUtil.parseObject(responseString, HomeAd.class);
            if (homeAd != null) {
                homeAds.clear();
                adList.clear();
                homeAds.add(homeAd);
            }
            homeAdLoaded = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ApiClient.getHomeAds(AppConstants.peripheralEditionName, homeAdCallback);
                }
            }, 1000);

        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            handleRequestError(statusCode, responseString, 1);
        }
    };
    /**
     * Its failure path retries the experience-package request every 1000 ms with no limit, and
     * onDestroy's handler cleanup cancels a pending retry. On success it replaces ageSelectList.
     */
    private x ageSelectCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ApiClient.getExperiencePackage(ageSelectCallback);
                }
            }, 1000);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            if (responseString != null) {
                ageSelectList = JsonUtil.parseArray(responseString, AgeSelectBean.class);
                if (ageSelectList.size() > 0) {
                    SharedPrefsUtil.getBoolean2(getContext(), "already_show", false);
                }
            }
        }
    };
    private x collectionCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            final List<CollectionMedia> collectionMedias = JsonUtil.parseArray(responseString, CollectionMedia.class);
            // The list is rebuilt from the response, as the start and the login build it.
            AppContext.getInstance().getCollectedMedPubIds().clear();
            for (CollectionMedia collectionMedia : collectionMedias) {
                AppContext.getInstance().getCollectedMedPubIds().add(collectionMedia.getMedPubId());
                // Collected ids are taken from getMedPubId, while the database is marked with
                // getId, so the two stores key on different fields of CollectionMedia.
                GreenDaoManager.getInstance().markCollected(collectionMedia.getId());
            }
            if (collectionMedias.size() == 0) {
                AppContext.getInstance().getCollectedMedPubIds().clear();
            }
            // Both outcomes call refreshData, so a failed collections request does not stall the
            // ad and recommendation pass.
            refreshData();
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            refreshData();
        }
    };

    /**
     * Used by loadHomeData when the user has neither pending tasks nor an age selection. The first
     * package of a non-empty list becomes the age selection, which case 8738 later uses, and the
     * load continues with collections. A null body or an empty list ends the pass here, and a
     * failure falls back to ageSelectCallback's retry loop.
     */
    private x ageSelectFallbackCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            if (responseString != null) {
                ageSelectList = JsonUtil.parseArray(responseString, AgeSelectBean.class);
                if (ageSelectList.size() > 0) {
                    AppContext.getInstance().setAgeSelect(ageSelectList.get(0));
                    ageSelectRequested = false;
                    loadCollections();
                }
            }
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ApiClient.getExperiencePackage(ageSelectCallback);
                }
            }, 1000);
        }
    };

    /**
     * Sequences the home load on the main looper; 4369, sent by buyHistoryCallback, runs
     * loadHomeData. The recommendation codes fall through: 8738 asks for age recommendations once
     * until reset, otherwise it drops to 13107, which asks for the first selected id's
     * recommendations unless they are loaded, otherwise it drops to 17476 for tourist
     * recommendations unless those are loaded. Each callback sends the next code: 8738,
     * ageRecommendCallback, 13107, recommendLoadCallback, 17476. A user with no age selection and
     * no selected ids goes from 8738 straight to the tourist request.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 4369:
                    loadHomeData();
                    break;
                case 8738:
                    if (AppContext.getInstance().getAgeSelect() != null && !ageSelectRequested) {
                        ApiClient.getRecommendsRound(AppContext.getInstance().getAgeSelect().getAge(), (com.c.a.a.c_2) ageRecommendCallback);
                        ageSelectRequested = true;
                        break;
                    }
                    // 继续按已购包请求推荐
                case 13107:
                    if (AppContext.getInstance().getSelectedIds().size() > 0 && !recommendLoaded) {
                        ApiClient.getRecommendsRound(AppContext.getInstance().getSelectedIds().get(0), (com.c.a.a.c_2) recommendLoadCallback);
                        break;
                    }
                    // 继续请求游客推荐
                case 17476:
                    if (!hasLoadedRecommend) {
                        GreenDaoManager.getInstance().clearRecommends();
                        ApiClient.getTouristRecommends(recommendRefreshCallback);
                    }
                    break;
            }
        }
    };

    private x buyHistoryCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            // Pending tasks are cleared before any check and rebuilt from the history keys below,
            // so an empty or ignored response leaves them empty.
            AppContext.getInstance().getPendingTasks().clear();

            try {
                if (getActivity() == null || TextUtils.isEmpty(responseString))
                    return;
                // The raw body is kept per user id so that uploadPurchaseRecords can rebuild the
                // group map from it when AppContext's map is empty.
                SharedPrefsUtil.putValue(getActivity(),
                        "buy_history" + AppContext.getInstance().getUserId(), (Object) responseString);
                Map<String, List<String>> map = new HashMap<>();
                Map<String, List<String>> cacheMap = new HashMap<>();
                AppContext.getInstance().setHistoryLoaded(true);
                HistoryVersion historyVersion = JsonUtil.parseObject(responseString, HistoryVersion.class);
                if (historyVersion != null) {
                    if (historyVersion.getHistoryVersions() != null) {
                        // Each version's list is de-duplicated, keeping first occurrences, and its
                        // key is added to the pending tasks. The first time a key is seen (its own
                        // boolean preference is still false), its records are replaced through
                        // RecordUtil.
                        for (Map.Entry<String, List<String>> m : historyVersion.getHistoryVersions()
                                .entrySet()) {
                            List<String> tempList = new ArrayList<>();
                            for (String s : m.getValue()) {
                                if (!tempList.contains(s)) {
                                    tempList.add(s);
                                }
                            }
                            map.put(m.getKey(), tempList);
                            String version = m.getKey();

                            AppContext.getInstance().getPendingTasks().add(version);
                            Log.e("HomeFragment", "onSuccess: " + version);
                            if (!SharedPrefsUtil.getBoolean2(getActivity(), m.getKey(), false)) {
                                SharedPrefsUtil.putValue(getActivity(), m.getKey(), true);
                                RecordUtil.clearRecords(getActivity(), m.getKey());
                                RecordUtil.saveRecords(m.getKey(), m.getValue());
                            }
                        }
                        Map<String, List<String>> groupMap = new HashMap<>();
                        for (Map.Entry<String, List<String>> m : historyVersion.getPurchaseTime()
                                .entrySet()) {
                            List<String> tempList = m.getValue();
                            // Within each purchase-time list, a later entry is removed when its
                            // first six characters match an earlier one's; scanning j downward
                            // keeps the remaining indices valid. ["201801a", "201801b", "201802a"]
                            // becomes ["201801a", "201802a"], edited in place in historyVersion's
                            // own list. An entry shorter than six characters throws, and the catch
                            // below handles it.
                            for (int i = 0; i < tempList.size() - 1; i++) {
                                for (int j = tempList.size() - 1; j > i; j--) {
                                    if (tempList.get(j).substring(0, 6)
                                            .equals(tempList.get(i).substring(0, 6))) {
                                        tempList.remove(j);
                                    }
                                }
                            }
                            groupMap.put(m.getKey(), tempList);
                        }
                        for (Map.Entry<String, List<String>> c : historyVersion.getMultiVersion()
                                .entrySet()) {
                            List<String> cacheList = new ArrayList<>();
                            for (String s : c.getValue()) {
                                if (!cacheList.contains(s)) {
                                    cacheList.add(s);
                                }
                            }
                            cacheMap.put(c.getKey(), cacheList);
                        }
                        AppContext.getInstance().setGroupMap(groupMap);
                        AppContext.getInstance().setTagMap(map);
                        AppContext.getInstance().setCacheMap(cacheMap);

                        AppContext.getInstance().setSessionKey(historyVersion.getVersion());
                        historyVersion.setCreateDay(DateUtil.currentDate());
                        historyVersion.setHistoryVersions(map);
                        GreenDaoManager.getInstance().saveHistoryVersion(historyVersion);
                    } else {
                        AppContext.getInstance().setTagMap(historyVersion.getHistoryVersions());
                        AppContext.getInstance().setCacheMap(historyVersion.getMultiVersion());
                        AppContext.getInstance().setSessionKey(historyVersion.getVersion());
                        historyVersion.setCreateDay(DateUtil.currentDate());
                        historyVersion.setHistoryVersions(historyVersion.getHistoryVersions());
                        GreenDaoManager.getInstance().saveHistoryVersion(historyVersion);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.reportCrash("crash", e.getCause());
            } finally {
                // The finally sends 4369 on every path, including the early return and a caught
                // exception, so loadHomeData runs once for each history response.
                mainHandler.sendEmptyMessage(4369);
            }

        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            LogUtil.error("HomeFragment", "refresh user buy record error:" + responseString);
            // A failed history request still goes on to loadHomeData with whatever AppContext
            // already holds.
            mainHandler.sendEmptyMessage(4369);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The receiver is registered on the activity here and unregistered in onDestroy. Guest
        // mode follows AppContext's login state at creation, and afterwards only the logout
        // broadcast changes it.
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter("action.LOGOUT");
        getActivity().registerReceiver(logoutReceiver, filter);
        if (AppContext.getInstance().isLoggedIn()) {
            isGuest = false;
        } else {
            isGuest = true;
        }
        removeNonGuestRecommends();
        if (!AppContext.getInstance().isLoggedIn()) {
            return;
        }
    }

    MeFragmentPagerAdapter pagerAdapter;
    private MagicIndicator magicIndicator;
    private CommonNavigator commonNavigator;
    private View rootView;

    private List<HomeTabBean> homeTabs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The view is inflated, and the tabs and cached data set up, only once per fragment
        // instance. A later call reuses rootView and first detaches it from its old parent,
        // because a view that already has a parent cannot be added to another.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
            onViewReady(rootView);

            initTabs();

            onRefresh();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void removeNonGuestRecommends() {
        try {
            if (isGuest) {
                List<Recommend> recommends = GreenDaoManager.getInstance().getRecommends();
                // Walks backwards so that removing an element never shifts an index still to be
                // visited; any exception, such as a null version, is logged rather than thrown.
                for (int i = recommends.size() - 1; i >= 0; i--) {
                    if (!recommends.get(i).getVersion().equals("游客")) {
                        recommends.remove(i);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.error("homeError", "home_read_recommend_DB_error");
        }

    }

    /**
     * Each call creates a new non-cancelable dialog and schedules a 20-second fallback dismissal.
     * Because syncDialog is overwritten, dismissHandler can only dismiss the most recent dialog.
     */
    private void showSyncDialog() {
        syncDialog = new ProgressDialog(getActivity());
        syncDialog.setMessage("数据同步中，请不要关闭应用");
        syncDialog.setCancelable(false);
        syncDialog.show();
        dismissHandler.sendEmptyMessageDelayed(0, 20000);
    }

    /**
     * Created without a looper, so it binds to the looper of the thread that constructs the
     * fragment.
     */
    Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (syncDialog != null && isAdded() && syncDialog.isShowing()) {
                syncDialog.dismiss();
            }
            // Every dismiss message checks this flag, and several can arrive (4 s, 500 ms, 20 s).
            // Each one that finds the flag clear requests the message list. popupMessageCallback
            // still shows at most one popup because it clears AppContext.messagePopupPending.
            if (!SharedPrefsUtil.getBoolean2(getContext(), "isHomeRefresh", false)) {
                MessageApi.getMessageList(0, 1, popupMessageCallback);
            } else {
                SharedPrefsUtil.putValue(getContext(), "isHomeRefresh", false);
            }
        }
    };
    /**
     * Index of the tab whose page-tracking period is open; onSelected closes that period before
     * opening the new one.
     */
    private int lastSelectedTab = 0;
    /**
     * True when the titles came from the fixed list, because there was no network or the label
     * request failed; onResume rebuilds the tabs while it is set.
     */
    private boolean isOfflineTabs = false;
    /**
     * Makes repeated initViewPager calls attach only one page-change listener.
     */
    private boolean pageListenerAdded = false;

    private void initTabs() {
        showSyncDialog();

        // Dismissal timing depends on the user. Guests and members without pending tasks get a
        // 4-second dismissal, while members with pending tasks wait for HomeMainBodyFragment's
        // load callback (500 ms after it) or for the 20-second fallback.
        if (isGuest) {
            dismissHandler.sendEmptyMessageDelayed(0, 4000);
            Log.e("HomeFragment", "initTab: 未登录");
        } else {
            if (AppContext.getInstance().getPendingTasks().size() > 0) {
                Log.e("HomeFragment", "initTab: 主体");
            } else {
                dismissHandler.sendEmptyMessageDelayed(0, 4000);
                Log.e("HomeFragment", "initTab: 周边");
            }
        }
        commonNavigator = new CommonNavigator(getContext());
        //设置滑动极点位置
        commonNavigator.setScrollPivotX(0.35f);
        // The adapter reads tabTitles on demand, so titles that tabsCallback fills in later appear
        // after notifyDataSetChanged.
        commonNavigator.setAdapter(new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles == null ? 0 : tabTitles.size();
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView getTitleView(Context context, final int index) {
                ScaleTransitionPagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(tabTitles.get(index));
                simplePagerTitleView.setNormalColor(Color.parseColor("#333333"));
                simplePagerTitleView.setSelectedColor(getActivity().getResources().getColor(R.color.text_color_new));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                simplePagerTitleView.setOnScrollChangeListener(new ScaleTransitionPagerTitleView.OnScrollChangeListener() {
                    @Override
                    public void onSelected(final int selectedIndex, int totalCount) {
                        // Ends tracking for the previous tab immediately and starts the new tab's
                        // tracking 100 ms later, updating lastSelectedTab only at that point.
                        PageTracker.trackPageEnd(getActivity(), tabTitles.get(lastSelectedTab));
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                lastSelectedTab = selectedIndex;
                                PageTracker.trackPageStart(getActivity(), tabTitles.get(selectedIndex));
                            }
                        }.sendEmptyMessageDelayed(0, 100);

                    }

                    @Override
                    public void onDeselected(int deselectedIndex, int totalCount) {

                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setYOffset(10);
                indicator.setLineHeight(net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 3.0));
                indicator.setLineWidth(net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 15.0));
                indicator.setRoundRadius(net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 3.0));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(getActivity().getResources().getColor(R.color.text_color_new));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);

        // Titles are cleared before either source fills them, so a repeated initTabs call does not
        // duplicate them.
        tabTitles.clear();
        if (DeviceUtil.isNetworkAvailable()) {
            ApiClient.getAllLabels(tabsCallback);
            isOfflineTabs = false;
        } else {
            //没有网络  需要加载的tab标题
            isOfflineTabs = true;
            // The offline order is 精选, then for members 每月视频 (when there are pending tasks) and
            // 周边商品 (when there are selected ids), then 可爱巧虎岛 and 体验专区. All of these are fixed
            // names, so initViewPager never reads homeTabs in this mode.
            tabTitles.add("精选");
            if (!isGuest) {
                if (AppContext.getInstance().getPendingTasks() != null && AppContext.getInstance().getPendingTasks().size() > 0) {
                    tabTitles.add("每月视频");
                }
                if (AppContext.getInstance().getSelectedIds() != null && AppContext.getInstance().getSelectedIds().size() > 0) {
                    tabTitles.add("周边商品");
                }
            }
            tabTitles.add("可爱巧虎岛");
            tabTitles.add("体验专区");
            initViewPager();
        }

    }

    private void initViewPager() {
        tabFragments.clear();
        int j = 0;
        // Fixed titles map to their own fragments. Any other title is a server label and takes the
        // next homeTabs entry through j, so labels must appear in tabTitles in the same order as
        // in homeTabs.
        for (int i = 0; i < tabTitles.size(); i++) {
            if (tabTitles.get(i).equals("每月视频")) {
                HomeMainBodyFragment homeMainBodyFragment = new HomeMainBodyFragment();
                homeMainBodyFragment.setOnDataLoadListener(new HomeMainBodyFragment.DataLoadListener() {
                    @Override
                    public void onDataLoaded() {
                        dismissHandler.sendEmptyMessageDelayed(0, 500);
                        Log.e("HomeFragment", "loadFinish:  主体");
                    }
                });

                tabFragments.add(homeMainBodyFragment);
            } else if (tabTitles.get(i).equals("体验专区")) {
                tabFragments.add(HomeNewPagerFragment.newInstance(tabTitles.get(i)));
            } else if (tabTitles.get(i).equals("精选")) {
                tabFragments.add(new HomeSelectedFragment());
            } else if (tabTitles.get(i).equals("周边商品")) {
                tabFragments.add(new HomeRoundFragment());
            } else if (tabTitles.get(i).equals("可爱巧虎岛")) {
                tabFragments.add(HomeNewPagerFragment.newInstance(tabTitles.get(i)));
            } else {
                tabFragments.add(HomeTabFragment.newInstance(homeTabs.get(j)));
                j++;
            }
        }
        //配置Viewpager切换事件
        if (!pageListenerAdded) {
            pageListenerAdded = true;
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The guide appears on page 1, where 每月视频 follows 精选 for members, only while the
                // guideKey preference is still true; the preference is cleared before the popup is
                // posted 200 ms later.
                if (tabTitles.contains("每月视频")) {
                    if (position == 1 && SharedPrefsUtil.getBoolean2(getContext(), guideKey, true)) {
                        SharedPrefsUtil.putValue(getContext(), guideKey, false);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showGuidePopup(magicIndicator, R.layout.mainbody_guide_layout);
                            }
                        }, 200);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        }


        // The first call made while the fragment is added builds the adapter on the child fragment
        // manager, binds the indicator and keeps every page in memory with an offscreen limit
        // equal to the tab count. Later calls only swap the fragment list and leave that limit as
        // it was. If the fragment is not added, nothing is built, and a later call tries again
        // because pagerAdapter is still null.
        if (pagerAdapter == null) {
            if (isAdded()) {
                pagerAdapter = new MeFragmentPagerAdapter(getChildFragmentManager(), tabFragments) {
                    @Override
                    public CharSequence getPageTitle(int position) {
                        return tabTitles.get(position);
                    }
                };
                viewPager.setAdapter(pagerAdapter);
            } else {
                Log.e("HomeFragment", "initViewPager: 该Fragment对象没有被添加到了它的Activity中");
                return;
            }
            net.lucode.hackware.magicindicator.ViewPagerHelper.bind(magicIndicator, viewPager);
            viewPager.setOffscreenPageLimit(tabFragments.size());
        } else {
            pagerAdapter.setFragments(tabFragments);
        }
    }

    private String guideKey = "mainBody_guide";
    private PopupWindow guidePopup;

    /**
     * The view is inflated on every call, but the popup is created and shown only while guidePopup
     * is null, so at most one guide appears per fragment instance. The window is dimmed to 0.4
     * alpha until dismissal restores 1. Tapping the image dismisses the guide, and so does an
     * outside touch, which works through the transparent background.
     */
    private void showGuidePopup(View view, int id) {
        View guideView = LayoutInflater.from(getContext()).inflate(id, null);
        ImageView media_guide_iv = (ImageView) guideView.findViewById(R.id.media_guide_iv);
        media_guide_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guidePopup.dismiss();
            }
        });
        if (guidePopup == null) {
            guidePopup = new PopupWindow(guideView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // 弹窗显示时调暗背景
            WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
            params.alpha = 0.4f;
            getActivity().getWindow().setAttributes(params);
            guidePopup.setOutsideTouchable(true);
            guidePopup.setFocusable(true);
            ColorDrawable dw = new ColorDrawable(0x00000000);
            guidePopup.setBackgroundDrawable(dw);
            guidePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                    params.alpha = 1f;
                    getActivity().getWindow().setAttributes(params);
                }
            });
            guidePopup.showAtLocation(view, Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public void onViewReady(View rootView) {
        // Runs before initTabs in onCreateView; initTabs needs magicIndicator and, through
        // initViewPager, viewPager.
        magicIndicator = (MagicIndicator) rootView.findViewById(R.id.magic_indicator);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_home_new);
    }

    /**
     * Entry point of each home load, reached from message 4369. With an access token and neither
     * pending tasks nor an age selection, and with ads enabled, it first fetches experience
     * packages, whose callback picks the age selection and loads collections. Otherwise it loads
     * collections directly and, when there is a tag map, may run the statistics pass. Without a
     * token it goes straight to refreshData.
     */
    private void loadHomeData() {
        if (AppContext.getInstance().getAccessToken() != null && !"".equals(AppContext.getInstance().getAccessToken())) {
            if (AppContext.getInstance().getPendingTasks().size() == 0 && AppContext.getInstance().getAgeSelect() == null && AppContext.getInstance().adEnabled) {
                ApiClient.getExperiencePackage(ageSelectFallbackCallback);
            } else {
                ageSelectRequested = false;//重置请求ageSelect的标志位
                loadCollections();
                if (AppContext.getInstance().getTagMap() != null) {
                    refreshStatistics();
                }
            }
        } else {
            refreshData();
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // A guest only loads a cached tourist-ad payload, after which onCacheLoaded asks for fresh
        // tourist ads; with no cache nothing is requested here. A member's path finds the latest
        // month-age version, builds versionList, then loads the stored history and cached ads.
        if (isGuest) {
            //处理缓存数据
            String cacheKey = tadCacheKey();
            if (CacheStore.hasCache(getActivity(), cacheKey)) {
                loadCache(cacheKey);
            }
        } else {
            findLatestMonthVersion();
            versionList.addAll(AppContext.getInstance().getPendingTasks());
            versionList.add(AppConstants.peripheralEditionName);
            if (AppContext.getInstance().getTagMap() != null && AppContext.getInstance().getTagMap().size() > 0) {
                for (String version : AppContext.getInstance().getPendingTasks()) {
                    // With pending ["A月龄", "B月龄", "C"] and a latest month version of "B月龄",
                    // versionList keeps B月龄, C and the peripheral edition.
                    if (version.contains("月龄") && !version.equals(latestMonthVersion)) {
                        versionList.remove(version);
                    }
                }
            }
            loadHistoryVersion();
            String adCacheKey = adCacheKey();
            if (CacheStore.hasCache(getActivity(), adCacheKey)) {
                loadCache(adCacheKey);
            }
        }

    }

    @Override
    public void onCacheLoaded(String cacheInfo) {
        // Cached ads replace homeAds, and adList is rebuilt only when the cache holds any. Guests
        // then request fresh tourist ads on top of the cached ones.
        homeAds = JsonUtil.parseArray(cacheInfo, HomeAd.class);
        if (homeAds.size() > 0)
            buildAdList();
        if (isGuest) {
            ApiClient.getTouristAds(guestHomeAdCallback);
        }
    }

    /**
     * Collects the first tag entry of every pending month-age version, sorts them as strings, and
     * picks the version whose tag list contains the largest. With A → ["201801", …] and B →
     * ["201805", …], the sorted list ends in "201805", so B wins; when several lists contain that
     * value, the last one iterated wins. monthVersionList is not cleared here, so values from
     * earlier calls also compete.
     */
    private void findLatestMonthVersion() {
        //添加所有已经购买包的月龄到一个集合中，找出该集合中的最大月龄
        if (AppContext.getInstance().getTagMap() != null && AppContext.getInstance().getTagMap().size() > 0) {
            for (String version : AppContext.getInstance().getPendingTasks()) {
                if (version.contains("月龄")) {
                    monthVersionList.add(AppContext.getInstance().getTagMap().get(version).get(0));
                }
            }
        }
        Collections.sort(monthVersionList);
        if (AppContext.getInstance().getTagMap() != null && AppContext.getInstance().getTagMap().size() > 0) {
            for (String version : AppContext.getInstance().getPendingTasks()) {
                if (version.contains("月龄") && AppContext.getInstance().getTagMap().get(version).contains(monthVersionList.get(monthVersionList.size() - 1))) {
                    latestMonthVersion = version;
                }
            }
        }
    }

    /**
     * Only the first stored record is read. updateCurrentVersion has to run before loadNotice,
     * because loadNotice reads the selectedVersions it fills.
     */
    private void loadHistoryVersion() {
        //加载历史版本集合
        tbVersionDao = AppContext.getInstance().getDaoSession().getTbVersionDao();
        Query<HistoryVersionRecord> tbVersionQuery = tbVersionDao.queryBuilder().build();
        List<HistoryVersionRecord> recordList = tbVersionQuery.list();
        if (recordList.size() > 0) {
            historyVersion = JsonUtil.parseObject(recordList.get(0).getContent(), HistoryVersion.class);
            if (historyVersion != null) {
                if (historyVersion.getHistoryVersions() != null) {
                    updateCurrentVersion();
                    loadNotice();
                }
            }
        }
    }

    private void loadCollections() {
        ApiClient.getCollectionMedias(collectionCallback);
    }

    /**
     * Starts a fresh ad-and-recommendation pass: it clears per-pass state and sets needRefresh so
     * homeAdCallback will continue into the recommendation chain. For members with a loaded
     * history, it rereads the stored history and current version and clears stored
     * recommendations. With pending tasks, the current version's ads come first
     * (homeAdRefreshCallback, 1000 ms, homeAdCallback, message 8738); without them, the
     * tourist-ads path is taken.
     */
    private void refreshData() {
        purchasedRecommends.clear();
        selectedVersions.clear();
        homeAds.clear();
        hasLoadedRecommend = false;
        recommendLoaded = false;
        needRefresh = true;
        if (!isGuest) {
            if (historyVersion != null && historyVersion.getHistoryVersions() != null) {
                loadHistoryVersion();
                updateCurrentVersion();
                //清空数据库中的专辑信息
                GreenDaoManager.getInstance().clearRecommends();
            }
        }
        if (AppContext.getInstance().getPendingTasks().size() > 0) {
            ApiClient.getHomeAds(currentVersion, homeAdRefreshCallback);
        } else {
            ApiClient.getTouristAds(guestHomeAdCallback);
        }
    }

    /**
     * Takes the last tag entry of each pending version with a non-empty list, sorts these as
     * strings, and keeps every version whose last entry equals the largest, in pending order. For
     * A → ["201801", "201803"] and B → ["201802"], the candidates sort to ["201802", "201803"], so
     * A is selected and becomes the encrypt key. With no usable list, selectedVersions and the key
     * stay as they were.
     */
    private void updateCurrentVersion() {
        //找出最后购买月份最大的包
        List<String> currentVersions = new ArrayList<>();
        if (AppContext.getInstance().getPendingTasks().size() > 0) {
            for (String version : AppContext.getInstance().getPendingTasks()) {
                if (AppContext.getInstance().getTagMap().get(version) == null || AppContext.getInstance().getTagMap().get(version).size() <= 0)
                    continue;
                int position = AppContext.getInstance().getTagMap().get(version).size();
                currentVersions.add(AppContext.getInstance().getTagMap().get(version).get(position - 1));
            }
            Collections.sort(currentVersions);
            if (currentVersions.size() > 0) {
                for (String version : AppContext.getInstance().getPendingTasks()) {
                    int position = AppContext.getInstance().getTagMap().get(version).size();
                    if (AppContext.getInstance().getTagMap().get(version).get(position - 1).equals(currentVersions.get(currentVersions.size() - 1))) {
                        selectedVersions.add(version);
                    }
                }
                AppContext.getInstance().setEncryptKey(selectedVersions.get(0));
            }
        }
    }

    private void registerPlayerListener() {
        // Gets the DownloadManager through getInstance for the activity and adds playerListener;
        // onDestroy removes it.
        networkMonitor = com.qh.tesla.pad.qh_tesla_pad.d.DownloadManager.getInstance(getActivity());
        networkMonitor.addListener(playerListener);
    }

    private void loadNotice() {
        //根据当前用户的最大版本号请求公告信息
        if (AppContext.getInstance().getPendingTasks().size() > 0 && selectedVersions != null) {
            if (selectedVersions.size() > 0) {
                currentVersion = selectedVersions.get(0).toString();
                if (!SharedPrefsUtil.getBoolean2(getContext(), "already_show", false)) {
                    ApiClient.getCategoryNotices(currentVersion, noticeCallback);
                }
            }
        }
    }

    private void buildAdList() {
        // Clears adList first so repeated calls do not duplicate it, then flattens every HomeAd's
        // ads into it, stamping each ad with the cbsNumber of the HomeAd it came from.
        adList.clear();
        for (int i = 0; i < homeAds.size(); i++) {
            for (Ad ad : homeAds.get(i).getAds()) {
                ad.setVersion(homeAds.get(i).getCbsNumber());
                adList.add(ad);
            }
        }
    }

    private HomeNoticeDialog noticeDialog;
    private WelcomeDialog welcomeDialog;

    private void showNoticeOrWelcome(List<Notice> notices, MessageBean messageBean) {
        // With notices or a message, a HomeNoticeDialog carrying them and hasVersionNotice is
        // built only if none exists yet, so later calls do nothing. With neither, a welcome dialog
        // is shown at once when the fragment is resumed, or else kept in welcomeDialog for
        // onResume to show.
        if ((notices != null && notices.size() > 0) || messageBean != null) {
            if (noticeDialog == null) {
                noticeDialog = new HomeNoticeDialog();
                Bundle bundle = new Bundle();
                if (notices != null && notices.size() > 0) {
                    bundle.putSerializable("notices", (Serializable) notices);
                    Collections.reverse(notices);
                }
                if (messageBean != null) {
                    bundle.putParcelable("message", messageBean);
                }
                bundle.putBoolean("hasVerNotice", hasVersionNotice);
                noticeDialog.setArguments(bundle);
                noticeDialog.show(getFragmentManager(), "HomeNoticeDialog");
            }
            return;
        }
        if (welcomeDialog == null) {
            welcomeDialog = new WelcomeDialog();
            if (isResumed) {
                welcomeDialog.show(getFragmentManager(), "WelcomeDialog");
                welcomeDialog = null;
            }
        }
    }

    // 计算消息弹窗的宽高
    private void initPopupSize(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // The size is fixed at 383 by 433 dp, converted through DeviceUtil, whatever the display
        // metrics read above.
        popupWidth = DeviceUtil.dpToPx(383.0f);
        popupHeight = DeviceUtil.dpToPx(433.0f);
    }

    @Override
    public void onRetry(int category) {
        // Each retry uses the fields as they are now, so currentVersion, collectMediaId and
        // albumId may differ from the values the failed call used.
        switch (category) {
            case 1:
                ApiClient.getHomeAds(currentVersion, homeAdRefreshCallback);
                break;
            case 4:
                ApiClient.addToCollection(collectMediaId, collectCallback);
                break;
            case 5:
                ApiClient.removeFromCollection(collectMediaId, cancelCollectCallback);
                break;
            case 6:
                ApiClient.getTouristRecommends(recommendRefreshCallback);
                break;
            case 7:
                ApiClient.getTouristAds(guestHomeAdCallback);
                break;
            case 8:
                ApiClient.getMediaPlayUrl(albumId, playAuthCallback);
                break;
            case 9:
                ApiClient.getCategoryNotices(currentVersion, noticeCallback);
                break;
            case 11:
                ApiClient.getTouristNotices(noticeCallback);
                break;
            case 14:
                ApiClient.getHomeAds(AppConstants.peripheralEditionName, homeAdCallback);
                break;
        }
    }

    @Override
    public void onPause() {
        AppContext.getInstance().clearSplashFlag();
        PageTracker.trackPageEnd(getActivity(), "首页");
        super.onPause();
        // Cleared so that a welcome dialog created while paused waits for onResume.
        isResumed = false;
        LogUtil.info("homefragment", "----隐藏");
    }

    @Override
    public void onResume() {
        super.onResume();
        PageTracker.trackPageStart(getActivity(), "首页");
        isResumed = true;
        // A welcome dialog deferred by showNoticeOrWelcome is shown here and then dropped.
        if (welcomeDialog != null) {
            welcomeDialog.show(getFragmentManager(), "WelcomeDialog");
            welcomeDialog = null;

        }

        LogUtil.info("homefragment", "----显示");
        if (AppContext.getInstance().isHomeReturned()) {
            AppContext.getInstance().setHomeReturned(false);
        }
        if (AppContext.getInstance().isMainBodyPending()) {
            AppContext.getInstance().setMainBodyPending(false);
        }

        if (AppContext.getInstance().isPaused()) {
            AppContext.getInstance().setPaused(false);
        }

        registerPlayerListener();

        // Reloads only for a logged-in user with a tag map and a token who passes LoginChecker.
        // History is fetched while AppContext's history flag is unset, which starts the
        // buyHistoryCallback chain, and tabs that were built offline are rebuilt from the server.
        if (AppContext.getInstance().isLoggedIn() && AppContext.getInstance().getTagMap() != null) {
            //onResume 的时候判断登录来决定是否刷新页面
            if (AppContext.getInstance().getAccessToken() != null && !"".equals(AppContext.getInstance().getAccessToken())) {
                if (!LoginChecker.checkLogin()) {
                    return;
                }
                if (!AppContext.getInstance().isHistoryLoaded())
                    ApiClient.getNewHistoryVersion(buyHistoryCallback);
                if (isOfflineTabs) {
                    initTabs();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Drops mainHandler's queued messages first, so loadHomeData and the recommendation chain
        // can't run after the fragment is destroyed, and handler's retries likewise.
        mainHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        if (playerListener != null && networkMonitor != null) {
            networkMonitor.removeListener(playerListener);
        }
        // Needs the same activity that the receiver was registered with in onCreate.
        getActivity().unregisterReceiver(logoutReceiver);
    }

    /**
     * Runs unless the stored refresh time is still in the future and this user's stamp is also
     * set; a run moves refresh_time 86,400,000 ms (24 hours) ahead. A run at time T blocks the
     * same user's calls until T + 24 h, while a user whose stamp is unset runs at once and resets
     * the shared timer.
     */
    private void refreshStatistics() {
        //处理上报的统计数据
        Long cutOff = System.currentTimeMillis();

        boolean stamp = SharedPrefsUtil.getBoolean2(getContext(), AppContext.getInstance().getUserId(), false);
        Long refresh = SharedPrefsUtil.getLong2(getContext(), "refresh_time", 0L);
        if (!(refresh <= cutOff) && stamp) {
            return;
        } else {
            SharedPrefsUtil.putValue(getContext(), "refresh_time", cutOff + 86400000L);
            SharedPrefsUtil.putValue(getContext(), AppContext.getInstance().getUserId(), true);
            List<String> patchList = new ArrayList<>();
            if (AppContext.getInstance().getTagMap() != null) {
                // Each tag-map entry's versions are appended to patchList, filtered and uploaded
                // under the entry's key. A normal return from uploadPurchaseRecords leaves
                // patchList empty, so the next entry starts from an empty list.
                Iterator iter = AppContext.getInstance().getTagMap().entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    Object val = entry.getValue();
                    String val1 = entry.getKey().toString();
                    List<String> mSubList = (List<String>) val;
                    patchList.addAll(mSubList);
                    //去除早于201709的版本
                    removeOldVersions(patchList);
                    if (patchList.size() > 0) {
                        uploadPurchaseRecords(val1, patchList);
                    }
                }
            }
        }
    }

    private void removeOldVersions(List<String> patchList) {
        // Drops entries that sort before "201709" as strings, walking backwards so that removals
        // skip nothing: "201708" is removed, while "201709" and "201710" stay.
        for (int i = patchList.size() - 1; i >= 0; i--) {
            int result = patchList.get(i).compareTo("201709");
            if (result < 0) {
                patchList.remove(i);
            }
        }
    }

    private void uploadPurchaseRecords(String version, List<String> patchList) {
        // Uploads one version's purchase months in batches of up to four. When AppContext's group
        // map is empty, it is rebuilt from the "buy_history" preference with the same
        // six-character de-duplication that buyHistoryCallback uses.
        Map<String, List<String>> groupMap = AppContext.getInstance().getGroupMap();
        if (groupMap.size() == 0) {
            String string = SharedPrefsUtil.getString2(getContext(), "buy_history" + AppContext.getInstance().getUserId(), "");
            HistoryVersion historyVersion = JsonUtil.parseObject(string, HistoryVersion.class);
            if (historyVersion != null) {
                if (historyVersion.getHistoryVersions() != null) {
                    for (Map.Entry<String, List<String>> m : historyVersion.getPurchaseTime()
                            .entrySet()) {
                        List<String> tempList = m.getValue();
                        for (int i = 0; i < tempList.size() - 1; i++) {
                            for (int j = tempList.size() - 1; j > i; j--) {
                                if (tempList.get(j).substring(0, 6)
                                        .equals(tempList.get(i).substring(0, 6))) {
                                    tempList.remove(j);
                                }
                            }
                        }
                        groupMap.put(m.getKey(), tempList);
                    }
                    AppContext.getInstance().setGroupMap(groupMap);
                }
            }
        }
        Map<String, List<String>> groupMap2 = AppContext.getInstance().getCacheMap();
        List<String> mutilVersionList = groupMap2.get(version).subList(0, groupMap2.get(version).size());
        List<String> tempList = groupMap.get(version);
        List<String> tempGroupList = new ArrayList<>();
        // For each purchase-time string of the version and each month that string contains, the
        // characters after the sixth are collected, or "" when the string is six characters or
        // fewer; "201801a" with month "201801" gives "a".
        for (String timeString : tempList) {
            for (String months : patchList) {
                if (timeString.contains(months)) {
                    if (timeString.length() > 6) {
                        tempGroupList.add(timeString.substring(6));
                    } else {
                        tempGroupList.add("");
                    }
                }
            }
        }
        //缓存的月龄
        List<String> cacheMonthss = new ArrayList<>();
        //缓存的版本
        List<String> cacheTimess = new ArrayList<>();
        //缓存的多版本
        List<String> cacheMutilVersions = new ArrayList<>();
        // The lists go out in batches of four until patchList is empty, so six months are sent as
        // 4 and then 2. Each list is joined with List.toString minus its brackets, so ["201801",
        // "201802"] becomes "201801, 201802"; with no multi-version entries the fourth argument is
        // "". The batch lists are cleared after each request.
        while (patchList.size() != 0) {
            if (patchList.size() > 4) {
                for (String months : patchList.subList(0, 4)) {
                    cacheMonthss.add(months);
                }
                for (String times : tempGroupList.subList(0, 4)) {
                    cacheTimess.add(times);
                }
                for (String times : mutilVersionList.subList(0, 4)) {
                    cacheMutilVersions.add(times);
                }
                for (String months : cacheMonthss) {
                    patchList.remove(months);
                }
                for (String times : cacheTimess) {
                    tempGroupList.remove(times);
                }
                for (String times : cacheMutilVersions) {
                    mutilVersionList.remove(times);
                }
            } else {
                cacheMonthss.addAll(patchList);
                cacheTimess.addAll(tempGroupList);
                cacheMutilVersions.addAll(mutilVersionList);
                patchList.clear();
                tempGroupList.clear();
            }
            String cacheStr = "";
            if (cacheMutilVersions.size() > 0) {
                cacheStr = cacheMutilVersions.toString().substring(1, cacheMutilVersions.toString().length() - 1);
            }
            ApiClient.getMultiVersionAlbums(version, cacheMonthss.toString().substring(1, cacheMonthss.toString().length() - 1),
                    cacheTimess.toString().substring(1, cacheTimess.toString().length() - 1), cacheStr,
                    (com.c.a.a.c_2) albumUploadCallback);
            cacheMonthss.clear();
            cacheTimess.clear();
            cacheMutilVersions.clear();
        }

    }

    private MessageCallback popupMessageCallback = new MessageCallback() {
        @Override
        public void onSuccess(int statusCode, e_2[] headers, String responseString) {
            // Handles the message list that dismissHandler requests. The body is read with
            // org.json, so an absent "list" or "url" key throws and is caught, and nothing is
            // shown; the list string itself is parsed with fastjson.
            if (TextUtils.isEmpty(responseString)) {
                return;
            } else {
                LogUtil.debug("HomeFragment", responseString);
            }
            try {
                org.json.JSONObject json = new org.json.JSONObject(responseString);
                String urlStr = json.getString("list");
                if (TextUtils.isEmpty(urlStr)) {
                    return;
                }
                String base_url = json.getString("url");
                List<MessageBean> msgList = JSONObject.parseArray(urlStr, MessageBean.class);
                if (msgList.size() > 0) {
                    // AppContext.messagePopupPending is cleared before the read check. Only the first
                    // message list that has items can show a popup, whether that message is read
                    // or not.
                    if (AppContext.messagePopupPending) {
                        AppContext.messagePopupPending = false;
                        if ("0".equals(msgList.get(0).getIsRead())) {
                            initPopupSize(getActivity());
                            showMessagePopup(rootView, R.layout.empty_welcome, msgList.get(0), base_url);
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        @Override
        public void onFailure(int statusCode, e_2[] headers, String responseString, Throwable throwable) {

        }
    };

    private void showMessagePopup(View view, int id, final MessageBean bean, final String base_url) {
        // Close marks the message read and dismisses the popup. Tapping the image marks it read,
        // opens MessageActivity with base_url for type "0" or "1", or MessageVideoActivity for
        // "2", and then dismisses, so any other type is only dismissed.
        View advertView = LayoutInflater.from(getActivity()).inflate(id, null);
        ImageView iv_popup_msg = (ImageView) advertView.findViewById(R.id.iv_pop_notice);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) iv_popup_msg
                .getLayoutParams();
        View btnClose = advertView.findViewById(R.id.iv_pop_cancel);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageApi.markRead(bean);
                if (messagePopup != null && messagePopup.isShowing()) {
                    messagePopup.dismiss();
                }
            }
        });
        Glide.with(this).load(bean.getThumb()).placeholder(R.drawable.ph_app_msg).error(R.drawable.ph_app_msg).transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new RoundTransform(getActivity(), 10)}).into(iv_popup_msg);
        iv_popup_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //标记当前消息为已读
                MessageApi.markRead(bean);
                if ("0".equals(bean.getType())) {
                    Intent intent = new Intent(getContext(), MessageActivity.class);
                    intent.putExtra("bean", bean);
                    intent.putExtra("base_url", base_url);
                    startActivity(intent);
                } else if ("1".equals(bean.getType())) {
                    Intent intent = new Intent(getContext(), MessageActivity.class);
                    intent.putExtra("bean", bean);
                    intent.putExtra("base_url", base_url);
                    startActivity(intent);
                } else if ("2".equals(bean.getType())) {

                    Intent intent = new Intent(getContext(), MessageVideoActivity.class);
                    intent.putExtra("bean", bean);
                    startActivity(intent);
                }
                if (messagePopup != null && messagePopup.isShowing()) {
                    messagePopup.dismiss();
                }
            }
        });

        // The window is dimmed to 0.6 alpha while the popup shows and restored to 1 on dismissal;
        // outside touches do not dismiss it.
        messagePopup = new PopupWindow(advertView, popupWidth, popupHeight);
        // 弹窗显示时调暗背景
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = 0.6f;
        getActivity().getWindow().setAttributes(params);
        messagePopup.setOutsideTouchable(false);
        messagePopup.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        messagePopup.setBackgroundDrawable(dw);
        messagePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 恢复背景亮度
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);

            }
        });
        messagePopup.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    private ViewPager viewPager;

    private MessageCallback noticeApiCallback = new MessageCallback() {
        @Override
        public void onSuccess(int statusCode, e_2[] headers, String responseString) {
            // Fallback used after noticeCallback finds no notices. An empty body, an absent or
            // empty "list", or a parse error all end in the welcome dialog, while a non-empty list
            // shows its first message as a notice. Each path stores "already_show", the failure
            // path included.
            if (TextUtils.isEmpty(responseString)) {
                initPopupSize(getActivity());
                showNoticeOrWelcome(null, null);
                SharedPrefsUtil.putValue(getContext(), "already_show", true);
            } else {
                try {
                    JSONObject json = JSON.parseObject(responseString);
                    if (json != null) {
                        JSONArray jsonArr = json.getJSONArray("list");
                        if (jsonArr != null && jsonArr.size() > 0) {
                            List<MessageBean> msgList = JSONObject.parseArray(String.valueOf(jsonArr), MessageBean.class);
                            if (msgList != null && msgList.size() > 0) {
                                initPopupSize(getActivity());
                                showNoticeOrWelcome(null, msgList.get(0));
                                SharedPrefsUtil.putValue(getContext(), "already_show", true);
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                initPopupSize(getActivity());
                showNoticeOrWelcome(null, null);
                SharedPrefsUtil.putValue(getContext(), "already_show", true);
            }

        }

        @Override
        public void onFailure(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            if (!TextUtils.isEmpty(responseString)) {
                LogUtil.debug("HomeFragment", responseString);
            }
            initPopupSize(getActivity());
            showNoticeOrWelcome(null, null);

            SharedPrefsUtil.putValue(getContext(), "already_show", true);
        }
    };


    /**
     * Shared by guestHomeAdCallback and homeAdRefreshCallback, each of which overwrites it before
     * use; homeAdCallback parses into a local variable instead.
     */
    private HomeAd homeAd;
    /**
     * On finish it flags MainActivity's server page for reset, dismisses the history dialog if one
     * exists and clears recommendList. On error it dismisses the dialog and reports the reason and
     * error text.
     */
    HomeDataLoader.LoadCallback historyUpdateListener = new HomeDataLoader.LoadCallback() {
        @Override
        public void onFinish() {
            MainActivity.serverPageResetPending = true;
            if (historyProgressDialog != null) {
                historyProgressDialog.dismiss();
            }
            recommendList.clear();
        }

        @Override
        public void onError(int code, String reason, String error) {
            if (historyProgressDialog != null) {
                historyProgressDialog.dismiss();
            }
            StatisticsReporter.getInstance().reportError(String.format("%s %s", reason, error), "履历更新异常");
        }
    };

    /**
     * Supplies the navigator's titles and the pager's page titles, and sets the fragment order in
     * initViewPager; initTabs clears it before each fill.
     */
    private List<String> tabTitles = new ArrayList<>();
    /**
     * A failure falls back to the fixed offline title list. A success orders tabs by user type,
     * with 精选 first in every case. A member with a tag map gets 每月视频, then 周边商品 when there are
     * selected ids, then the labels, 可爱巧虎岛 and 体验专区. A member without a tag map gets 周边商品, the
     * labels, 可爱巧虎岛 and 体验专区 when there are selected ids, otherwise 体验专区, 可爱巧虎岛 and the labels,
     * which is also the order guests get.
     */
    x tabsCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            isOfflineTabs = true;
            Log.e("HomeFragment", "onFailure: responseString" + responseString);
            tabTitles.add("精选");
            if (!isGuest) {
                if (AppContext.getInstance().getPendingTasks() != null && AppContext.getInstance().getPendingTasks().size() > 0) {
                    tabTitles.add("每月视频");
                }
                if (AppContext.getInstance().getSelectedIds() != null && AppContext.getInstance().getSelectedIds().size() > 0) {
                    tabTitles.add("周边商品");
                }
            }
            tabTitles.add("可爱巧虎岛");
            tabTitles.add("体验专区");
            initViewPager();
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            Log.e("HomeFragment", "onSuccess: responseString" + responseString);
            homeTabs = JsonUtil.parseArray(responseString, HomeTabBean.class);

            tabTitles.add("精选");

            if (!isGuest) {
                // Here 每月视频 depends on a non-empty tag map, while the offline list checks the
                // pending tasks instead.
                if (AppContext.getInstance().getTagMap() != null && AppContext.getInstance().getTagMap().size() > 0) {
                    tabTitles.add("每月视频");
                    if (AppContext.getInstance().getSelectedIds() != null && AppContext.getInstance().getSelectedIds().size() > 0) {
                        tabTitles.add("周边商品");
                    }
                    for (int i = 0; i < homeTabs.size(); i++) {
                        tabTitles.add(homeTabs.get(i).name);

                    }
                    tabTitles.add("可爱巧虎岛");
                    tabTitles.add("体验专区");

                } else {
                    if (AppContext.getInstance().getSelectedIds() != null && AppContext.getInstance().getSelectedIds().size() > 0) {
                        tabTitles.add("周边商品");
                        for (int i = 0; i < homeTabs.size(); i++) {
                            tabTitles.add(homeTabs.get(i).name);

                        }
                        tabTitles.add("可爱巧虎岛");
                        tabTitles.add("体验专区");
                    } else {
                        tabTitles.add("体验专区");
                        tabTitles.add("可爱巧虎岛");
                        for (int i = 0; i < homeTabs.size(); i++) {
                            tabTitles.add(homeTabs.get(i).name);

                        }
                    }
                }
            } else {
                //游客
                tabTitles.add("体验专区");
                tabTitles.add("可爱巧虎岛");
                for (int i = 0; i < homeTabs.size(); i++) {
                    tabTitles.add(homeTabs.get(i).name);

                }
            }
            commonNavigator.notifyDataSetChanged();
            initViewPager();
        }
    };
    /**
     * Refilled by initViewPager in tabTitles order and handed to the pager adapter.
     */
    private List<Fragment> tabFragments = new ArrayList<>();


}

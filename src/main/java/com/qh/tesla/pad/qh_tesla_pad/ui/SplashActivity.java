/*
 * Runs the launch screen and the startup loading chain that ends in MainActivity. The first
 * launch, or any launch where the stored version marker is below 32200, shows swipeable guide
 * pages and waits for the enter button. A returning user gets a static image instead; the privacy
 * dialog and the permission request gate both paths. After an optional app-update check,
 * onSplashFinished opens the database and, when an access token exists, chains requests: user
 * info, optionally the expire rule, home round, collection, then album loads. Each request's
 * result is stored on AppContext or through GreenDaoManager. The callbacks share mainHandler, the
 * version maps and retryTarget. handleError maps a request number to retryRequest for 429 and
 * expired-token retries.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import b.a.a.a.e_2;

import com.alibaba.fastjson.JSONObject;
import com.c.a.a.x;
import com.hejunlin.superindicatorlibray.CircleIndicator;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.api.MessageApi;
import com.qh.tesla.pad.qh_tesla_pad.api.StatisticsReporter;
import com.qh.tesla.pad.qh_tesla_pad.adapter.BlockViewPagerAdapter;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.AgeSelectBean;
import com.qh.tesla.pad.qh_tesla_pad.bean.AlbumPublish;
import com.qh.tesla.pad.qh_tesla_pad.bean.AlbumXMedias;
import com.qh.tesla.pad.qh_tesla_pad.bean.Apps;
import com.qh.tesla.pad.qh_tesla_pad.bean.CollectionMedia;
import com.qh.tesla.pad.qh_tesla_pad.bean.ErrorMessage;
import com.qh.tesla.pad.qh_tesla_pad.bean.HistoryVersion;
import com.qh.tesla.pad.qh_tesla_pad.bean.HomeRoundBean;
import com.qh.tesla.pad.qh_tesla_pad.bean.NewABVersion;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.cache.TeslaOpenHelper;
import com.qh.tesla.pad.qh_tesla_pad.d.FileDownloader;
import com.qh.tesla.pad.qh_tesla_pad.util.DateUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.DateUtil2;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.LoginNavigator;
import com.qh.tesla.pad.qh_tesla_pad.util.PermissionHelper;
import com.qh.tesla.pad.qh_tesla_pad.util.SharedPrefsUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.StageProgression;
import com.qh.tesla.pad.qh_tesla_pad.util.ToastUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.OrderTypeUtil;
import com.qh.tesla.pad.qh_tesla_pad.widget.PrivacyDialog;

import qhtesla.th.greeandao.DaoMaster;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @describe 启动页
 */
public class SplashActivity extends Activity  {
    private static String tag = SplashActivity.class.getSimpleName();

    private PermissionHelper permissionHelper;
    private RelativeLayout splashView;
    private ViewPager viewPager;
    private TextView enterButton;
    private ImageView splashImage;
    private CircleIndicator indicator;
    /**
     * Created in showUpdatePopup; the confirm and cancel buttons both read this field, so it is
     * set before either can be clicked.
     */
    private PopupWindow updatePopup;
    private SQLiteDatabase database;
    private int screenWidth,screenHeight;
    /**
     * Set from the update response in appUpdateCallback and passed to FileDownloader by
     * downloadApk; it stays null if no update response has been parsed.
     */
    private String appUrl;
    /**
     * Computed once when the activity is constructed; downloadApk writes to this path and
     * installApk verifies and installs from the same path.
     */
    private String apkPath = buildApkPath();
    /**
     * Together with versionCodeKey this decides the guide gate in initSplashView: the guide is
     * skipped only when this flag is false and the stored code is at least 32200, both written by
     * the enter button.
     */
    private String splashShownKey = "isShowSplash";
    private String versionCodeKey = "saveVersionCode";

    /**
     * Kept apart from mainHandler and used only for the one-second retries of the age-select
     * requests; onDestroy clears both handlers.
     */
    private Handler delayHandler = new Handler();

    private boolean hasHistory = false;
    private List<CollectionMedia> collectionMedias = new ArrayList<>();

    /**
     * Request number saved by handleError before a token refresh; tokenCallback replays it through
     * retryRequest one second after the new token is stored. The initial 0 maps to another token
     * refresh.
     */
    protected int retryTarget=0;
    private Handler mainHandler=new Handler();
    private List<String> pendingList=new ArrayList<>();
    private AlbumPublish albumPublish;
    private List<AlbumXMedias> albumXMedias=new ArrayList<>();
    /**
     * Reassigned to a fresh list for each key in userInfoCallback, so every map value gets its own
     * list rather than sharing one.
     */
    private List<String> versionList;
    /**
     * Set only when the order category contains G1, then read by dayCallback when it persists the
     * order type with OrderTypeUtil.save.
     */
    private String maxMonth,maxVersion;

    /**
     * One guide page is built per entry, in this order.
     */
    private int [] splashImages=new int[]{R.drawable.splash02,R.drawable.splash01};

    //时间超时的的runnable
    private Runnable timeoutTask=new Runnable() {
        @Override
        public void run() {
            Toast.makeText(AppContext.getInstance(),"服务器内部错误，请稍后重试~",Toast.LENGTH_SHORT).show();
            startMainActivity();
        }
    };
    /**
     * Arguments that retryRequest passes when it replays request 4.
     */
    private String albumNumber;
    private String albumRegion;
    private String albumCategory;
    /**
     * Filled by userInfoCallback, keyed by version; the three maps are filtered by
     * filterOldVersions, and their lists are paired by index when NewABVersion entries are built.
     */
    private Map<String, List<String>>  historyVersionMap = new HashMap<>();
    private Map<String, List<String>>  multiVersionMap = new HashMap<>();
    private Map<String, List<String>> purchaseTimeMap = new HashMap<>();
    private ProgressDialog progressDialog;
    private x userInfoCallback =new x(){

        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            // Request number 1, so an expired-token 401 refreshes the token and then replays
            // getNewHistoryVersion.
            handleError(statusCode,responseString,1);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String response) {
            if (response != null) {
                AppContext.getInstance().setHistoryVersionLoaded(true);
                HistoryVersion historyVersion = JsonUtil.parseObject(response, HistoryVersion.class);
                if(historyVersion!=null){

                    // Each history list is copied into a new ArrayList, so filterOldVersions
                    // removes entries from these copies and not from the parsed object's own
                    // lists.
                    if(historyVersion.getHistoryVersions()!=null){

                        for (Map.Entry<String, List<String>> entry : historyVersion.getHistoryVersions().entrySet()) {

                            versionList = new ArrayList<>();
                            for (String versionValue : entry.getValue()) {

                                versionList.add(versionValue);

                            }

                            historyVersionMap.put(entry.getKey(), versionList);

                        }

                        // Unlike the other two maps, purchase-time lists are stored as the parsed
                        // lists themselves, so filtering removes entries from historyVersion's
                        // purchase-time lists too. The local versionList here shadows the field.
                        for (Map.Entry<String, List<String>> entry : historyVersion.getPurchaseTime().entrySet()) {


                            List<String> versionList = entry.getValue();
                            purchaseTimeMap.put(entry.getKey(), versionList);

                        }

                        for (Map.Entry<String, List<String>> entry : historyVersion.getMultiVersion().entrySet()) {

                            List<String> versionList = new ArrayList<>();
                            for (String versionValue : entry.getValue()) {

                                versionList.add(versionValue);

                            }

                            multiVersionMap.put(entry.getKey(), versionList);

                        }

                        // Filtering runs before the flat list is built, so months older than
                        // 201709 never become NewABVersion entries.
                        filterOldVersions();
                        List<NewABVersion> newABVersions = new ArrayList<>();
                        for (Map.Entry<String, List<String>> entry : historyVersionMap.entrySet()) {

                            // One NewABVersion is built per key and month. purchaseTime and
                            // multiVersion attach by index only when that key's list in the other
                            // map has exactly the same length after filtering. Example: key A with
                            // months [201801, 201802] and purchase times [t1, t2] gives two
                            // entries carrying t1 and t2; with only [t1], neither entry gets a
                            // purchase time.
                            for (int i = 0; i < entry.getValue().size(); i++) {

                                NewABVersion newABVersion = new NewABVersion();
                                newABVersion.version = entry.getKey();
                                newABVersion.yearsMonth = entry.getValue().get(i);

                                if (purchaseTimeMap.get(entry.getKey()) != null && purchaseTimeMap.get(entry.getKey()).size() == entry.getValue().size()) {
                                    newABVersion.purchaseTime = purchaseTimeMap.get(entry.getKey()).get(i);
                                }

                                if (multiVersionMap.get(entry.getKey()) != null && multiVersionMap.get(entry.getKey()).size() == entry.getValue().size()) {
                                    newABVersion.multiVersion = multiVersionMap.get(entry.getKey()).get(i);
                                }

                                newABVersions.add(newABVersion);

                            }
                        }

                        AppContext.getInstance().setAbVersions(newABVersions);

                        AppContext.getInstance().setTagMap(historyVersionMap);
                        AppContext.getInstance().setCacheMap(multiVersionMap);
                        AppContext.getInstance().setGroupMap(purchaseTimeMap);
                        AppContext.getInstance().setSessionKey(historyVersion.getVersion());
                        historyVersion.setCreateDay(DateUtil.currentDate());
                        // The filtered map replaces the response's map before saving, so the
                        // cached record holds the same versions that AppContext now has.
                        historyVersion.setHistoryVersions(historyVersionMap);
                        GreenDaoManager.getInstance().saveHistoryVersion(historyVersion);
                    }else{
                        // Without history versions nothing is copied or filtered; the response's
                        // maps go to AppContext and the cache unchanged.
                        AppContext.getInstance().setTagMap(historyVersion.getHistoryVersions());
                        AppContext.getInstance().setSessionKey(historyVersion.getVersion());
                        AppContext.getInstance().setCacheMap(historyVersion.getMultiVersion());
                        AppContext.getInstance().setGroupMap(historyVersion.getPurchaseTime());
                        historyVersion.setCreateDay(DateUtil.currentDate());
                        historyVersion.setHistoryVersions(historyVersion.getHistoryVersions());
                        GreenDaoManager.getInstance().saveHistoryVersion(historyVersion);
                    }
                }

                // lastSearch and lastQuery take the response's max version and max month.
                AppContext.getInstance().lastSearch=historyVersion.getMaxVersion();
                AppContext.getInstance().lastQuery=historyVersion.getMaxMonth();
                String orderCategory = historyVersion.getOrderCategory();
                // Only order categories containing G1 ask for the expire rule; every other user
                // goes straight to the home-round request.
                if (!TextUtils.isEmpty(orderCategory)&&orderCategory.contains("G1")) {
                    maxMonth = historyVersion.getMaxMonth();
                    maxVersion = historyVersion.getMaxVersion();
                    String nextStage = StageProgression.getNextStage(maxVersion, maxMonth);
                    // The next-stage string is used only when it is longer than three characters;
                    // it is split on commas, and parts 0 and 1 become pageTag, subTag and the
                    // expire-rule arguments. Example: "P1,S2" has length 5, giving pageTag P1 and
                    // subTag S2.
                    if (nextStage.length() > 3) {
                        String[] split = nextStage.split(",");
                        AppContext.getInstance().pageTag=split[0];
                        AppContext.getInstance().subTag=split[1];
                        ApiClient.getExpireRule(split[0],split[1],dayCallback);
                    }else {
                        ApiClient.getHistoryVersionWithDate(homeRoundCallback);
                    }

                }else {
                    ApiClient.getHistoryVersionWithDate(homeRoundCallback);
                }
            }
        }
    };

    /**
     * Both overrides continue with getHistoryVersionWithDate, so the expire-rule result never
     * stops the home data from loading.
     */
    x dayCallback=new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            // The override that receives a Throwable marks the user type as E before continuing.
            AppContext.getInstance().userType="E";
            ApiClient.getHistoryVersionWithDate(homeRoundCallback);

        }

        @Override
        public void a(int statusCode, e_2[] headers, String response) {
            // The home-round request is sent before the body is parsed, so it goes out even if the
            // parsing below throws.
            ApiClient.getHistoryVersionWithDate(homeRoundCallback);
            JSONObject jsonObject = JSONObject.parseObject(response);
            String code = jsonObject.getString("code");
            if ("200".equals(code)) {
                JSONObject data = jsonObject.getJSONObject("data");
                String baseDay = data.getString("baseDay");
                String purchaseTime = data.getString("purchaseTime");
                String type = data.getString("type");

                // When isFutureDate returns false, the stage fields are cleared and userType ends
                // as E; the empty assignment before it is overwritten. Otherwise the type is
                // persisted with maxMonth and maxVersion, and the type, purchase time and base day
                // go to AppContext.
                boolean baseDate = DateUtil2.isFutureDate(baseDay);
                if (!baseDate){
                    AppContext.getInstance().userType="";
                    AppContext.getInstance().typeId="";
                    AppContext.getInstance().categoryId="";
                    AppContext.getInstance().pageTag="";
                    AppContext.getInstance().subTag="";
                    AppContext.getInstance().userType="E";
                }else {
                    OrderTypeUtil.save(type,maxMonth,maxVersion);
                    AppContext.getInstance().userType=type;
                    AppContext.getInstance().categoryId=purchaseTime;
                    AppContext.getInstance().typeId=baseDay;
                }
            }

        }
    };

    private x homeRoundCallback =new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            // Request number 3 replays getHistoryVersionWithDate.
            handleError(statusCode,responseString,3);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String response) {
            List<HomeRoundBean> homeRoundBeanList = JsonUtil.parseList(response, HomeRoundBean.class);
            List<String>  selectedIds=new ArrayList<>();
            for (HomeRoundBean allAgeBean : homeRoundBeanList) {
                selectedIds.add(allAgeBean.getName());
            }
            // Removes later duplicates and keeps first occurrences in order. j runs down from the
            // end, so removing index j does not shift any index still to be checked in the pass.
            // Example: [a, b, a, c, b] becomes [a, b, c, b] when i is 0 and [a, b, c] when i is 1.
            for (int i = 0; i <selectedIds.size()-1 ; i++) {
                for (int j =selectedIds.size()-1;j>i;j--)
                {
                    if (selectedIds.get(j).equals(selectedIds.get(i)))
                    {
                        selectedIds.remove(j);
                    }
                }
            }
            AppContext.getInstance().setSelectedIds(selectedIds);
            // The raw response is cached as well as the deduplicated names.
            GreenDaoManager.getInstance().saveRoundVersion(response);
            // The collection request starts 100 ms later on the main thread.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ApiClient.getCollectionMedias(collectionCallback);
                }
            },100);
        }
    };
    private x collectionCallback=new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            // Request number 2 replays getCollectionMedias.
            handleError(statusCode,responseString,2);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String response) {

            collectionMedias = JsonUtil.parseList(response,CollectionMedia.class);
            // collectedMedPubIds is rebuilt from this response only. Earlier entries are cleared.
            AppContext.getInstance().getCollectedMedPubIds().clear();
            for (CollectionMedia collectionMedia : collectionMedias) {
                // Each entry must carry a media object, since getMedPubId is called on it
                // directly.
                AppContext.getInstance().getCollectedMedPubIds().add(collectionMedia.getMedia().getMedPubId());
            }
            // loadHomeData starts the album loads and the delayed navigation.
            loadHomeData();
        }
    };

    private x buyHistoryCallback=new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            handleError(statusCode,responseString,1);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String response) {
            if (response != null) {

                // The raw response is cached under a per-user key, "buy_history" followed by the
                // user id, before home data loads.
                SharedPrefsUtil.putValue(SplashActivity.this,"buy_history"+AppContext.getInstance().getUserId(),response);
                loadHomeData();
            }
        }
    };

    /**
     * Request number 4. Unlike the other album callbacks, this one also syncs each media group
     * before saving the publish, and it does not continue the chain.
     */
    private x albumCallback=new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            handleError(statusCode,responseString,4);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String response) {
            albumPublish = JsonUtil.parseObject(response, AlbumPublish.class);
            if (albumPublish != null) {
                // The groups are read from the raw response map; the albumXMedias key must be
                // present, because toString is called on its value.
                albumXMedias = JsonUtil.parseList(JsonUtil.toMap(response).get("albumXMedias").toString(), AlbumXMedias.class);
                for (AlbumXMedias albumMedia : albumXMedias) {
                    GreenDaoManager.getInstance().syncAlbumMedias(albumMedia,albumPublish.getCbsNumber());
                }
                GreenDaoManager.getInstance().saveAlbumPublish(albumPublish,response);
                for (AlbumXMedias xMedias : albumXMedias) {
                    GreenDaoManager.getInstance().saveMedias(xMedias.getMedias(),albumPublish.getCbsNumber(),xMedias.getYearsMonth());
                }
            }
        }
    };

    private x albumXCallback=new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            // Request number 5 replays getTouristAlbums.
            handleError(statusCode,responseString,5);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String response) {
            albumPublish = JsonUtil.parseObject(response, AlbumPublish.class);
            if (albumPublish != null) {
                albumXMedias = JsonUtil.parseList(JsonUtil.toMap(response).get("albumXMedias").toString(), AlbumXMedias.class);
                GreenDaoManager.getInstance().saveAlbumPublish(albumPublish,response);
                for (AlbumXMedias xMedias : albumXMedias) {
                    GreenDaoManager.getInstance().saveMedias(xMedias.getMedias(),albumPublish.getCbsNumber(),xMedias.getYearsMonth());
                }
            }
            // Runs whether or not the publish parsed, so the album-round requests and the delayed
            // navigation are also scheduled from here.
            loadCollectionMedia();
        }
    };

    private x albumRoundCallback=new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            // Request number 3, so a retry replays getHistoryVersionWithDate rather than this
            // album-round request.
            handleError(statusCode,responseString,3);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String response) {
            albumPublish = JsonUtil.parseObject(response, AlbumPublish.class);
            if (albumPublish != null) {
                albumXMedias = JsonUtil.parseList(JsonUtil.toMap(response).get("albumXMedias").toString(), AlbumXMedias.class);
                GreenDaoManager.getInstance().saveAlbumPublish(albumPublish,response);
                for (AlbumXMedias xMedias : albumXMedias) {
                    GreenDaoManager.getInstance().saveMedias(xMedias.getMedias(),albumPublish.getCbsNumber(),xMedias.getYearsMonth());
                }
            }
        }
    };

    /**
     * Every path calls proceedAfterCheck except the two update popups; the popups continue through
     * their cancel button.
     */
    private x appUpdateCallback=new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            proceedAfterCheck();
        }

        @Override
        public void a(int statusCode, e_2[] headers, String response) {
            Apps apps = JsonUtil.parseObject(response, Apps.class);
            if (apps == null) {
                proceedAfterCheck();
                return;
            }
            appUrl = apps.getAppUrl();
            // The server's version string is stored through setPushId.
            AppContext.getInstance().setPushId(apps.getVersion());

            // An update is offered only when a download URL exists and compareVersions ranks the
            // server version above the installed one.
            if (!TextUtils.isEmpty(appUrl) && (compareVersions(apps.getVersion(), getVersionName()) > 0)) {
                try {
                    // isForced is read from the raw JSON with optString, which gives an empty
                    // string when the key is absent, so a missing flag behaves like no update.
                    org.json.JSONObject json = new org.json.JSONObject(response);
                    String  isForced=json.optString("isForced");
                    if (TextUtils.isEmpty(isForced)) {
                        proceedAfterCheck();
                        return;
                    }
                    // "1" shows the layout for a required update and "2" the optional one; any
                    // other value continues startup.
                    if ("1".equals(isForced)) {
                        showForcedUpdate(); // 需要强制更新
                    } else if ("2".equals(isForced)) {
                        showOptionalUpdate(); // 可选更新，用户可以选择跳过
                    }else {
                        proceedAfterCheck();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    proceedAfterCheck();
                }

            } else {
                // 当前版本是最新版本，继续后续流程
                proceedAfterCheck();
            }
        }
    };
    private boolean navigated = false;
    /**
     * Read by startMainActivity, which ignores calls within 2000 ms of the last navigation; 0 lets
     * the first call through.
     */
    private long lastNavigateTime = 0L; // 上次跳转时间戳
    protected x tokenCallback = new x() {

        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            // Request number 0: an expired-token 401 here logs the user out instead of refreshing
            // again.
            handleError(statusCode, responseString, 0);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String response) {
            // The access_token key must be present, because toString is called on its value.
            String resp = JsonUtil.toMap(response).get("access_token").toString();
            AppContext.getInstance().setAccessToken(resp);
            // Waits one second before replaying the request recorded in retryTarget.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    retryRequest(retryTarget);
                }
            }, 1000);

        }
    };
    private List<AgeSelectBean> ageSelectList = new ArrayList<>();
    private x ageSelectCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            // Retries the experience-package request every second with no limit; onDestroy stops
            // it by clearing delayHandler.
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ApiClient.getExperiencePackage(ageSelectCallback);
                }
            }, 1000);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String response) {
            if (response != null) {
                ageSelectList = JsonUtil.parseList(response, AgeSelectBean.class);
                // Only the first age entry is used; an empty list skips the album load and
                // navigates at once.
                if (ageSelectList.size() > 0) {
                    AppContext.getInstance().setAgeSelect(ageSelectList.get(0));
                    ApiClient.getAlbumsRound(ageSelectList.get(0).getAge(), ageAlbumCallback);
                } else {
                    startMainActivity();
                }
            }
        }
    };
    private x ageAlbumCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The retry reads index 0 again, so ageSelectList must still hold an entry.
                    ApiClient.getAlbumsRound(ageSelectList.get(0).getAge(), ageAlbumCallback);
                }
            }, 1000);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String response) {
            // The flag is set before parsing, so it is true even when no publish is parsed.
            AppContext.getInstance().setAgeAlbumLoaded(true);
            AlbumPublish publish = JsonUtil.parseObject(response, AlbumPublish.class);
            if (publish != null) {
                List<AlbumXMedias> mediasList = JsonUtil.parseList(JsonUtil.toMap(response).get("albumXMedias").toString(), AlbumXMedias.class);
                GreenDaoManager.getInstance().saveAlbumPublish(publish, response);
                for (AlbumXMedias xMedias : mediasList) {
                    GreenDaoManager.getInstance().saveMedias(xMedias.getMedias(), publish.getCbsNumber(), xMedias.getYearsMonth());
                }
                // The age selection stays set only when the album has at least one media group;
                // otherwise it is cleared.
                if (mediasList.size() > 0) {
                    AppContext.getInstance().setAgeSelect(ageSelectList.get(0));
                } else {
                    AppContext.getInstance().setAgeSelect(null);
                }
            } else {
                AppContext.getInstance().setAgeSelect(null);
            }
            // Navigation follows every parsed response, whatever the album held.
            startMainActivity();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen flags are set on the window before any layout is attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features must be requested before setContentView, which Android enforces by
        // throwing.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        splashView = (RelativeLayout) findViewById(R.id.splash_view);

        viewPager = (ViewPager) findViewById(R.id.vp_splash);
        enterButton = (TextView) findViewById(R.id.btn_come_in);
        splashImage = (ImageView) findViewById(R.id.iv_splash);
        indicator = (CircleIndicator) findViewById(R.id.indicator);

        // One ImageView per splash drawable becomes a guide page.
        List<View> mViewList = new ArrayList<>();
        for (int i = 0; i <splashImages.length ; i++) {
            ImageView imageView = new ImageView(SplashActivity.this);
            imageView.setImageResource(splashImages[i]);
            mViewList.add(imageView);
        }
        BlockViewPagerAdapter adapter = new BlockViewPagerAdapter(mViewList);
        viewPager.setAdapter(adapter);
        // Hides the guide, then writes the two preferences that make initSplashView skip the
        // guide. Because requestPermissionsThenInit runs after these writes, initSplashView now
        // takes the static-image path and starts the update check.
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                splashImage.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.GONE);
                enterButton.setVisibility(View.GONE);
                SharedPrefsUtil.putValue(SplashActivity.this, splashShownKey, false);
                // 32200 matches the threshold that initSplashView checks.
                SharedPrefsUtil.putValue(SplashActivity.this, versionCodeKey, 32200);
                requestPermissionsThenInit();
            }
        });
        // The privacy dialog appears only while "showprivacy" is unset or true and privacyDialogEnabled is
        // on. It cannot be cancelled. Disagreeing only shows a toast, so startup waits until the
        // user agrees.
        if (SharedPrefsUtil.getBoolean2(this,"showprivacy", true)){
            if (AppContext.privacyDialogEnabled){
                PrivacyDialog privacyDialog = new PrivacyDialog();
                privacyDialog.setOnCheckListener(new PrivacyDialog.PrivacyDialogListener() {
                    @Override
                    public void onDisagree() {
                        Toast.makeText(SplashActivity.this,"需要获取您的同意后才可继续使用巧虎视频乐园",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAgree() {
                        // Startup begins before the flag is saved; agreeing is the only way
                        // forward, since the dialog cannot be cancelled.
                        requestPermissionsThenInit();
                        SharedPrefsUtil.putValue(SplashActivity.this, "showprivacy", false);
                    }
                });
                privacyDialog.setCancelable(false);
                privacyDialog.show(getFragmentManager(),"123");
            }else {
                requestPermissionsThenInit();
            }
        }else {
            requestPermissionsThenInit();
        }



    }



    /**
     * Creates a new helper on each call. onRequestPermissionsResult and onActivityResult forward
     * to this field, so it must be set before either arrives.
     */
    private void requestPermissionsThenInit() {
        permissionHelper = new PermissionHelper(this);
        permissionHelper.setOnApplyPermissionListener(new PermissionHelper.PermissionListener() {
            @Override
            public void onPermissionsApplied() {
                initSplashView();
            }
        });
        if(!permissionHelper.isAllGranted()) {
            permissionHelper.applyPermissions();
        } else {
            initSplashView();
        }
    }
    private void initSplashView() {
        indicator.setViewPager(viewPager);

        // Example: on a fresh install the flag defaults to true and the guide shows; after the
        // enter button sets it to false with code 32200, this branch skips the guide.
        boolean showGuide = SharedPrefsUtil.getBoolean2(this, splashShownKey, true);
        int versionCode = SharedPrefsUtil.getInt2(this, versionCodeKey,0);
        if (!showGuide&&versionCode>=32200) {

            splashImage.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            enterButton.setVisibility(View.GONE);

            // With a network, the update check starts after 10 ms; without one, startup continues
            // with no check.
            if (DeviceUtil.isNetworkAvailable()){
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        ApiClient.getAppLatestVersion("3",appUpdateCallback);
                    }
                },10);

            }else{
                proceedAfterCheck();
            }

        }else {
            // The guide path stops here; startup resumes only when the enter button is pressed.
            splashImage.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            enterButton.setVisibility(View.VISIBLE);
        }
        hasHistory=SharedPrefsUtil.getBoolean2(SplashActivity.this,"hashistory"+AppContext.getInstance().getUserId(),false);

        //首次上报
        boolean first = SharedPrefsUtil.getBoolean2(SplashActivity.this,"first_install",true);
        if (first){
            StatisticsReporter.getInstance().reportFirstOpen();
        }
        // Copies the bundled asset into a folder under the external storage root each time this
        // method runs.
        copyEncryptedApp(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DingTalk");
    }
    @Override
    protected void onResume() {
        super.onResume();

    }

    private void onSplashFinished() {
        AppContext.getInstance().setAlreadyShow(true);
        SharedPrefsUtil.putValue(this, "already_show", true);
        // The database session is created before the cached history version is loaded and before
        // any network callback saves through GreenDaoManager.
        initDatabase();
        // Without an access token the user goes straight to the main screen. With a token, the
        // cached history version loads first, and online devices start loadUserInfo one second
        // later.
        if (AppContext.getInstance().getAccessToken() == null) {
            startMainActivity();
        } else {
            if (DeviceUtil.isNetworkAvailable()) {
                syncPurchaseHistory();
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadUserInfo();
                    }
                }, 1000);
            } else {
                syncPurchaseHistory();
            }
        }
        // Posted on every branch, including after an immediate navigation; onDestroy removes it
        // once the activity finishes.
        mainHandler.postDelayed(timeoutTask,10000);
    }



    private void syncPurchaseHistory() {

        GreenDaoManager.getInstance().loadHistoryVersion();
    }


    private void loadUserInfo() {
        // Starts the request chain through userInfoCallback; messages are requested alongside it.
        ApiClient.getNewHistoryVersion(userInfoCallback);
        MessageApi.requestMessages();
    }

    private void loadHomeData() {
        // After 100 ms, the album-round loads and the tourist-album request start together.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadCollectionMedia();
                loadAlbumList();
            }
        },100);
    }
    /**
     * Removes every month that compares lower than "201709" from each list in the three maps and
     * drops keys whose list becomes empty. compareTo is lexical, so "201708" is removed and
     * "201801" kept; this matches date order only for six-digit year-month strings.
     */
    private void filterOldVersions() {
        Iterator<String> iterator = historyVersionMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            List<String> versions = historyVersionMap.get(key);
            // 使用 Iterator 安全删除列表中的旧版本
            Iterator<String> versionIterator = versions.iterator();
            while (versionIterator.hasNext()) {
                String version = versionIterator.next();
                if (version.compareTo("201709") < 0) {
                    versionIterator.remove();
                }
            }
            // 如果某个 key 对应的列表为空，删除该 key
            if (versions.size() == 0) {
                // Removing through the key-set iterator also removes the map entry and avoids a
                // ConcurrentModificationException.
                iterator.remove();
            }
        }

        Iterator<String> iterator1 = purchaseTimeMap.keySet().iterator();
        while (iterator1.hasNext()) {
            String key = iterator1.next();
            List<String> versions = purchaseTimeMap.get(key);
            // 使用 Iterator 安全删除列表中的旧版本
            Iterator<String> versionIterator = versions.iterator();
            while (versionIterator.hasNext()) {
                String version = versionIterator.next();
                if (version.compareTo("201709") < 0) {
                    versionIterator.remove();
                }
            }
            // 如果某个 key 对应的列表为空，删除该 key
            if (versions.size() == 0) {
                iterator1.remove();
            }
        }
        Iterator<String> iterator2 = multiVersionMap.keySet().iterator();
        while (iterator2.hasNext()) {
            String key = iterator2.next();
            List<String> versions = multiVersionMap.get(key);
            // 使用 Iterator 安全删除列表中的旧版本
            Iterator<String> versionIterator = versions.iterator();
            while (versionIterator.hasNext()) {
                String version = versionIterator.next();
                if (version.compareTo("201709") < 0) {
                    versionIterator.remove();
                }
            }
            // 如果某个 key 对应的列表为空，删除该 key
            if (versions.size() == 0) {
                iterator2.remove();
            }
        }

    }



    private void loadAlbumList() {
        ApiClient.getTouristAlbums(albumXCallback);
    }


    private void loadCollectionMedia() {

        // Posts one album-round request per selected id, each 10 ms later.
        for (int i = 0; i < AppContext.getInstance().getSelectedIds().size(); i++) {
            String albumId = AppContext.getInstance().getSelectedIds().get(i);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ApiClient.getAlbumsRound(albumId,albumRoundCallback);
                }
            },10);
        }
        // Navigation is scheduled 100 ms later and does not wait for the album-round responses.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startMainActivity();
            }
        },100);

    }


    /**
     * @function 获取版本号
     * @return 当前应用的版本号
     */
    private String getVersionName() {
        // Returns null when the package lookup fails.
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @function 显示强制更新框
     */
    private void showForcedUpdate() {
        initScreenSize(this);
        showUpdatePopup(splashView, R.layout.update_view);
    }

    /**
     * @function 显示可选更新框
     */
    private void showOptionalUpdate() {
        initScreenSize(this);
        showUpdatePopup(splashView, R.layout.update_view1);
    }

    /**
     * @function 显示布局提示框
     */
    private void showUpdatePopup(View anchorView, int layoutId) {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View contentView = inflater.inflate(layoutId, null);
        Button confirmButton = (Button) contentView.findViewById(R.id.btn_update);
        Button cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);


        // The helper's listener is empty, so granting permissions here does not start the
        // download; the user has to tap again.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                permissionHelper=new PermissionHelper(SplashActivity.this);
                permissionHelper.setOnApplyPermissionListener(new PermissionHelper.PermissionListener() {
                    @Override
                    public void onPermissionsApplied() {

                    }

                });

                if(!permissionHelper.isAllGranted()){
                    permissionHelper.applyPermissions();
                }else{

                    // On Android 8.0 and later, without install permission, the settings page
                    // opens and the tap ends; the user returns and taps again.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (!getPackageManager().canRequestPackageInstalls()) {
                            openInstallPermissionSettings();
                            return;
                        }
                    }

                    // The download starts only while the popup is showing; the progress dialog is
                    // created first because downloadHandler uses it.
                    if (updatePopup.isShowing()) {
                        progressDialog = new ProgressDialog(SplashActivity.this);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置风格为长进度条
                        progressDialog.setMax(100);// 最大值
                        progressDialog.setTitle("正在下载");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        downloadApk();
                    }
                }


            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing restores the window alpha through the dismiss listener before startup
                // continues.
                updatePopup.dismiss();
                proceedAfterCheck();
            }
        });

        // Height is two-thirds of the screen height in dp, then converted; integer division runs
        // first, so 800 dp gives 266 × 2 = 532 dp. Width is 65% by integer steps: if dpToPx
        // returns 1064, width is 1064 / 100 × 65 = 650.
        int Height = DeviceUtil.dpToPx(getResources().getConfiguration().screenHeightDp / 3 * 2);
        int Width = Height / 100 * 65;

        updatePopup = new PopupWindow(contentView, Width, Height);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the activity to 0.6 alpha while the popup shows; onDismiss sets it back to 1.0.
        params.alpha = 0.6f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        updatePopup.setTouchable(true);
        updatePopup.setOutsideTouchable(false);
        updatePopup.setFocusable(false);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        updatePopup.setBackgroundDrawable(dw);
        updatePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
        updatePopup.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
    }

    // 初始化屏幕尺寸
    private void initScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = 552;
        screenHeight = 846;

    }
    Handler downloadHandler = new Handler(){
        // Message 1 carries the percent as text in obj: below 100 it updates the dialog, and at
        // 100 or more it closes the dialog and installs. Message 2 closes the dialog and shows a
        // network toast.
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 1) {
                int progress = Integer.parseInt(msg.obj.toString());
                if (progress < 100) {
                    progressDialog.setProgress(progress);
                } else {
                    progressDialog.dismiss();
                    ToastUtil.showToast(SplashActivity.this,"下载完成");
                    installApk();
                }
            } else if (msg.what == 2) {
                progressDialog.dismiss();
                ToastUtil.showToast(SplashActivity.this,"网络状况不佳，请稍候再试");
            }

        }
    };
    private void downloadApk() {
        FileDownloader.getInstance().downloadFile(downloadHandler,appUrl,apkPath);
    }
    private void installApk() {
        File apkFile = new File(apkPath);
        // A missing file does nothing. A file whose signature does not match is deleted and not
        // installed.
        if (apkFile.exists()) {
            if (!hasMatchingSignature(apkFile)) {
                apkFile.delete();
                ToastUtil.showToast(SplashActivity.this,"安装包校验失败，请稍候再试");
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Android 7.0 and later need a FileProvider content URI with read permission granted;
            // older versions take a file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // 7.0 or later
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(this,"com.qh.tesla.pad.qh_tesla_pad.fileProvider",apkFile);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // The app's own process is killed right after the installer starts.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Returns false when either signature set is missing or empty, when the package names differ,
     * or when any exception is thrown. Comparing as sets ignores signature order.
     */
    private boolean hasMatchingSignature(File apkFile) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            if (!getPackageName().equals(archive.packageName)) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private String buildApkPath() {
        // Used by the field initializer, so it runs when the activity object is built.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                "qh_tv" + File.separator + "qh_tesla_pad.apk";
    }
    /**
     * mkdir creates only the last folder. The target file is overwritten on each call, and the
     * copy reads in 1 KB blocks until read returns -1.
     */
    private void copyEncryptedApp(String assetConfigDir) {

        File assets = new File(assetConfigDir);
        if (!assets.exists()) {
            assets.mkdir();
        }
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(assetConfigDir + "/encryptedApp.dat");
            inputStream = getAssets().open("encryptedApp.dat");
            byte[] buffer = new byte[1024];
            int length = inputStream.read(buffer);
            while (length > 0) {
                outputStream.write(buffer, 0, length);
                length = inputStream.read(buffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The output is flushed before both streams close; an exception while closing is only
            // printed.
            try {
                if (outputStream != null) {
                    outputStream.flush();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns 1, 0 or -1 by comparing dot-separated numeric parts. Example: "1.2.10" against
     * "1.2.9" returns 1 at the third part. "1.2" against "1.2.0" returns 0, since extra zero parts
     * do not count. "1.2" against "1.2.1" returns -1. A non-numeric part throws
     * NumberFormatException.
     */
    public int compareVersions(String ver1, String ver2) {
        if (ver1.equals(ver2)) {
            return 0;
        }
        String[] ver1Split = ver1.split("\\.");
        String[] ver2Split = ver2.split("\\.");

        int length = Math.min(ver1Split.length, ver2Split.length);
        int result = 0;
        int i = 0;

        for (; i < length; i++) {
            result = Integer.parseInt(ver1Split[i]) - Integer.parseInt(ver2Split[i]);
            if (result != 0) {
                break;
            }
        }

        if (result == 0) {
            // After a full match, i equals the shorter length; any extra part above zero in the
            // longer version decides the result.
            for (i = i; i < ver1Split.length; i++) {
                if (Integer.parseInt(ver1Split[i]) > 0) {
                    return 1;
                }
            }
            for (i = i; i < ver2Split.length; i++) {
                if (Integer.parseInt(ver2Split[i]) > 0) {
                    return -1;
                }
            }
            return 0;
        } else {
            return result > 0 ? 1 : -1;
        }
    }

    /**
     * 继续流程
     */
    private void proceedAfterCheck() {
        //以下放需要跳转前 加载的数据
        onSplashFinished();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards to the helper created by requestPermissionsThenInit or by the update popup,
        // whichever was created last.
        permissionHelper.onRequestPermissionsResult(requestCode,permissions,grantResults);

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        permissionHelper.onActivityResult(requestCode,resultCode,data);

    }


    private void startMainActivity( ) {
        // When enabled, a view intent with the qhapp scheme stores its qrNumber query parameter on
        // AppContext before navigating.
        if (AppContext.getInstance().qrEnabled){
            //当处在开户的在线商城或者其它app点击链接进入时 处理

            Intent intent = getIntent();
            String action = intent.getAction();
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri uri = intent.getData();
                if ("qhapp".equals(uri.getScheme())) {
                    String qrNumber = uri.getQueryParameter("qrNumber");
                    if (!TextUtils.isEmpty(qrNumber)){
                        AppContext.getInstance().pendingQrNumber=qrNumber;
                    }

                }
            }
        }

        long currentTime = System.currentTimeMillis();
        // The first call always passes, because lastNavigateTime starts at 0; calls within 2000 ms
        // of a navigation are dropped.
        if (currentTime - lastNavigateTime > 2000) { // 防止重复点击跳转
            lastNavigateTime = currentTime;
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }

    }

    private void initDatabase() {
        // Opens the writable "tesla-db" database and installs a new DAO session on AppContext.
        database = new TeslaOpenHelper(this, "tesla-db", null).getWritableDatabase();
        AppContext.getInstance().setDaoSession(new DaoMaster(database).newSession());
    }



    /**
     * 处理接口错误的情况
     *
     * @param statusCode The HTTP status code.
     * @param response   The response body, if any.
     * @param i          失败请求的编号，用于重试
     */
    public void handleError(int statusCode, String response, int i) {
        // Only a body that parses as ErrorMessage gets the 401 or toast handling below.
        ErrorMessage errorMessage = JsonUtil.parseObject(response, ErrorMessage.class);
        if (errorMessage != null) {
            // A 401 whose description contains "expired" with request 0 logs out, opens login,
            // cancels the timeout and closes this screen. With any other request number it records
            // the number and refreshes the token. A 401 without "expired" does nothing here.
            if (statusCode == 401) {
                // 先处理明确的 401 错误信息
                if (errorMessage.getError_description().contains("expired")) {
                    if (i == 0) {
                        // token 错误，要求用户重新登录
                        AppContext.getInstance().logout();
                        LoginNavigator.startLoginActivity(SplashActivity.this);
                        mainHandler.removeCallbacks(timeoutTask);
                        finish();

                    } else {
                        // 非 token 错误，尝试刷新 token
                        this.retryTarget = i;
                        ApiClient.refreshTokenWithCallback(tokenCallback);
                    }
                }
            } else {
                // 处理其他非 401 错误
                ToastUtil.showToast(SplashActivity.this, "当前网络不佳,请检查网络");
            }
        }

        // A 429 replays the same request after one second, whether or not the body parsed; a
        // parsed body also shows the network toast first.
        if (statusCode == 429) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    retryRequest(i);
                }
            }, 1000);
        }
    }

    private void retryRequest(int i) {

        // Maps request numbers to requests: 0 token refresh, 1 user info, 2 collection, 3 home
        // round, 4 multi-version albums, 5 tourist albums. Any other number sends nothing.
        if (i == 0) {
            // 刷新 token 请求
            ApiClient.refreshTokenWithCallback(tokenCallback);
        } else if (i == 1) {
            // 获取用户信息
            ApiClient.getNewHistoryVersion(userInfoCallback);
        } else if (i == 2) {
            // 获取集合媒体
            ApiClient.getCollectionMedias(collectionCallback);
        } else if (i == 3) {
            // 获取历史版本信息
            ApiClient.getHistoryVersionWithDate(homeRoundCallback);
        } else if (i == 4) {

            ApiClient.getMultiVersionAlbums(albumNumber, albumRegion, albumCategory,"", albumCallback);
        } else if (i == 5) {

            ApiClient.getTouristAlbums(albumXCallback);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels timeoutTask, pending retries and delayed loads, so none of them run after the
        // activity is gone, and delayHandler's retries likewise.
        mainHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);

    }

    private void openInstallPermissionSettings() {
        // Opens this package's page for installing unknown apps; no result is handled, so the user
        // taps update again after returning.
        Uri packageUri = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        startActivity(intent);
    }
}

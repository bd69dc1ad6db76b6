/*
 * Drives the login screen: a ViewPager holds a phone-code page and a password page, and when
 * either page reports a successful check, a chain of network requests runs before MainActivity
 * opens. Each response handler starts the next request, some after a short delay on delayHandler.
 * The order is purchase history, an optional expire rule, round version, collections, tourist
 * albums, one album round per selected id, and then the user-state check. That check either leaves
 * at once or first fetches an experience package. Results pass between steps through this class's
 * fields, the AppContext singleton, shared preferences and the GreenDao store. A 30-second timer
 * on mainHandler forces the move to MainActivity if the chain stalls, and goToMain cancels that
 * timer and ignores repeated calls.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import b.a.a.a.Header;
import b.a.a.a.e_2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.c.a.a.x;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.adapter.FragAdapter;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.api.DownloadRecorder;
import com.qh.tesla.pad.qh_tesla_pad.api.ImageLoadHelper;
import com.qh.tesla.pad.qh_tesla_pad.api.MessageApi;
import com.qh.tesla.pad.qh_tesla_pad.api.StatisticsReporter;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.AgeSelectBean;
import com.qh.tesla.pad.qh_tesla_pad.bean.AlbumPublish;
import com.qh.tesla.pad.qh_tesla_pad.bean.AlbumXMedias;
import com.qh.tesla.pad.qh_tesla_pad.bean.CollectionMedia;
import com.qh.tesla.pad.qh_tesla_pad.bean.HelpBean;
import com.qh.tesla.pad.qh_tesla_pad.bean.HistoryVersion;
import com.qh.tesla.pad.qh_tesla_pad.bean.HomeRoundBean;
import com.qh.tesla.pad.qh_tesla_pad.bean.LoginUserBean;
import com.qh.tesla.pad.qh_tesla_pad.bean.Media;
import com.qh.tesla.pad.qh_tesla_pad.bean.NewABVersion;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadManager;
import com.qh.tesla.pad.qh_tesla_pad.fragment.AccountLoginFragment;
import com.qh.tesla.pad.qh_tesla_pad.fragment.PhoneLoginFragment;
import com.qh.tesla.pad.qh_tesla_pad.ui.dialog.DialogFactory;
import com.qh.tesla.pad.qh_tesla_pad.ui.dialog.LoadingDialog;
import com.qh.tesla.pad.qh_tesla_pad.util.BehaviorReporter;
import com.qh.tesla.pad.qh_tesla_pad.util.DateUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.DateUtil2;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.LoadingManager;
import com.qh.tesla.pad.qh_tesla_pad.util.LogUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.OrderTypeUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.PageTracker;
import com.qh.tesla.pad.qh_tesla_pad.util.SharedPrefsUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.StageProgression;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Both login fragments report into this one activity through their own AccountCheckListener
 * interfaces, so phone and password logins run the same post-login chain.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, AccountLoginFragment.AccountCheckListener, PhoneLoginFragment.AccountCheckListener {

    @BindView(R.id.tv_register)
    public TextView mRegisterView;

    @BindView(R.id.viewpager)
    public ViewPager viewPager;

    @BindView(R.id.login_cancel)
    public ImageView mTVBack;

    @BindView(R.id.root_login)
    public LinearLayout mRootLayout;

    @BindView(R.id.iv_help)
    public ImageView ivHelp;
    /**
     * Holds only the 30-second fallback posted in onCheckSuccess; goToMain and onDestroy both
     * clear it, so the fallback fires only while the chain is still unfinished.
     */
    private Handler mainHandler = new Handler();

    /**
     * Index-aligned with fragments: title 0 belongs to the phone page and title 1 to the password
     * page.
     */
    private List<String> titles = new ArrayList<>();
    /**
     * Index 0 is the phone page and index 1 the password page; showPhoneLogin and showAccountLogin
     * rely on this order.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Read from the "tab" intent extra (default 0); any value above 0 makes goToMain keep the back
     * stack and forward the tab.
     */
    private int tabIndex = 0;

    /**
     * Null until first shown and set back to null by dismissLoadingDialog, so the next show builds
     * a fresh dialog.
     */
    private LoadingDialog loadingDialog;

    /**
     * Filled by ageSelectCallback; loginDataCallback reads its first element and is only requested
     * after this list proved non-empty.
     */
    private List<AgeSelectBean> ageSelectBeans;
    private List<CollectionMedia> collectionMedias = new ArrayList<>();
    /**
     * Set by helpCallback; the help button does nothing until this holds a non-empty origin URL.
     */
    private HelpBean helpBean;
    /**
     * Schedules the delayed chain steps and the post-login reports; onDestroy drops whatever is
     * still queued.
     */
    private Handler delayHandler = new Handler();
    /**
     * Together with maxMonth, filled only for orders whose category contains "G1", and reused by
     * orderInfoCallback when it saves the order type.
     */
    private String maxVersion;
    private String maxMonth;
    private AlbumPublish albumPublish;
    private List<String> pendingVersions = new ArrayList<>();
    private List<AlbumXMedias> albumXMedias = new ArrayList<>();
    /**
     * Purchase history keyed as in the response; pruned by removeOldVersions, then published to
     * AppContext as the tag map and saved with the history record.
     */
    private Map<String, List<String>> historyVersions = new HashMap<>();
    /**
     * Filled from the response's purchase-time map, pruned the same way and published to
     * AppContext as the group map.
     */
    private Map<String, List<String>> purchaseTimes = new HashMap<>();
    /**
     * Filled from the response's multi-version map, pruned the same way and published to
     * AppContext as the cache map.
     */
    private Map<String, List<String>> multiVersions = new HashMap<>();
    private x albumCopyrightCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            LogUtil.error("LoginActivity", responseString);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            albumPublish = JsonUtil.fromJson(responseString, AlbumPublish.class);
            if (albumPublish != null) {
                // The album list is parsed a second time from the raw JSON's "albumXMedias" field,
                // because the AlbumPublish bean alone does not yield the typed list.
                albumXMedias = JsonUtil.fromJsonList(JsonUtil.parseObject(responseString).get("albumXMedias").toString(), AlbumXMedias.class);
                for (AlbumXMedias album : albumXMedias) {
                    List<Media> medias = album.getMedias();
                    if (medias.size() > 0) {
                        for (int i = 0; i < medias.size(); i++) {
                            medias.get(i).setCopyright(album.getCopyright());
                        }
                    }
                }
                // The publish record and raw JSON are saved first, then each album's medias are
                // saved under the publish's cbsNumber and that album's yearsMonth.
                GreenDaoManager.getInstance().saveAlbumPublish(albumPublish, responseString);
                for (AlbumXMedias album : albumXMedias) {
                    GreenDaoManager.getInstance().saveMedias(album.getMedias(), albumPublish.getCbsNumber(), album.getYearsMonth());
                }
            }
        }
    };
    /**
     * fetchMedias sends one request per selected id with this handler, so albumPublish and
     * albumXMedias end up holding whichever response arrived last.
     */
    private x albumSyncCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            LogUtil.error("LoginActivity", responseString);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            albumPublish = JsonUtil.fromJson(responseString, AlbumPublish.class);
            if (albumPublish != null) {
                albumXMedias = JsonUtil.fromJsonList(JsonUtil.parseObject(responseString).get("albumXMedias").toString(), AlbumXMedias.class);
                GreenDaoManager.getInstance().saveAlbumPublish(albumPublish, responseString);
                for (AlbumXMedias album : albumXMedias) {
                    GreenDaoManager.getInstance().saveMedias(album.getMedias(), albumPublish.getCbsNumber(), album.getYearsMonth());
                }
            }
        }
    };
    /**
     * Runs after statisticSignIn succeeds and trims the locally queued records stored under
     * "statistics".
     */
    private x statisticsCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            LogUtil.error("LoginActivity", responseString);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            String statics = SharedPrefsUtil.getString2(getApplicationContext(), "statistics", "[]");
            List list = JsonUtil.toList(statics);
            // Drop the first ten uploaded records, or everything when fewer remain
            if (list.size() != 0) {
                if (list.size() < 10) {
                    SharedPrefsUtil.putValue(getApplicationContext(), "statistics", "[]");
                } else {
                    // With 25 stored records the sublist keeps indexes 10 to 24, so 15 remain;
                    // with 7 the store becomes "[]"; an empty list is left as it was.
                    SharedPrefsUtil.putValue(getApplicationContext(), "statistics", JsonUtil.toJsonString(list.subList(10, list.size())));
                }
            }
        }
    };
    /**
     * Last step of the experience-package branch: it persists the first age's album round, records
     * which age is selected and always ends in goToMain.
     */
    private x loginDataCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            LogUtil.error("LoginActivity", responseString);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            // Tabs are hidden whatever the response holds, before any parsing.
            AppContext.getInstance().setHideTabs(true);
            AlbumPublish pub = JsonUtil.fromJson(responseString, AlbumPublish.class);
            if (pub != null) {
                List<AlbumXMedias> albumMedias = JsonUtil.fromJsonList(JsonUtil.parseObject(responseString).get("albumXMedias").toString(), AlbumXMedias.class);
                GreenDaoManager.getInstance().saveAlbumPublish(pub, responseString);
                for (AlbumXMedias xMedia : albumMedias) {
                    GreenDaoManager.getInstance().saveMedias(xMedia.getMedias(), pub.getCbsNumber(), xMedia.getYearsMonth());
                }
                // The first age from ageSelectBeans is kept only when the round actually has
                // albums; otherwise the selection is cleared so the main screen shows none.
                if (albumMedias.size() > 0) {
                    AppContext.getInstance().setAgeSelect(ageSelectBeans.get(0));
                } else {
                    AppContext.getInstance().setAgeSelect(null);
                }

            } else {
                AppContext.getInstance().setAgeSelect(null);
            }
            goToMain();

        }
    };
    /**
     * Receives the experience-package list; a non-empty list shows the banner and asks for the
     * first age's album round, and an empty list goes straight to the main screen.
     */
    private x ageSelectCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            LogUtil.error("LoginActivity", responseString);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            // A null response starts no further step, so only the 30-second fallback then leaves
            // the screen.
            if (responseString != null) {
                ageSelectBeans = JsonUtil.fromJsonList(responseString, AgeSelectBean.class);
                if (ageSelectBeans.size() > 0) {
                    AppContext.getInstance().setShowBanner(true);
                    AppContext.getInstance().setAgeSelect(ageSelectBeans.get(0));
                    ApiClient.getAlbumsRound(ageSelectBeans.get(0).getAge(), loginDataCallback);
                } else {
                    AppContext.getInstance().setShowBanner(false);
                    goToMain();
                }
            }
        }
    };
    /**
     * Caches the tourist albums and then always calls fetchMedias, even when parsing yields null,
     * so the chain continues past this step.
     */
    private x albumFetchCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            LogUtil.error("LoginActivity", responseString);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            albumPublish = JsonUtil.fromJson(responseString, AlbumPublish.class);
            if (albumPublish != null) {
                albumXMedias = JsonUtil.fromJsonList(JsonUtil.parseObject(responseString).get("albumXMedias").toString(), AlbumXMedias.class);
                GreenDaoManager.getInstance().saveAlbumPublish(albumPublish, responseString);
                for (AlbumXMedias album : albumXMedias) {
                    GreenDaoManager.getInstance().saveMedias(album.getMedias(), albumPublish.getCbsNumber(), album.getYearsMonth());
                }
            }
            fetchMedias();
        }
    };

    /**
     * Both login pages end up here on a failed check; the failure is only reported, and the chain
     * is not started.
     */
    @Override
    public void onCheckFailure(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
        StatisticsReporter.getInstance().reportError(responseString, "登录异常");
    }

    /**
     * The password login reports here too; its headers are the same e_2 array.
     */
    @Override
    public void onAccountCheckError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        onCheckFailure(statusCode, (e_2[]) headers, responseString, throwable);
    }

    /**
     * Forwards the password page's result to onCheckSuccess, casting the headers as in
     * onAccountCheckError.
     */
    @Override
    public void onAccountCheckResult(int statusCode, Header[] headers, String responseString, String clientId) {
        onCheckSuccess(statusCode, (e_2[]) headers, responseString, clientId);
    }

    /**
     * Entry point of the post-login chain. It swaps the fragment's spinner for this activity's
     * dialog and syncs cookies. Only on status 200 does it store the user, queue statistics,
     * configure downloads and request purchase history, which starts the chain.
     */
    @Override
    public void onCheckSuccess(int statusCode, e_2[] headers, String responseString, String clientId) {
        LoadingManager.getInstance().dismiss();
        showLoginDialog();
        ImageLoadHelper.syncCookies();
        if (statusCode == 200) {
            LoginUserBean user = JsonUtil.fromJson(responseString, LoginUserBean.class);
            AppContext.getInstance().saveLoginUser(user);
            GreenDaoManager.getInstance().saveLoginUser(user);
            // Sign-in statistics, the login record and storage setup do not depend on each other;
            // only the history request continues the chain.
            fetchStatistics();
            DownloadRecorder.logLogin(clientId);
            initStorage();
            ApiClient.getNewHistoryVersion(buyHistoryCallback);
        }
        // Fallback: leave for the main screen if the login chain has not finished in time
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.getInstance(), "服务器内部错误，请稍后重试~", Toast.LENGTH_SHORT).show();
                // The fallback is posted whatever the status code, so a non-200 check also leaves
                // for the main screen after 30 seconds unless the activity is destroyed first.
                goToMain();
            }
        }, 30 * 1000);
    }

    /**
     * Rebuilds the set of collected media publish ids, then fetches tourist albums one second
     * later.
     */
    private x collectionCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            LogUtil.error("LoginActivity", responseString);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            collectionMedias = JsonUtil.fromJsonList(responseString, CollectionMedia.class);
            // The shared set is cleared first so ids from an earlier session don't survive into
            // this user's set.
            AppContext.getInstance().getCollectedMedPubIds().clear();
            for (CollectionMedia media : collectionMedias) {
                AppContext.getInstance().getCollectedMedPubIds().add(media.getMedia().getMedPubId());
            }
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchAlbums();
                }
            }, 1000);
        }
    };
    /**
     * Collects the names from the round list as the selected ids, removes duplicates, saves the
     * raw response as the round version and fetches collections one second later.
     */
    private x homeRoundCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            LogUtil.error("LoginActivity", responseString);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            List<HomeRoundBean> homeRoundBeens = JsonUtil.fromJsonList(responseString, HomeRoundBean.class);
            List<String> selectedIds = new ArrayList<>();
            for (HomeRoundBean homeRoundBean : homeRoundBeens) {
                selectedIds.add(homeRoundBean.getName());
            }
            // Removes every later duplicate and keeps first occurrences in order. Counting j down
            // keeps indexes below j valid after a removal. Example: [a,b,a,c,b]: i=0 removes index
            // 2, giving [a,b,c,b]; i=1 removes index 3, giving [a,b,c].
            for (int i = 0; i < selectedIds.size() - 1; i++)
                for (int j = selectedIds.size() - 1; j > i; j--) {
                    if (selectedIds.get(j).equals(selectedIds.get(i))) {
                        selectedIds.remove(j);
                    }
                }
            AppContext.getInstance().setSelectedIds(selectedIds);
            GreenDaoManager.getInstance().saveRoundVersion(responseString);
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ApiClient.getCollectionMedias(collectionCallback);
                }
            }, 1000);
        }
    };
    /**
     * Scratch list, replaced for every map entry so each key in historyVersions and multiVersions
     * gets its own list.
     */
    private List<String> tempVersions;


    /**
     * Handles the purchase history. It caches the raw response per user, builds the version maps
     * and the flat version list in AppContext, saves the record with today's date, chooses between
     * the expire-rule step and the round-version step, and schedules the delayed reports.
     */
    private x buyHistoryCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            LogUtil.error("LoginActivity", responseString);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            if (responseString != null) {
                // Raw history is stored under a key that includes the user id, so each account on
                // the device keeps its own copy.
                SharedPrefsUtil.putValue(LoginActivity.this, "buy_history" + AppContext.getInstance().getUserId(), responseString);
                AppContext.getInstance().setBuyHistoryLoaded(true);
                HistoryVersion versions = JsonUtil.fromJson(responseString, HistoryVersion.class);
                if (versions != null) {
                    if (versions.getHistoryVersions() != null) {
                        // Each history key is also added to AppContext's pending tasks;
                        // checkUserState later skips the experience package when this set is
                        // non-empty.
                        Iterator iterator = versions.getHistoryVersions().entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry entry = (Map.Entry) iterator.next();
                            tempVersions = new ArrayList<>();
                            for (String month : (List<String>) entry.getValue()) {
                                tempVersions.add(month);
                            }
                            historyVersions.put((String) entry.getKey(), tempVersions);
                            String purchaseId = (String) entry.getKey();
                            AppContext.getInstance().getPendingTasks().add(purchaseId);
                        }
                        Iterator iterator1 = versions.getPurchaseTime().entrySet().iterator();
                        while (iterator1.hasNext()) {
                            Map.Entry entry = (Map.Entry) iterator1.next();
                            List values = (List) entry.getValue();
                            purchaseTimes.put((String) entry.getKey(), values);
                        }
                        Iterator it = versions.getMultiVersion().entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry entry = (Map.Entry) it.next();
                            tempVersions = new ArrayList<>();
                            for (String month : (List<String>) entry.getValue()) {
                                tempVersions.add(month);
                            }
                            multiVersions.put((String) entry.getKey(), tempVersions);
                        }
                        // Pruning runs before the flat list is built, so the list and the maps
                        // published to AppContext hold only the kept months.
                        removeOldVersions();
                        List<NewABVersion> abVersions = new ArrayList<>();
                        Iterator<HashMap.Entry<String, List<String>>> iterator2 = historyVersions.entrySet().iterator();
                        while (iterator2.hasNext()) {
                            Map.Entry entry = (Map.Entry) iterator2.next();
                            for (int i = 0; i < ((List<String>) entry.getValue()).size(); i++) {
                                NewABVersion newABVersion = new NewABVersion();
                                newABVersion.version = (String) entry.getKey();
                                newABVersion.yearsMonth = ((List<String>) entry.getValue()).get(i);
                                // Purchase time and multi-version are paired with a month by
                                // index, and only when their list is exactly as long as the month
                                // list. For example, months [201801,201802] with purchase times
                                // [t1,t2] give t1 and t2, but a single purchase time leaves both
                                // unset.
                                if (purchaseTimes.get(entry.getKey()) != null && purchaseTimes.get(entry.getKey()).size() == ((List<String>) entry.getValue()).size()) {
                                    newABVersion.purchaseTime = purchaseTimes.get(entry.getKey()).get(i);
                                }
                                if (multiVersions.get(entry.getKey()) != null && multiVersions.get(entry.getKey()).size() == ((List<String>) entry.getValue()).size()) {
                                    newABVersion.multiVersion = multiVersions.get(entry.getKey()).get(i);
                                }
                                abVersions.add(newABVersion);
                            }
                        }
                        AppContext.getInstance().setAbVersions(abVersions);
                        AppContext.getInstance().setTagMap(historyVersions);
                        AppContext.getInstance().setGroupMap(purchaseTimes);
                        AppContext.getInstance().setCacheMap(multiVersions);
                        AppContext.getInstance().setSessionKey(versions.getVersion());
                        versions.setCreateDay(DateUtil.today());
                        versions.setHistoryVersions(historyVersions);
                        GreenDaoManager.getInstance().saveHistoryVersion(versions);
                    } else {
                        AppContext.getInstance().setTagMap(versions.getHistoryVersions());
                        AppContext.getInstance().setSessionKey(versions.getVersion());
                        AppContext.getInstance().setCacheMap(versions.getMultiVersion());
                        AppContext.getInstance().setGroupMap(versions.getPurchaseTime());
                        versions.setCreateDay(DateUtil.today());
                        versions.setHistoryVersions(versions.getHistoryVersions());
                        GreenDaoManager.getInstance().saveHistoryVersion(versions);
                    }
                }
                // Max version and max month are copied into AppContext on both branches, before
                // the order category is checked.
                AppContext.getInstance().lastSearch = versions.getMaxVersion();
                AppContext.getInstance().lastQuery = versions.getMaxMonth();
                String orderCategory = versions.getOrderCategory();
                // Only orders whose category contains "G1" take the expire-rule detour; all others
                // go straight to the round-version request.
                if (!TextUtils.isEmpty(orderCategory) && orderCategory.contains("G1")) {
                    maxMonth = versions.getMaxMonth();
                    maxVersion = versions.getMaxVersion();
                    String result = StageProgression.getNextStage(maxVersion, maxMonth);
                    // A result longer than three characters is split on commas, and its first two
                    // parts become pageTag and subTag and the expire-rule arguments. Any shorter
                    // result skips the detour.
                    if (result.length() > 3) {
                        String[] split = result.split(",");
                        AppContext.getInstance().pageTag = split[0];
                        AppContext.getInstance().subTag = split[1];
                        ApiClient.getExpireRule(split[0], split[1], orderInfoCallback);
                    } else {
                        ApiClient.getHistoryVersionWithDate(homeRoundCallback);
                    }
                } else {
                    ApiClient.getHistoryVersionWithDate(homeRoundCallback);

                }
            }
            // The per-user "hashistory" flag mirrors whether any history keys were queued,
            // including tasks already pending in AppContext.
            if (AppContext.getInstance().getPendingTasks().size() > 0) {
                SharedPrefsUtil.putValue(LoginActivity.this, "hashistory" + AppContext.getInstance().getUserId(), true);
            } else {
                SharedPrefsUtil.putValue(LoginActivity.this, "hashistory" + AppContext.getInstance().getUserId(), false);
            }
            // The version report, the one-time location report and the daily-activity report are
            // staggered at 1.5, 2 and 2.5 seconds after the history response.
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    StatisticsReporter.getInstance().reportVersionUser();
                }
            }, 1500);
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The location report and the stored login time depend on the boolean read
                    // under the bare user id; the login time written here is what reportDailyLive
                    // later reads.
                    if (!SharedPrefsUtil.getBoolean2(LoginActivity.this, AppContext.getInstance().getUserId(), false)) {
                        StatisticsReporter.getInstance().reportLocation();
                        SharedPrefsUtil.putValue(LoginActivity.this, AppContext.getInstance().getUserId() + "logintime", System.currentTimeMillis());
                    }
                }
            }, 2000);
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportDailyLive();
                }
            }, 2500);
            // Device binding is requested on every response of this step, including one with a
            // null body.
            MessageApi.bindDevice();
        }
    };
    /**
     * Result of the expire-rule request for G1 orders. Both variants continue the chain with the
     * round-version request, so the order data only adjusts AppContext fields.
     */
    x orderInfoCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            // Without a rule response the user type falls back to "E".
            AppContext.getInstance().userType = "E";
            ApiClient.getHistoryVersionWithDate(homeRoundCallback);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            // The next step is requested before parsing, so the chain continues whatever the body
            // contains.
            ApiClient.getHistoryVersionWithDate(homeRoundCallback);
            JSONObject object = JSONObject.parseObject(responseString);
            if ("200".equals(object.getString("code"))) {
                JSONObject data = object.getJSONObject("data");
                String baseDay = data.getString("baseDay");
                String purchaseTime = data.getString("purchaseTime");
                String userType = data.getString("type");
                // A base day that is not in the future clears the order fields and leaves the user
                // type as "E", and the order type is not saved.
                if (!DateUtil2.isFutureDate(baseDay)) {
                    AppContext.getInstance().userType = "";
                    AppContext.getInstance().typeId = "";
                    AppContext.getInstance().categoryId = "";
                    AppContext.getInstance().pageTag = "";
                    AppContext.getInstance().subTag = "";
                    AppContext.getInstance().userType = "E";
                    return;
                }
                // With a future base day the type is saved together with the max month and version
                // taken from the history response; purchase time and base day go into categoryId
                // and typeId.
                OrderTypeUtil.save(userType, maxMonth, maxVersion);
                AppContext.getInstance().userType = userType;
                AppContext.getInstance().categoryId = purchaseTime;
                AppContext.getInstance().typeId = baseDay;
            }
        }
    };
    /**
     * Requested from initIntent when the screen opens; the parsed bean is what the help button
     * later passes to HelpActivity.
     */
    private x helpCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            LogUtil.error("LoginActivity", "mHelpHandler:" + responseString);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            helpBean = JsonUtil.fromJson(responseString, HelpBean.class);
            if (helpBean != null) {
                if (!TextUtils.isEmpty(helpBean.getOriginUrl())) {

                }
            }
        }
    };
    /**
     * Time of the last accepted goToMain call; calls within 2000 ms of it are ignored.
     */
    private long lastClickTime = 0;
    /**
     * Set by reportDailyLive and used by liveStatCallback to build the per-day "already reported"
     * key, so it must be set before that request completes.
     */
    private String loginDay;
    /**
     * Daily-activity report with a retry counter kept in preferences under "dayLive". The
     * Throwable variant retries after 2 seconds while the counter is below 5. Starting at 0,
     * failures raise it to 5 over five retries, and the next failure resets it to 0 without
     * retrying.
     */
    private x liveStatCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String s, Throwable throwable) {
            LogUtil.info("statistics_new", "会员用户日常打开统计onFailure" + s);
            int dayLive = SharedPrefsUtil.getInt2(AppContext.getApp(), "dayLive", 0);
            // Retry up to five times, then reset the counter
            if (dayLive < 5) {
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The retry recomputes today's start time, so a retry that crosses
                        // midnight reports the new day.
                        Long dateStart = DateUtil2.parseDayStart(DateUtil2.formatDayStart(System.currentTimeMillis()));
                        long loginTime = SharedPrefsUtil.getLong2(getApplicationContext(), AppContext.getInstance().getUserId() + "logintime", System.currentTimeMillis());
                        ApiClient.statisticActive(dateStart, loginTime, liveStatCallback);
                        SharedPrefsUtil.putValue(AppContext.getApp(), "dayLive", dayLive + 1);
                    }
                }, 2000);
            } else {
                SharedPrefsUtil.putValue(AppContext.getApp(), "dayLive", 0);
            }
        }

        @Override
        public void a(int statusCode, e_2[] headers, String s) {
            SharedPrefsUtil.putValue(AppContext.getApp(), "dayLive", 0);
            LogUtil.info("statistics_new", "会员用户日常打开统计onSuccess" + s);
            // Success clears the retry counter and marks this user as reported for loginDay, so
            // reportDailyLive skips the request for the rest of that day.
            SharedPrefsUtil.putValue(getApplicationContext(), loginDay + AppContext.getInstance().getUserId(), true);
        }
    };

    /**
     * Builds the screen, binds views, sizes the panel, creates the login pages and reads the
     * intent. It shows a one-time-per-day notice by comparing today's formatted date with the
     * stored "login_version_time".
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The title bar is removed before setContentView, which is the only point at which a
        // window feature can still be requested.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        adjustRootLayout();
        initFragments();
        initIntent();
        mRegisterView.setVisibility(View.INVISIBLE);
        setFinishOnTouchOutside(false);
        String version_time = SharedPrefsUtil.getString2(LoginActivity.this, "login_version_time", "");
        // The notice shows when the stored date differs from today, including on first launch when
        // nothing is stored; today's date is written right after, so it shows at most once per
        // day.
        if (!version_time.equals(DateUtil2.formatDate(System.currentTimeMillis()))) {
            new AlertDialog.Builder(this).setCancelable(false)
                    .setTitle("提示")
                    .setMessage("您当前使用的APP为安卓平板版")
                    .setNegativeButton("确定", null).create().show();
        }
        SharedPrefsUtil.putValue(LoginActivity.this, "login_version_time", DateUtil2.formatDate(System.currentTimeMillis()));
    }

    /**
     * Sizes the login panel to two fifths of the screen width, computed in integer steps (1280
     * gives 1280/5*2 = 512, then passed to DeviceUtil.scale), and to the full display height, with
     * 20 dp vertical padding.
     */
    private void adjustRootLayout() {
        ViewGroup.LayoutParams params = mRootLayout.getLayoutParams();
        int boxWidthDp = AppContext.getInstance().getScreenWidth() / 5 * 2;
        int scale = DeviceUtil.scale(boxWidthDp);
        params.height = getWindowManager().getDefaultDisplay().getHeight();
        params.width = scale;
        mRootLayout.setPadding(0, DeviceUtil.dpToPx(20), 0, DeviceUtil.dpToPx(20));
        mRootLayout.setLayoutParams(params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with trackPageEnd in onPause so each visible period of the login page is tracked.
        PageTracker.trackPageStart(this, "登录");
    }

    @Override
    protected void onPause() {
        PageTracker.trackPageEnd(this, "登录");
        super.onPause();
    }

    /**
     * Close finishes the screen, register opens RegisterActivity and finishes this one, and help
     * opens HelpActivity only after helpCallback has delivered a bean with a URL.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_cancel:
                finish();
                break;
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterActivity.class));
                finish();
                break;
            case R.id.iv_help:
                // Before the help response arrives, or when it has no URL, the tap is ignored.
                if (helpBean == null || TextUtils.isEmpty(helpBean.getOriginUrl())) {
                    return;
                }
                Intent intent = new Intent(this, HelpActivity.class);
                intent.putExtra("help_bean", helpBean);
                startActivity(intent);
                break;
        }
    }

    /**
     * Wires the click listeners, then adds the phone and password pages with matching titles
     * before the adapter is built, because the adapter receives both lists as they are at that
     * moment.
     */
    public void initFragments() {
        mTVBack.setOnClickListener(this);
        mRegisterView.setOnClickListener(this);
        ivHelp.setOnClickListener(this);
        PhoneLoginFragment phoneLoginFragment = new PhoneLoginFragment();
        AccountLoginFragment accountLoginFragment = new AccountLoginFragment();
        fragments.add(phoneLoginFragment);
        fragments.add(accountLoginFragment);
        titles.add("短信验证码登录");
        titles.add("账号密码登录");
        setupTabColors();
        setupViewPager();
    }

    private void setupViewPager() {
        FragAdapter adapter = new FragAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
    }

    private void setupTabColors() {
        int primaryColor = AppContext.getInstance().getPrimaryColor();
        // A primary color of 0 means none is set, so the colorPrimary resource id is used instead.
        if (primaryColor == 0) {
            primaryColor = R.color.colorPrimary;
        }
        int[] colors = {getResources().getColor(R.color.white), getResources().getColor(primaryColor)};
        // The first row matches selected and enabled states and maps to white; the empty row
        // matches every other state and maps to the primary color, so it has to stay last.
        int[][] states = {
                {android.R.attr.state_selected, android.R.attr.state_enabled,},
                {}
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
    }

    /**
     * Requests the help content as soon as the screen opens and reads the tab index that goToMain
     * forwards later.
     */
    public void initIntent() {
        ApiClient.getTouristContent(1, helpCallback);
        Intent intent = getIntent();
        tabIndex = intent.getIntExtra("tab", 0);
    }


    public void showPhoneLogin() {
        viewPager.setCurrentItem(0);
    }

    public void showAccountLogin() {
        viewPager.setCurrentItem(1);
    }

    /**
     * Sends the daily-activity report only if this user has not been marked as reported for today.
     * It uses today's start time and the stored login time, or the current time when none is
     * stored.
     */
    private void reportDailyLive() {
        loginDay = DateUtil2.formatDate(System.currentTimeMillis());
        Long dateStart = DateUtil2.parseDayStart(DateUtil2.formatDayStart(System.currentTimeMillis()));
        long loginTime = SharedPrefsUtil.getLong2(getApplicationContext(), AppContext.getInstance().getUserId() + "logintime", System.currentTimeMillis());
        boolean reportedToday = SharedPrefsUtil.getBoolean2(getApplicationContext(), loginDay + AppContext.getInstance().getUserId(), false);
        if (!reportedToday) {
            ApiClient.statisticActive(dateStart, loginTime, liveStatCallback);
        }
    }

    private void fetchStatistics() {
        ApiClient.statisticSignIn(getApplicationContext(), statisticsCallback);
    }

    /**
     * Points the download manager at an encrypted-data file under external storage and a per-user
     * save directory under the app's "video" files dir, and sets a task limit of two; it runs
     * before any chain step that might download.
     */
    private void initStorage() {
        DownloadManager.getInstance(this)
                .setEncryptedPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DingTalk/encryptedApp.dat");
        DownloadManager.getInstance(this)
                .setSavePath(getExternalFilesDir("video") + AppContext.getInstance().getUserId());
        DownloadManager.getInstance(this)
                .setMaxTaskCount(2);
    }

    // Drops every month before 201709 and any key left without months
    private void removeOldVersions() {
        // Months are compared as strings, which orders correctly for equal-length digit strings:
        // "201708" sorts below "201709" and is removed, while "201801" stays. A key whose list
        // becomes empty is removed through the key iterator, which keeps the map iteration valid.
        Iterator<String> it1 = historyVersions.keySet().iterator();
        while (it1.hasNext()) {
            List<String> value = historyVersions.get(it1.next());
            Iterator<String> it2 = value.iterator();
            while (it2.hasNext()) {
                if (it2.next().compareTo("201709") < 0) {
                    it2.remove();
                }
            }
            if (value.size() == 0) {
                it1.remove();
            }
        }

        Iterator<String> it3 = purchaseTimes.keySet().iterator();
        while (it3.hasNext()) {
            List<String> value = purchaseTimes.get(it3.next());
            Iterator<String> it4 = value.iterator();
            while (it4.hasNext()) {
                if (it4.next().compareTo("201709") < 0) {
                    it4.remove();
                }
            }
            if (value.size() == 0) {
                it3.remove();
            }
        }

        Iterator<String> it5 = multiVersions.keySet().iterator();
        while (it5.hasNext()) {
            List<String> value = multiVersions.get(it5.next());
            Iterator<String> it6 = value.iterator();
            while (it6.hasNext()) {
                if (it6.next().compareTo("201709") < 0) {
                    it6.remove();
                }
            }
            if (value.size() == 0) {
                it5.remove();
            }
        }
    }

    /**
     * Step after collections; its response handler then calls fetchMedias.
     */
    private void fetchAlbums() {
        ApiClient.getTouristAlbums(albumFetchCallback);
    }


    /**
     * Requests one album round per selected id without waiting for the responses, closes the
     * dialog, and runs the user-state check one second later, so some album saves may still be in
     * flight when the screen changes.
     */
    private void fetchMedias() {
        for (int i = 0; i < AppContext.getInstance().getSelectedIds().size(); i++) {
            ApiClient.getAlbumsRound(AppContext.getInstance().getSelectedIds().get(i), albumSyncCallback);
        }
        dismissLoadingDialog();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkUserState();
            }
        }, 1000);
    }

    /**
     * Single exit to MainActivity for the chain, the experience-package branch and the fallback.
     * It cancels the pending fallback, closes the dialog, reports the login and sets the
     * home-refresh flags before starting the main screen.
     */
    private void goToMain() {
        long now = System.currentTimeMillis();
        // Debounce: with lastClickTime starting at 0, the first call always passes, and any call
        // within two seconds of an accepted one is dropped, so the main screen is not started
        // twice.
        if (now - lastClickTime > 2000) {
            lastClickTime = now;
            mainHandler.removeCallbacksAndMessages(null);
            dismissLoadingDialog();
            BehaviorReporter.reportLogin();
            SharedPrefsUtil.putValue(this, "already_show", false);
            SharedPrefsUtil.putValue(LoginActivity.this, "isHomeRefresh", true);
            // Opened with a tab index, the login screen returns into the existing stack and marks
            // the user as logged in; otherwise the task is cleared so MainActivity becomes its
            // root.
            if (tabIndex > 0) {
                AppContext.getInstance().setLoggedIn(true);
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("tab", tabIndex);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * With ads disabled, or with purchase-history tasks pending, the age selection is cleared and
     * the user goes straight to the main screen; only users with neither get the
     * experience-package request.
     */
    private void checkUserState() {
        if (!AppContext.getInstance().adEnabled) {
            AppContext.getInstance().setAgeSelect(null);
            goToMain();
        } else if (AppContext.getInstance().getPendingTasks().size() > 0) {
            AppContext.getInstance().setAgeSelect(null);
            goToMain();
        } else {
            ApiClient.getExperiencePackage(ageSelectCallback);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending chain steps, reports and the fallback are dropped once the screen is destroyed.
        delayHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Called directly from onCheckSuccess without posting to the UI thread; it reuses an existing
     * dialog and only updates its message when it is already showing.
     */
    private void showLoginDialog() {
        if (loadingDialog == null) {
            loadingDialog = DialogFactory.create(this, "正在登录中，请稍后...");
            loadingDialog.show();
        } else {
            if (loadingDialog.isShowing()) {
                loadingDialog.setMessage("正在登录中，请稍后...");
            } else {
                loadingDialog.setMessage("正在登录中，请稍后...");
                loadingDialog.show();
            }
        }
    }

    /**
     * Same show-or-update logic as showLoginDialog with a caller-chosen message, posted to the UI
     * thread so it can be called from any thread.
     */
    public void showLoadingDialog(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = DialogFactory.create(LoginActivity.this, message);
                    loadingDialog.show();
                } else {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.setMessage(message);
                    } else {
                        loadingDialog.setMessage(message);
                        loadingDialog.show();
                    }
                }
            }
        });
    }

    /**
     * Posted to the UI thread, so a call from a response handler closes the dialog safely; it is a
     * no-op when no dialog exists.
     */
    public void dismissLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    // Clearing the reference makes the next show call build a new dialog instead
                    // of reusing one that was dismissed.
                    loadingDialog = null;
                }
            }
        });
    }


}

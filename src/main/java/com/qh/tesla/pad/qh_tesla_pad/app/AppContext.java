/*
 * Starts the database session, the image pipeline, push and analytics in onCreate, then serves
 * itself through a static instance that the rest of the app reads for shared session state. The
 * login comes from the last stored user row at start, is replaced by saveLoginUser and wiped by
 * logout, which also resets the purchase state and then broadcasts action.LOGOUT. Purchase lists
 * and maps are handed out live and replaced whole by their setters, and many getters and setters
 * are aliases of one field. The time limit follows the player through onPlayerStateChanged, which
 * sums the watched seconds over play spans and runs a CountDownTimer for what is left.
 */
package com.qh.tesla.pad.qh_tesla_pad.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.SystemClock;

import com.aliyun.player.IPlayer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.qh.tesla.pad.qh_tesla_pad.bean.AgeSelectBean;
import com.qh.tesla.pad.qh_tesla_pad.bean.LoginUserBean;
import com.qh.tesla.pad.qh_tesla_pad.bean.MediaPub;
import com.qh.tesla.pad.qh_tesla_pad.bean.NewABVersion;
import com.qh.tesla.pad.qh_tesla_pad.cache.TeslaOpenHelper;
import com.qh.tesla.pad.qh_tesla_pad.d.MediaPlayManager;
import com.qh.tesla.pad.qh_tesla_pad.util.ActivityStack;
import com.qh.tesla.pad.qh_tesla_pad.util.AppConstants;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;
import cn.jpush.android.api.JPushInterface;
import qhtesla.th.greeandao.DaoMaster;
import qhtesla.th.greeandao.DaoSession;
import qhtesla.th.greeandao.LoginUserRecord;

/**
 * The application: it starts the database session, the image pipeline, push and analytics, and
 * holds the session state that the screens share (the login, what the account bought as the
 * server reported it, and the flags that one screen leaves for another).
 */
public class AppContext extends Application {

    /** Ids above this are local ids made of this offset plus a server id. */
    public static int localIdOffset = 10000;
    /**
     * A static copy taken when the class loads, so it starts at 10000; a later change to
     * localIdOffset does not carry over to it, nor the reverse.
     */
    public static int idPrefix = localIdOffset;
    /** The captcha id handed to the captcha service. */
    public static String captchaId = "qh-captcha-id";
    /** Cleared when the first message popup of this process has been considered. */
    public static boolean messagePopupPending = true;
    /** Whether the privacy dialog is asked on the first start. */
    public static boolean privacyDialogEnabled = true;

    /**
     * Assigned first thing in onCreate; until then getInstance, getApp and getContext all return
     * null.
     */
    private static AppContext instance;

    // purchase state, filled from the server's answers
    public String userType = "";
    /**
     * categoryId, typeId, pageTag, subTag and userType are reset by logout; lastSearch, lastQuery,
     * pendingQrNumber and the fields after them are not.
     */
    public String categoryId;
    public String typeId;
    public String pageTag = "";
    public String subTag = "";
    public String lastSearch;
    public String lastQuery;
    /** A QR number waiting to be opened. */
    public String pendingQrNumber;
    /** Whether QR deep links are followed. */
    public boolean qrEnabled = true;
    /** Whether the age banner / experience offer is used (setShowBanner). */
    public boolean adEnabled = true;
    public boolean adminFlag;
    public List<Integer> allowedTypes = new ArrayList<Integer>();

    private DaoSession daoSession;
    private String accessToken;
    private String refreshToken;
    private String userId;
    private boolean loggedIn;
    private String versionName;
    private String pushId;

    /**
     * The purchased editions. logout swaps in a new list instead of clearing this one, so a list
     * taken earlier through the getters keeps the old entries; the same holds for selectedIds,
     * abVersions and the three maps.
     */
    private List<String> pendingTasks = new ArrayList<String>();
    private List<String> selectedIds = new ArrayList<String>();
    /**
     * Final, so logout clears these two in place and every holder of the reference sees them
     * empty; mediaList, urlList and memoryCache are final too, but logout leaves them as they are.
     */
    private final List<Integer> collectedMedPubIds = new ArrayList<Integer>();
    private final List<String> historyVersionKeys = new ArrayList<String>();
    private final List<MediaPub> mediaList = new ArrayList<MediaPub>();
    private final List<String> urlList = new ArrayList<String>();
    private final Map<String, Object> memoryCache = new HashMap<String, Object>();
    private List<NewABVersion> abVersions = new ArrayList<NewABVersion>();
    private Map<String, List<String>> tagMap = new HashMap<String, List<String>>();
    private Map<String, List<String>> cacheMap = new HashMap<String, List<String>>();
    private Map<String, List<String>> groupMap = new HashMap<String, List<String>>();
    /**
     * roundVersions, version, createDay and encryptKey keep their values through logout.
     */
    private List<String> roundVersions;
    private String version;
    private String createDay;
    private String encryptKey;

    private AgeSelectBean ageSelect;
    private MediaPub currentMedia;
    private String pendingUrl;
    private String lastPath = "";
    private int screenWidth;
    private int screenHeight;
    private int densityDpi;
    private int primaryColor;
    private int mode;
    private int counter;

    // time limit
    private CountDownTimer timer;
    /**
     * Seconds watched under the limit, summed over play spans by onPlayerStateChanged; apart from
     * that, only setWatchedTime changes it.
     */
    private int watchedTime;
    /**
     * elapsedRealtime in milliseconds at the start of the current play span; that clock keeps
     * counting through deep sleep.
     */
    private long watchStartTime;
    /**
     * Seconds, restored in onCreate from the saved minutes (30 gives 1800); 0 means no limit, and
     * then no count-down is started.
     */
    private int timeLimit;

    private boolean statisticsEnabled = true;
    private boolean appStarted;
    private boolean alreadyShow;
    private boolean downloadAllowed;
    private boolean cacheEnabled;
    private boolean playing;
    private boolean singleLoop;
    private boolean paused;
    private boolean backgroundPlaying;
    private boolean noticeShown;
    private boolean homeReturned;
    private boolean mainBodyPending;
    private boolean historyRefreshNeeded;
    private boolean resumePlayerOnReturn;
    private boolean downloadsChanged;
    private boolean reloadHistoryOnResume;
    private boolean flagAg;
    private boolean flagAh;
    private boolean flagAi;
    private boolean hideTabs;
    private boolean historyLoaded;
    private boolean historyVersionLoaded;
    private boolean buyHistoryLoaded;
    private boolean ageAlbumLoaded;
    private boolean downloadUpdated;
    private boolean newMediaViewed;
    private boolean mediaChanged;
    private boolean resumeFlag;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before every other step, so getInstance is valid for everything this method
        // starts.
        instance = this;
        // Registered before any activity exists, so ActivityStack hears of the first activity as
        // well.
        registerActivityLifecycleCallbacks(ActivityStack.getInstance());
        versionName = DeviceUtil.getVersionName(this);
        // MainActivity sets it again; a screen opened before it (the login page) is sized from it too.
        setScreenWidth(getResources().getConfiguration().screenWidthDp);
        // The limit the personal page's picker saved (minutes) applies after a new start too.
        timeLimit = SharedPrefsUtil.getInt2(this, "sp_time_limit", 0) * 60;
        // Opens tesla-db for writing; the session must exist before loadLoginUser below reads the
        // user table, and logout later deletes from it.
        daoSession = new DaoMaster(new TeslaOpenHelper(this, "tesla-db", null).getWritableDatabase()).newSession();
        loadLoginUser();
        // The image pipeline's loader reads the native library folder, which a JVM run leaves unset.
        if (getApplicationInfo().nativeLibraryDir == null) {
            getApplicationInfo().nativeLibraryDir = getCacheDir().getAbsolutePath();
        }
        Fresco.initialize(this);
        JPushInterface.init(this);
        JAnalyticsInterface.init(this);
    }

    public static AppContext getInstance() {
        return instance;
    }

    /**
     * getApp and getContext return the same object as getInstance, typed as Context.
     */
    public static Context getApp() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    // ---- login

    /** The last user saved by a login, as the database keeps it across starts (the nickname is a stored property). */
    private void loadLoginUser() {
        // loadAll returns every stored row, and the last one is taken as the current user; with no
        // rows the fields stay null and loggedIn false, the guest state.
        List<LoginUserRecord> users = daoSession.getTbUserDao().loadAll();
        if (!users.isEmpty()) {
            LoginUserRecord user = users.get(users.size() - 1);
            userId = user.getSub();
            accessToken = user.getAccessToken();
            refreshToken = user.getRefreshToken();
            // A row without an access token still gives the user id but counts as logged out.
            loggedIn = accessToken != null;
        }
    }

    /**
     * Fills the login in memory and stores the nickname property; no database row is written here,
     * so the next start restores this login only if a row is stored elsewhere.
     */
    public void saveLoginUser(LoginUserBean user) {
        userId = user.getSub();
        accessToken = user.getAccess_token();
        refreshToken = user.getRefresh_token();
        setNickName(user.getNickname());
        loggedIn = true;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Memory only: RemoteApi.refreshToken puts the renewed token here, and nothing in this class
     * writes it to the stored user row.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    /**
     * Changes only the flag; the tokens and user id stay, so HTTP calls still carry the token
     * while isLoggedIn is false.
     */
    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setLogin(boolean login) {
        setLoggedIn(login);
    }

    /** 0 for a guest, 1 for a logged-in user. */
    public int getUserType() {
        return isLoggedIn() ? 1 : 0;
    }

    /**
     * Forgets the user: the login, the stored user and what the account bought. Then announces
     * "action.LOGOUT", so MainActivity goes back to its first tab and the home page to guest content.
     */
    public void logout() {
        accessToken = null;
        refreshToken = null;
        userId = null;
        loggedIn = false;
        // The notice flag starts over for the next user.
        noticeShown = false;
        // putString with a null value removes the key, so getNickName then returns null.
        setProperty("nickName", null);
        // Skips the stored users when no session is set, e.g. after setDaoSession(null).
        if (daoSession != null) {
            // Every stored user row goes, so loadLoginUser finds the guest state at the next
            // start.
            daoSession.getTbUserDao().deleteAll();
        }
        pendingTasks = new ArrayList<String>();
        selectedIds = new ArrayList<String>();
        collectedMedPubIds.clear();
        historyVersionKeys.clear();
        abVersions = new ArrayList<NewABVersion>();
        tagMap = new HashMap<String, List<String>>();
        cacheMap = new HashMap<String, List<String>>();
        groupMap = new HashMap<String, List<String>>();
        userType = "";
        categoryId = null;
        typeId = null;
        pageTag = "";
        subTag = "";
        // Sent last, after every field is reset, so a receiver that reads this object already sees
        // the guest state.
        sendBroadcast(new Intent("action.LOGOUT"));
    }

    /**
     * clearUserData and clearLoginInfo are both full logouts, broadcast included.
     */
    public void clearUserData() {
        logout();
    }

    public void clearLoginInfo() {
        logout();
    }

    public String getNickName() {
        return getProperty("nickName");
    }

    public String getNickname() {
        return getNickName();
    }

    public void setNickName(String nickName) {
        setProperty("nickName", nickName);
    }

    /** Stored: a property set (the nickname at login and when changed) is kept across starts. */
    public String getProperty(String key) {
        // Reads the private properties file; a key that is missing gives null.
        return getSharedPreferences("properties", MODE_PRIVATE).getString(key, null);
    }

    public void setProperty(String key, String value) {
        // commit writes to disk on the calling thread before it returns, so the value is stored
        // even if the process ends right after.
        getSharedPreferences("properties", MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    // ---- purchases, as the server's history answer reports them

    /** The purchased editions. */
    public List<String> getPendingTasks() {
        return pendingTasks;
    }

    /**
     * getPayVersions, getOrderVersions, getMemberList and getVipList all return the same live list
     * as getPendingTasks, not copies.
     */
    public List<String> getPayVersions() {
        return pendingTasks;
    }

    public List<String> getOrderVersions() {
        return pendingTasks;
    }

    public List<String> getMemberList() {
        return pendingTasks;
    }

    public List<String> getVipList() {
        return pendingTasks;
    }

    public void setOrderVersions(List<String> versions) {
        // Stores the given list itself: later changes by the caller show through every alias, and
        // null makes them all return null; setIdList and setCachedList do the same.
        pendingTasks = versions;
    }

    public void setIdList(List<String> versions) {
        setOrderVersions(versions);
    }

    public void setCachedList(List<String> versions) {
        setOrderVersions(versions);
    }

    /** Edition to months. */
    public Map<String, List<String>> getTagMap() {
        return tagMap;
    }

    /**
     * Keeps the caller's map by reference, like the other map setters; setHistoryVersions and
     * getYearMonthMap reach this same field.
     */
    public void setTagMap(Map<String, List<String>> tagMap) {
        this.tagMap = tagMap;
    }

    public void setHistoryVersions(Map<String, List<String>> historyVersions) {
        setTagMap(historyVersions);
    }

    public Map<String, List<String>> getYearMonthMap() {
        return getTagMap();
    }

    /** Edition to version marks. */
    public Map<String, List<String>> getCacheMap() {
        return cacheMap;
    }

    public void setCacheMap(Map<String, List<String>> cacheMap) {
        this.cacheMap = cacheMap;
    }

    public Map<String, List<String>> getVersionMarkMap() {
        return getCacheMap();
    }

    /** Edition to purchase times. */
    public Map<String, List<String>> getGroupMap() {
        return groupMap;
    }

    public void setGroupMap(Map<String, List<String>> groupMap) {
        this.groupMap = groupMap;
    }

    public Map<String, List<String>> getPurchaseTimeMap() {
        return getGroupMap();
    }

    /**
     * A live final list; logout clears it in place.
     */
    public List<String> getHistoryVersionKeys() {
        return historyVersionKeys;
    }

    public List<NewABVersion> getAbVersions() {
        return abVersions;
    }

    public void setAbVersions(List<NewABVersion> abVersions) {
        this.abVersions = abVersions;
    }

    public void setSessionKey(String version) {
        // setVersion writes this same field.
        this.version = version;
    }

    public void setVersion(String version) {
        setSessionKey(version);
    }

    public void setCreateDay(String createDay) {
        this.createDay = createDay;
    }

    public void setRoundVersions(List<String> roundVersions) {
        this.roundVersions = roundVersions;
    }

    /** The latest bought edition, as the home page chose it. */
    public String getEncryptKey() {
        // Kept through logout.
        return encryptKey;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    /** The round (related) editions. */
    public List<String> getSelectedIds() {
        return selectedIds;
    }

    public void setSelectedIds(List<String> ids) {
        selectedIds = ids;
    }

    /** The medPubIds that the user collected. */
    public List<Integer> getCollectedMedPubIds() {
        // A live list, so a change a caller makes is seen by everyone holding it; logout clears it
        // in place.
        return collectedMedPubIds;
    }

    public AgeSelectBean getAgeSelect() {
        return ageSelect;
    }

    public void setAgeSelect(AgeSelectBean ageSelect) {
        this.ageSelect = ageSelect;
    }

    public void setAgeSelectBean(AgeSelectBean ageSelect) {
        setAgeSelect(ageSelect);
    }

    public void setShowBanner(boolean showBanner) {
        // Writes the public adEnabled field, which callers can also read and set directly.
        adEnabled = showBanner;
    }

    // ---- playback and downloads

    public MediaPub getCurrentMedia() {
        return currentMedia;
    }

    public void setCurrentMedia(MediaPub currentMedia) {
        this.currentMedia = currentMedia;
    }

    public void setPendingUrl(String pendingUrl) {
        this.pendingUrl = pendingUrl;
    }

    /**
     * A live final list, kept through logout.
     */
    public List<MediaPub> getMediaList() {
        return mediaList;
    }

    public int getMode() {
        return mode;
    }

    /** Whether downloads may use the mobile network. */
    public boolean isDownloadAllowed() {
        return downloadAllowed;
    }

    public void setDownloadAllowed(boolean allowed) {
        downloadAllowed = allowed;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /** Single-track loop. */
    public boolean isSingleLoop() {
        return singleLoop;
    }

    public void setSingleLoop(boolean singleLoop) {
        this.singleLoop = singleLoop;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setBackgroundPlaying(boolean backgroundPlaying) {
        this.backgroundPlaying = backgroundPlaying;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public void setDownloadUpdated(boolean downloadUpdated) {
        this.downloadUpdated = downloadUpdated;
    }

    public void setNewMediaViewed(boolean newMediaViewed) {
        this.newMediaViewed = newMediaViewed;
    }

    public void setMediaChanged(boolean mediaChanged) {
        this.mediaChanged = mediaChanged;
    }

    // ---- time limit

    public CountDownTimer getTimer() {
        return timer;
    }

    public void setWatchedTime(int watchedTime) {
        this.watchedTime = watchedTime;
    }

    public void setWatchStartTime(long watchStartTime) {
        this.watchStartTime = watchStartTime;
    }

    /** Seconds; the count-down starts again with it (the pickers cancel the old one first). */
    public void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
        // The reference is dropped without cancelling, so a running count-down goes on unless it
        // was cancelled first, as the pickers do. With timer null, onPlayerStateChanged adds no
        // seconds for the span so far and, if the player is started, counts down from the new
        // limit less watchedTime.
        timer = null;
        onPlayerStateChanged(MediaPlayManager.getInstance(this).getState());
    }

    /**
     * Follows the player's state (IPlayer.started): while it plays, the watched time counts down to
     * the time limit; at the limit play is paused and the limit flag set, and each later start is
     * paused at once, until a picker sets the limit again.
     */
    public void onPlayerStateChanged(int state) {
        // A running count-down closes its span on any state change: started at 100000 ms and
        // changed at 130000 ms adds 30 seconds; integer division drops part seconds, so 30900 ms
        // also adds 30.
        if (timer != null) {
            timer.cancel();
            timer = null;
            watchedTime += (int) ((SystemClock.elapsedRealtime() - watchStartTime) / 1000);
        }
        // A new count-down starts only for a started player under a limit; in any other state, or
        // with a limit of 0, timer stays null and no time is counted.
        if (state == IPlayer.started && timeLimit > 0) {
            watchStartTime = SystemClock.elapsedRealtime();
            // Remaining time in ms: a 1800 s limit with 1200 s watched gives 600000. Once watched
            // time reaches the limit, max clamps this to 0, so the timer finishes at once and
            // pauses the player; that is how each later start is paused. onTick does nothing, and
            // only onFinish acts.
            timer = new CountDownTimer(Math.max(0, timeLimit - watchedTime) * 1000L, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // Written to preferences, so the flag outlives the process; nothing in this
                    // class clears it.
                    SharedPrefsUtil.putBoolean(AppContext.this, AppConstants.KEY_TIME_LIMIT_FLAG, true);
                    MediaPlayManager.getInstance(AppContext.this).getPlayer().pause();
                }
            }.start();
        }
    }

    // ---- screen

    /** Screen width in dp. */
    public int getScreenWidth() {
        // In dp, as onCreate reads it from the configuration; setScreenWidth expects dp as well.
        return screenWidth;
    }

    public void setScreenWidth(int screenWidthDp) {
        screenWidth = screenWidthDp;
    }

    public void setScreenHeight(int screenHeightDp) {
        screenHeight = screenHeightDp;
    }

    public void setDensityDpi(int densityDpi) {
        this.densityDpi = densityDpi;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    // ---- flags one screen leaves for another

    public void markInitialized() {
        // Nothing in this class sets appStarted back to false.
        appStarted = true;
    }

    public boolean isAppStarted() {
        return appStarted;
    }

    public void setAlreadyShow(boolean alreadyShow) {
        this.alreadyShow = alreadyShow;
    }

    public void clearSplashFlag() {
        // Same as setAlreadyShow(false).
        setAlreadyShow(false);
    }

    public boolean isStatisticsEnabled() {
        return statisticsEnabled;
    }

    public String getLastPath() {
        // An empty string, not null, until set.
        return lastPath;
    }

    public void setLastPath(String lastPath) {
        this.lastPath = lastPath;
    }

    public List<String> getUrlList() {
        return urlList;
    }

    /**
     * A plain HashMap handed out by reference, with no locking of its own, and kept through
     * logout.
     */
    public Map<String, Object> getMemoryCache() {
        return memoryCache;
    }

    public int getCounter() {
        return counter;
    }

    public boolean isNoticeShown() {
        // logout sets it back to false.
        return noticeShown;
    }

    public void setNoticeShown(boolean noticeShown) {
        this.noticeShown = noticeShown;
    }

    public boolean isHomeReturned() {
        return homeReturned;
    }

    public void setHomeReturned(boolean homeReturned) {
        this.homeReturned = homeReturned;
    }

    public boolean isMainBodyPending() {
        return mainBodyPending;
    }

    public void setMainBodyPending(boolean mainBodyPending) {
        this.mainBodyPending = mainBodyPending;
    }

    public boolean isHistoryRefreshNeeded() {
        return historyRefreshNeeded;
    }

    public void setHistoryRefreshNeeded(boolean historyRefreshNeeded) {
        this.historyRefreshNeeded = historyRefreshNeeded;
    }

    public boolean isResumePlayerOnReturn() {
        return resumePlayerOnReturn;
    }

    public boolean isDownloadsChanged() {
        return downloadsChanged;
    }

    public void setDownloadsChanged(boolean downloadsChanged) {
        this.downloadsChanged = downloadsChanged;
    }

    public boolean isReloadHistoryOnResume() {
        return reloadHistoryOnResume;
    }

    public void setReloadHistoryOnResume(boolean reloadHistoryOnResume) {
        this.reloadHistoryOnResume = reloadHistoryOnResume;
    }

    public void setFlagAg(boolean flagAg) {
        this.flagAg = flagAg;
    }

    public void setFlagAh(boolean flagAh) {
        this.flagAh = flagAh;
    }

    public boolean isFlagAi() {
        return flagAi;
    }

    public void setFlagAi(boolean flagAi) {
        this.flagAi = flagAi;
    }

    public void setHideTabs(boolean hideTabs) {
        this.hideTabs = hideTabs;
    }

    /**
     * historyLoaded and the loaded flags after it keep their values through logout.
     */
    public boolean isHistoryLoaded() {
        return historyLoaded;
    }

    public void setHistoryLoaded(boolean historyLoaded) {
        this.historyLoaded = historyLoaded;
    }

    public void setHistoryVersionLoaded(boolean historyVersionLoaded) {
        this.historyVersionLoaded = historyVersionLoaded;
    }

    public void setBuyHistoryLoaded(boolean buyHistoryLoaded) {
        this.buyHistoryLoaded = buyHistoryLoaded;
    }

    public void setAgeAlbumLoaded(boolean ageAlbumLoaded) {
        this.ageAlbumLoaded = ageAlbumLoaded;
    }

    public void setResumeFlag(boolean resumeFlag) {
        this.resumeFlag = resumeFlag;
    }
}

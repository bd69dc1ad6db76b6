/*
 * Hosts the app's main screen: a fragment tab bar, a header with name, avatar, search, history,
 * scan, help and an unread-message badge, and a spinning disk shown while audio plays. onCreate
 * builds the views, loads history-version data into AppContext, starts the download and listener
 * services, registers one receiver for audio, logout, volume and avatar broadcasts, and runs
 * once-a-day tasks keyed on date strings in shared preferences. onResume reads flags left in
 * AppContext to pick a tab and to resolve a pending QR number. Tabs after the first require login,
 * and tab 3 is guarded by a random multiplication question in a popup.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import b.a.a.a.e;

import cn.jiguang.analytics.android.api.Account;
import cn.jiguang.analytics.android.api.AccountCallback;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.player.IPlayer;
import com.c.a.a.x;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.api.DownloadRecorder;
import com.qh.tesla.pad.qh_tesla_pad.api.MessageApi;
import com.qh.tesla.pad.qh_tesla_pad.api.MessageCallback;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.HelpBean;
import com.qh.tesla.pad.qh_tesla_pad.bean.HistoryVersion;
import com.qh.tesla.pad.qh_tesla_pad.bean.ScanAlbumBean;
import com.qh.tesla.pad.qh_tesla_pad.cache.TeslaOpenHelper;
import com.qh.tesla.pad.qh_tesla_pad.d.MediaPlayManager;
import com.qh.tesla.pad.qh_tesla_pad.fragment.HomeFragment;
import com.qh.tesla.pad.qh_tesla_pad.interf.ActionListener;
import com.qh.tesla.pad.qh_tesla_pad.service.AliDownloadService;
import com.qh.tesla.pad.qh_tesla_pad.service.AppListener;
import com.qh.tesla.pad.qh_tesla_pad.util.AppConstants;
import com.qh.tesla.pad.qh_tesla_pad.util.BackKeyHandler;
import com.qh.tesla.pad.qh_tesla_pad.util.DateUtil2;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.LogUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.LoginNavigator;
import com.qh.tesla.pad.qh_tesla_pad.util.NotificationUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.SharedPrefsUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.ToastUtil;
import com.qh.tesla.pad.qh_tesla_pad.widget.MyFragmentTabHost;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import qhtesla.th.greeandao.DaoMaster;
import qhtesla.th.greeandao.HistoryVersionRecord;
import qhtesla.th.greeandao.TbVersionDao;

public class MainActivity extends AppCompatActivity implements View.OnClickListener,
                        View.OnTouchListener, TabHost.OnTabChangeListener, HomeFragment.HomeListener {

    /**
     * Public so other code can switch tabs; tab indexes follow MainTab declaration order because
     * setupTabs adds one tab per value in that order, and this class treats index 3 as the
     * parent-locked tab.
     */
    public MyFragmentTabHost tabHost;
    //申请popupwindow后关于屏幕的参数
    private int popupHeight;
    /**
     * Popup size in pixels; both stay 0 until measureScreen fills them with the full display size,
     * which the tab-3 click does just before showLockPopup.
     */
    private int popupWidth;
    /**
     * Endless 4000 ms linear spin of the disk image from 0 to 360 degrees, started in initViews
     * and cancelled in onDestroy.
     */
    private ObjectAnimator rotationAnimator;
    private ImageView diskImage;
    /**
     * Set by the logout broadcast and consumed by the next onResume, which returns to tab 0.
     */
    private boolean logoutPending = false;
    private ImageView closeImage;
    private EditText passwordEditText;
    private Button parentLockOkButton;
    private Button parentLockCleanButton;
    private Button oneButton;
    private Button twoButton;
    private Button threeButton;
    private Button fourButton;
    private Button fiveButton;
    private Button sixButton;
    private Button sevenButton;
    private Button eightButton;
    private Button nineButton;
    private Button zeroButton;
    private LinearLayout lockLayout;
    private BackKeyHandler backKeyHandler;
    private TextView nameText;
    private ImageView avatarImage;
    private RelativeLayout searchLayout;
    private TextView rightText;
    private TbVersionDao historyVersionDao;
    private HomeFragment homeFragment = new HomeFragment();
    /**
     * Text of the current parent-lock question, such as "3 x 4 = "; the clear key restores the
     * edit text to it.
     */
    private String challengeQuestion;
    /**
     * Product of the two factors, so it ranges from 4 to 81.
     */
    private int expectedAnswer;
    /**
     * Digits typed on the keypad so far, kept apart from the edit text, which also holds the
     * question; checkParentLockAnswer compares only this string.
     */
    private String enteredAnswer = "";
    /**
     * Static so hideMessageBadge can reach the badge without an instance; initViews assigns both
     * views and onDestroy clears them only if they still belong to the instance being destroyed.
     */
    private static ImageView homeMessageIcon;
    private static TextView messageCountText;
    private RelativeLayout messageLayout;
    private HelpBean helpBean;
    private ImageView helpIcon;
    /**
     * True for 2000 ms after the ear-protection toast, so repeated volume broadcasts in that
     * window do not stack toasts.
     */
    private boolean eyeProtectToastShown = false;
    /**
     * Created while the activity is built on the main thread, so the delayed runnable posted to it
     * also runs there.
     */
    private Handler uiHandler = new Handler();
    public static boolean secondaryFlag = false;
    public static boolean serverPageResetPending = false;
    /**
     * Current parent-lock popup or null; onDismiss resets it to null, which lets showLockPopup
     * open a fresh one.
     */
    private PopupWindow lockPopup;

    //接收后台服务传递过来的广播
    private BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // All four actions registered in onCreate arrive here; each branch compares the action
            // string, so an intent only reaches the branches for its own action.
            String intentExtra = intent.getAction();
            if (intentExtra.equals("action.Audio")) {
                // Shows or hides the spinning disk to match the player's current state.
                updateDiskVisibility();
            } else if (intentExtra.equals("action.LOGOUT")) {
                logoutPending = true;
            }
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Ear protection applies only when the stored preference is true. With a maximum
                // of 15 the threshold is 4.5, so a music-stream volume of 5 or more caps the
                // player at 30.
                if (SharedPrefsUtil.getBoolean2(MainActivity.this, AppConstants.earHealthPage, false)){
                    //声音大于最大音量的30%
                    if (currentVolume > maxVolume * 0.3){
                        //设置播放器音量为30
                        MediaPlayManager.getInstance(MainActivity.this).getPlayer().setVolume(30);
                        //Toast间隔2s在弹出
                        if (!eyeProtectToastShown){
                            Toast.makeText(MainActivity.this, "您已开启了护耳模式", Toast.LENGTH_SHORT).show();
                            eyeProtectToastShown = true;
                            // Clears the flag after 2000 ms on uiHandler, allowing the toast again
                            // for the next over-limit change.
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    eyeProtectToastShown = false;
                                }
                            }, 2000);
                        }
                    }
                }
            }
            // Re-reads the stored avatar index and swaps the header image.
            if (intentExtra.equals("user_icon_changed")) {
                updateAvatar();
            }
            if (intentExtra.equals("action.LOGOUT")) {

            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the unread badge on every resume; the reply arrives in messageCallback.
        MessageApi.requestUnreadCount(messageCallback);

        AppContext.getInstance().setResumeFlag(false);

        // The three tab checks run in order, so when several flags are set the later one wins: tab
        // 3 over tab 1 over tab 0. Each flag is cleared once used, so it acts on one resume only.
        if (logoutPending) {
            logoutPending = false;
            tabHost.setCurrentTab(0);
        }
        if (AppContext.getInstance().isPlaying()) {
            tabHost.setCurrentTab(1);
            AppContext.getInstance().setPlaying(false);
        }
        if (AppContext.getInstance().isCacheEnabled()) {
            // Switches straight to tab 3 through setCurrentTab, which does not open the
            // parent-lock popup that the tab click listener shows.
            tabHost.setCurrentTab(3);
            AppContext.getInstance().setCacheEnabled(false);
        }

        //判断消息中是否携带二维码的标题, 如果携带, 获取当前扫描到的专辑
        if (AppContext.getInstance().qrEnabled && !TextUtils.isEmpty(AppContext.getInstance().pendingQrNumber)) {
            // The lookup needs a signed-in user; otherwise a login prompt is shown instead.
            if (AppContext.getInstance().isLoggedIn()) {
                ApiClient.getQrCode(AppContext.getInstance().pendingQrNumber, new x(){
                    @Override
                    public void a(int statusCode, e[] headers, String responseString) {
                        // The body is parsed as a ScanAlbumBean; an empty body is treated as an
                        // invalid code.
                        if (!TextUtils.isEmpty(responseString)){
                            ScanAlbumBean video = JSONObject.parseObject(responseString, ScanAlbumBean.class);
                            // Reports the click for the scanned code; the outcome is only logged
                            // and does not hold up opening the player screen.
                            ApiClient.statisticClickNumber(video.qrNumber, new x() {
                                @Override
                                public void a(int statusCode, e[] headers, String responseString) {
                                    Log.e("MainActivity", "onSuccess: responseString=" + responseString);

                                }

                                @Override
                                public void a(int statusCode, e[] headers, String responseString, Throwable throwable) {
                                    Log.e("MainActivity", "onFailure: responseString=" + responseString);
                                }
                            });
                            // The parsed bean travels as the "video" extra, so ScanAlbumBean must
                            // be a type an Intent can carry.
                            Intent intent = new Intent(MainActivity.this, MediaPlayScanActivity.class);
                            intent.putExtra("video", video);
                            startActivity(intent);
                        }else{
                            // The pending number is cleared only when the user confirms, and the
                            // dialog cannot be cancelled, so the invalid code is dropped once
                            // acknowledged.
                            new AlertDialog.Builder(MainActivity.this).setTitle("提示").setMessage("二维码无效").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    AppContext.getInstance().pendingQrNumber = "";
                                }
                            }).setCancelable(false).create().show();

                        }

                    }

                    @Override
                    public void a(int statusCode, e[] headers, String responseString, Throwable throwable) {
                        // A failed request is handled the same way as an empty body.
                        new AlertDialog.Builder(MainActivity.this).setTitle("提示").setMessage("二维码无效").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppContext.getInstance().pendingQrNumber = "";
                            }
                        }).setCancelable(false).create().show();
                    }
                });
            }else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.load_hint);
                builder.setCancelable(true);
                builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // pendingQrNumber is left set here, so the lookup runs again on the resume after
                        // login.
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Backing out drops the pending number so later resumes stop prompting for
                        // it.
                        AppContext.getInstance().pendingQrNumber = "";
                    }
                });
                // Overrides the setCancelable(true) above, so the prompt closes only through its
                // buttons.
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Stored on every start; getAppVersionName gives null if the package lookup fails.
        AppContext.getInstance().setVersionName(getAppVersionName());
    }

    /**
     * 注册广播, 初始化界面并启动下载服务
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtil.setup(this);
        setContentView(R.layout.activity_main);
        AppContext.getInstance().markInitialized();
        // initViews must run before refreshHeader, which writes into nameText and avatarImage
        // found there.
        initViews();
        refreshHeader();
        startDownloadService();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.Audio");
        intentFilter.addAction("action.LOGOUT");
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        intentFilter.addAction("user_icon_changed");
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity, including while it is in the background.
        registerReceiver(volumeReceiver, intentFilter);
        homeFragment.setHomeListener(this);
        reportScreenMetrics();

        NotificationUtil.init(this);
        // Once-a-day gate: the stored day string is compared with today's and rewritten right
        // after, so the account is identified only on the first create of each day.
        String time = SharedPrefsUtil.getString2(this, "JIGUANGZHANGHUWEIDU", "");
        String newTime = DateUtil2.today();
        if (!time.equals(newTime)){
            // Runs after refreshHeader has filled the pending-task list, which decides the paid
            // value sent.
            identifyAnalyticsAccount();
        }
        SharedPrefsUtil.putValue(this, "JIGUANGZHANGHUWEIDU", newTime);

        //每天上报一次通知开关状态
        if (AppContext.getInstance().isLoggedIn()){
            String isNotificationTime = SharedPrefsUtil.getString2(this, "isDayNotification", "");
            String currentTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            if (!isNotificationTime.equals(currentTime)){
                // Sends "0" when notifications are enabled and "1" when they are not.
                if (NotificationUtil.isNotificationEnabled(this)){
                    NotificationUtil.reportNotificationState("0");
                }else {
                    NotificationUtil.reportNotificationState("1");
                }
                SharedPrefsUtil.putValue(this, "isDayNotification", currentTime);
            }
        }

        //每天检查一次是否需要弹出维护公告
        String WEIHUTANCHUANG = SharedPrefsUtil.getString2(this, "WEIHUTANCHUANG", "");
        String today = DateUtil2.today();
        if (!WEIHUTANCHUANG.equals(today)){
            ApiClient.getCurrentDate(new x() {
                @Override
                public void a(int statusCode, e[] headers, String responseString) {
                    Log.e("MainActivity", "onSuccess: " + responseString);
                    // The server's date arrives as a yyyyMMdd number, so an integer comparison
                    // with the cutoff orders dates correctly.
                    int currentDate = Integer.valueOf(responseString);
                    int endDate = 20210407; //4/2~
                    if (currentDate <= endDate) {
                        showMaintenanceNotice();
                    }
                }

                @Override
                public void a(int statusCode, e[] headers, String responseString, Throwable throwable) {
                    Log.e("MainActivity", "onFailure: " + responseString);
                    // On failure the device clock, formatted the same way, is used in place of the
                    // server date.
                    int currentDate = Integer.valueOf(new SimpleDateFormat("yyyyMMdd").format(new Date()));
                    int endDate = 20210407; //4/2~
                    if (currentDate <= endDate) {
                        showMaintenanceNotice();
                    }
                }

            });
        }
        SharedPrefsUtil.putValue(MainActivity.this, "WEIHUTANCHUANG",today);
    }

    private void identifyAnalyticsAccount() {
        // The account id is the current user id from AppContext.
        Account account = new Account(AppContext.getInstance().getUserId());
        // paid is 1 when the pending-task list built by loadHistoryVersions has entries, and 2
        // when it is null or empty.
        if (AppContext.getInstance().getPendingTasks() != null && AppContext.getInstance().getPendingTasks().size() > 0){
            account.setPaid(1);
        }else {
            account.setPaid(2);
        }
        account.setName(AppContext.getInstance().getNickname());
        // The "version" attribute carries AppContext.lastSearch as it stands.
        account.setExtraAttr("version",AppContext.getInstance().lastSearch);
        JAnalyticsInterface.identifyAccount(getApplicationContext(), account, new AccountCallback() {
            @Override
            public void callback(int code, String msg) {
                Log.d("tag","code = "+code + " msg ="+msg);
            }
        });
    }
    /**
     * 系统维护公告
     */
    private void showMaintenanceNotice() {
        // Cannot be dismissed by back or an outside touch; its single button has no listener and
        // only closes it.
        new AlertDialog.Builder(this)
            .setTitle("公告")
            .setMessage("亲爱的用户, 由于系统维护原因, APP将于4/2 20:00~4/6 10:00进行停机维护, 期间您将无法使用APP的部分功能, 敬请谅解~")
            .setNegativeButton("确定",null)
            .setCancelable(false)
            .create()
            .show();
    }

    //提供前端适配标准
    private void reportScreenMetrics() {
        // Screen height in dp goes to setScreenHeight, width in dp to setScreenWidth, and densityDpi to
        // setDensityDpi.
        Configuration configuration = getResources().getConfiguration();
        AppContext.getInstance().setScreenHeight(configuration.screenHeightDp);
        AppContext.getInstance().setScreenWidth(configuration.screenWidthDp);
        AppContext.getInstance().setDensityDpi(configuration.densityDpi);
    }

    //正式开始下载服务
    private void startDownloadService() {
        // startService on an already running service does not create a second copy; it delivers
        // another start command.
        startService(new Intent(this, AliDownloadService.class));
    }

    /**
     * Wires header views to this activity's onClick, sets up the disk animation and the tab host,
     * and asks the server for help content; the help icon's visibility is decided later by
     * helpCallback.
     */
    public void initViews() {
        homeMessageIcon = (ImageView) findViewById(R.id.home_message);
        messageCountText = (TextView) findViewById(R.id.tv_msg_no);
        // The badge stays hidden until messageCallback reports a positive count.
        messageCountText.setVisibility(View.INVISIBLE);
        messageLayout = (RelativeLayout) findViewById(R.id.rl_msg);
        messageLayout.setOnClickListener(this);
        ImageView scanIcon = (ImageView) findViewById(R.id.iv_scan);
        // The scan icon appears only when QR support is on in AppContext.
        if (AppContext.getInstance().qrEnabled) {
            scanIcon.setVisibility(View.VISIBLE);
        } else {
            scanIcon.setVisibility(View.GONE);
        }
        scanIcon.setOnClickListener(this);


        diskImage = (ImageView) findViewById(R.id.disk);
        diskImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the disk hands audio playback to the shared MediaPlayManager.
                MediaPlayManager.getInstance(MainActivity.this.getApplicationContext()).playAudio();
            }
        });
        rotationAnimator = ObjectAnimator.ofFloat(diskImage, "rotation", 0.0F, 360.0F);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setDuration(4000);
        rotationAnimator.start();

        //用于处理back事件
        backKeyHandler = new BackKeyHandler(this);
        tabHost = (MyFragmentTabHost) findViewById(android.R.id.tabhost);
        // Tab fragments are placed into realtabcontent through the support fragment manager.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        // setShowDividers exists only from API 11; passing 0 removes the dividers between tab
        // indicators.
        if (Build.VERSION.SDK_INT > 10) {
            tabHost.getTabWidget().setShowDividers(0);
        }

        //设置tab
        setupTabs();
        //设置和加载初始的tab
        tabHost.setCurrentTab(0);
        // The listener is attached after the first setCurrentTab, so that initial switch does not
        // reach onTabChanged.
        tabHost.setOnTabChangedListener(this);

        nameText = (TextView) findViewById(R.id.tv_name);
        nameText.setOnClickListener(this);
        avatarImage = (ImageView) findViewById(R.id.iv_avatar);
        avatarImage.setOnClickListener(this);
        rightText = (TextView) findViewById(R.id.right_txt);
        rightText.setOnClickListener(this);
        searchLayout = (RelativeLayout) findViewById(R.id.search_view);
        searchLayout.setOnClickListener(this);

        helpIcon = (ImageView) findViewById(R.id.iv_help);
        helpIcon.setOnClickListener(this);

        // The reply goes to helpCallback, which may reveal the help icon.
        ApiClient.getTouristContent(3, helpCallback);
    }

    //刷新头部信息（待优化）
    public void refreshHeader() {
        // Name and avatar are set only for a signed-in user; a signed-out user keeps whatever the
        // layout shows.
        if (AppContext.getInstance().isLoggedIn()) {
            nameText.setText(AppContext.getInstance().getNickname());
            // The stored avatar index maps 0 to 5 onto six drawables; any other value leaves the
            // image unchanged. updateAvatar repeats this mapping, so both must change together.
            switch(SharedPrefsUtil.getInt2(this, "settings_avator", 0)) {
                case 0:
                    avatarImage.setImageResource(R.drawable.headphoto1);
                    break;
                case 1:
                    avatarImage.setImageResource(R.drawable.headphoto2);
                    break;
                case 2:
                    avatarImage.setImageResource(R.drawable.headphoto3);
                    break;
                case 3:
                    avatarImage.setImageResource(R.drawable.headphoto4);
                    break;
                case 4:
                    avatarImage.setImageResource(R.drawable.headphoto5);
                    break;
                case 5:
                    avatarImage.setImageResource(R.drawable.headphoto6);
                    break;
            }
        }

        if (AppContext.getInstance().isLoggedIn()) {
            // Download records are synced only when signed in.
            DownloadRecorder.sync();
        }

        // loadHistoryVersions stores a new DAO session in AppContext and rebuilds the pending-task
        // list before anything later in onCreate reads them.
        loadHistoryVersions();
        // Defaults to false when the preference was never saved.
        AppContext.getInstance().setDownloadAllowed(SharedPrefsUtil.getBoolean2(this, "allow_download_monet", false));
    }

    //controller Disk view
    private void updateDiskVisibility() {
        // Nothing changes while the player has not been created.
        if (MediaPlayManager.getInstance(getApplicationContext()).getPlayer() == null){
            return;
        }
        // The disk is visible only in the started state; any other player state hides it.
        if (MediaPlayManager.getInstance(this.getApplicationContext()).getState() == IPlayer.started) {
            diskImage.setVisibility(View.VISIBLE);
        } else {
            diskImage.setVisibility(View.GONE);
        }
    }

    //设置和初始化tabs
    private void setupTabs() {
        // One tab per MainTab value in declaration order, so tab index i matches widget child i
        // used below.
        for (int i = 0, length = MainTab.values().length; i < length; i++) {
            final MainTab mainTab = MainTab.values()[i];
            // The tab tag is the tab's title string, and getCurrentFragment looks fragments up by
            // the current tab tag.
            TabHost.TabSpec tab = this.tabHost.newTabSpec(getString(mainTab.getResName()));
            View tabIndicator = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.tab_indicator, null);
            ((TextView) tabIndicator.findViewById(R.id.tab_title)).setText(getString(mainTab.getResName()));
            ((ImageView) tabIndicator.findViewById(R.id.tab_imageview)).setImageResource(mainTab.getResIcon());
            tab.setIndicator(tabIndicator);
            tab.setContent(new TabHost.TabContentFactory() {
                @Override
                public View createTabContent(String tag) {
                    return new View(MainActivity.this);
                }
            });
            //带tab参数的添加tab
            this.tabHost.addTab(tab, mainTab.getClz(), null);

            //为每个tab设置触摸监听
            MainActivity.this.tabHost.getTabWidget().getChildAt(i).setOnTouchListener(this);

            //如果调用的不是第一个tab
            if (i != 0) {
                // Copied into a final local so each listener keeps its own tab index.
                final int tabIndex = i;
                // Tabs after the first get their own click listener, replacing the widget's
                // built-in one, so these tabs change only through the setCurrentTab and popup
                // paths below.
                MainActivity.this.tabHost.getTabWidget().getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!AppContext.getInstance().isLoggedIn()) {
                            showLoginDialog();
                        } else {
                            if (tabIndex == 3) {
                                //不在该tab时先弹出家长锁
                                if (tabHost.getCurrentTab() != 3) {
                                    // measureScreen must run first because showLockPopup sizes the
                                    // popup from popupWidth and popupHeight.
                                    measureScreen(MainActivity.this);
                                    showLockPopup(tabHost, R.layout.lock_view);
                                }
                            } else {
                                tabHost.setCurrentTab(tabIndex);
                            }
                        }
                    }
                });
            }
        }
    }

    //加载历史版本
    private void loadHistoryVersions(){
        //数据库helper
        TeslaOpenHelper mHelper = new TeslaOpenHelper(this, "tesla-db", null);
        //获取到数据库
        SQLiteDatabase db = mHelper.getWritableDatabase();
        //获取到master
        DaoMaster mDaoMaster = new DaoMaster(db);
        // A new helper, database and DAO session are created on each call, and the session
        // replaces the one held by AppContext.
        AppContext.getInstance().setDaoSession(mDaoMaster.newSession());
        historyVersionDao = AppContext.getInstance().getDaoSession().getTbVersionDao();
        QueryBuilder<HistoryVersionRecord> versionRecordQueryBuilder = historyVersionDao.queryBuilder();
        Query<HistoryVersionRecord> historyVersionRecordQuery = versionRecordQueryBuilder.build();
        // Only the first stored record is read; its content is JSON for a HistoryVersion.
        List<HistoryVersionRecord> list = historyVersionRecordQuery.list();
        if (list.size() > 0) {
            HistoryVersion historyVersion = JsonUtil.parseObject(list.get(0).getContent(), HistoryVersion.class);
            if (historyVersion != null && historyVersion.getHistoryVersions() != null){
                // The pending-task list is rebuilt from scratch only when parsing yields a map;
                // otherwise the old entries stay.
                AppContext.getInstance().getPendingTasks().clear();
                // Each entry maps a key to a list of version strings; the last element is checked
                // first and the rest only if it fails.
                Set<Map.Entry<String, List<String>>> set = historyVersion.getHistoryVersions().entrySet();
                for (Map.Entry<String, List<String>> entry : set) {
                    int size = entry.getValue().size();
                    String key;
                    //如果专辑最新的历史版本在2017-08之后，记录该专辑
                    if (entry.getValue().get(size - 1).compareTo("201708") >= 1) {
                        key = entry.getKey();
                        AppContext.getInstance().getPendingTasks().add(key);
                    } else { //否则检查其余的历史版本
                        for (int j = 0; j < size - 1; j++) {
                            // compareTo is positive only when the version string sorts after the
                            // constant, so a value equal to it does not count; the break adds each
                            // key at most once.
                            if (entry.getValue().get(j).compareTo("201708") >= 1){
                                key = entry.getKey();
                                AppContext.getInstance().getPendingTasks().add(key);
                                break;
                            }
                        }
                    }
                }
            }
        }
        // History statistics are sent only when AppContext enables statistics; the reply goes to
        // statisticsCallback.
        if (AppContext.getInstance().isStatisticsEnabled()) {
            ApiClient.statisticGetHistory(this,statisticsCallback);
        }
        // Starts AppListener on every call, which includes each refreshHeader.
        startService(new Intent(this,AppListener.class));
    }

    @Override
    public void onTabChanged(String tag) {
        // Each tab change also refreshes the unread badge.
        MessageApi.requestUnreadCount(messageCallback);
        // Marks only the current tab's indicator as selected, so indicator drawables show which
        // tab is active.
        int tabSum = tabHost.getTabWidget().getTabCount();
        for (int position = 0; position < tabSum; position++) {
            View view = tabHost.getTabWidget().getChildAt(position);
            if (position == tabHost.getCurrentTab()) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
        }
        // Asks the activity to rebuild its options menu for the new tab.
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a press on the tab that is already current is handled here; returning true consumes
        // it so that tab's click listener does not run. Any other touch returns false and goes on
        // to normal click handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN && v.equals(tabHost.getCurrentTabView())) {
            Fragment fragment = getCurrentFragment();
            if (fragment != null && (fragment instanceof ActionListener)) {
                //点击某个tab时，都会调用相应对应fragment的onAction()方法
                ((ActionListener) fragment).onAction();
                return true;
            }
        }
        return false;
    }

    //获取当前tab对应的Fragment
    private Fragment getCurrentFragment() {
        // Null when no fragment has that tag yet.
        return getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer MainActivity may already have put its own views in the static fields; the
        // context check keeps this instance from clearing them.
        if (homeMessageIcon != null && homeMessageIcon.getContext() == this) {
            homeMessageIcon.clearAnimation();
            homeMessageIcon = null;
            messageCountText = null;
        }
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(volumeReceiver);
        rotationAnimator.cancel();
        diskImage.clearAnimation();
    }

    //显示家长锁popup
    private void showLockPopup(View anchor, int layout) {
        // A second call while the popup is up is ignored, so double taps do not stack popups.
        if (lockPopup != null && lockPopup.isShowing()) {
            return;
        }
        View contentView = LayoutInflater.from(this).inflate(layout, null);
        // bindLockViews must come before generateMathChallenge, which writes the question into the
        // edit text found there.
        bindLockViews(contentView);
        generateMathChallenge();
        // Full-screen size from measureScreen; if it has not run, both values are 0.
        lockPopup = new PopupWindow(contentView, popupWidth, popupHeight);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity window to 0.6 alpha while the lock is open; onDismiss sets it back to
        // 1.0.
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);
        lockPopup.setOutsideTouchable(false);
        lockPopup.setFocusable(true);
        // Color 0 is fully transparent, so only the inflated layout's own drawing shows.
        ColorDrawable dw = new ColorDrawable(0);
        lockPopup.setBackgroundDrawable(dw);
        lockPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the field here covers every way the popup closes: close button,
                // background tap, correct answer or back key.
                lockPopup = null;
                WindowManager.LayoutParams lp = MainActivity.this.getWindow().getAttributes();
                lp.alpha = 1.0f;
                MainActivity.this.getWindow().setAttributes(lp);
            }
        });
        if (!lockPopup.isShowing()) {
            lockPopup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }
    }

    //生成家长锁问题
    private void generateMathChallenge() {
        // Starting a new question also wipes any digits already entered.
        enteredAnswer = "";
        Random random = new Random();
        // nextInt(8) yields 0 to 7, so each factor is 2 to 9 and always one digit; the question
        // text is therefore always 8 characters, which the zero-key check in onClick relies on.
        int firstNum = random.nextInt(8) + 2;
        int secondNum = random.nextInt(8) + 2;
        StringBuilder question = new StringBuilder();
        question.append(String.valueOf(firstNum));
        question.append(" x ");
        question.append(String.valueOf(secondNum));
        question.append(" = ");
        challengeQuestion = question.toString();
        passwordEditText.setText(challengeQuestion);
        // Example: factors 6 and 7 give the question "6 x 7 = " and the answer 42.
        expectedAnswer = firstNum * secondNum;
    }

    //处理popupWindow相关数据
    private void bindLockViews(View layout) {
        // Keypad, OK, clear and close controls all route to this activity's onClick; each new
        // popup re-binds these fields to its own views, replacing the earlier references.
        oneButton = (Button) layout.findViewById(R.id.one);
        oneButton.setOnClickListener(this);
        twoButton = (Button) layout.findViewById(R.id.two);
        twoButton.setOnClickListener(this);
        threeButton = (Button) layout.findViewById(R.id.three);
        threeButton.setOnClickListener(this);
        fourButton = (Button) layout.findViewById(R.id.four);
        fourButton.setOnClickListener(this);
        fiveButton = (Button) layout.findViewById(R.id.five);
        fiveButton.setOnClickListener(this);
        sixButton = (Button) layout.findViewById(R.id.six);
        sixButton.setOnClickListener(this);
        sevenButton = (Button) layout.findViewById(R.id.seven);
        sevenButton.setOnClickListener(this);
        eightButton = (Button) layout.findViewById(R.id.eight);
        eightButton.setOnClickListener(this);
        nineButton = (Button) layout.findViewById(R.id.nine);
        nineButton.setOnClickListener(this);
        zeroButton = (Button) layout.findViewById(R.id.zero);
        zeroButton.setOnClickListener(this);
        passwordEditText = (EditText) layout.findViewById(R.id.edittext);
        parentLockOkButton = (Button) layout.findViewById(R.id.btn_parentlock_ok);
        parentLockOkButton.setOnClickListener(this);
        parentLockCleanButton = (Button) layout.findViewById(R.id.parentlock_clean);
        parentLockCleanButton.setOnClickListener(this);
        closeImage = (ImageView) layout.findViewById(R.id.btn_close);
        closeImage.setOnClickListener(this);
        lockLayout = (LinearLayout) layout.findViewById(R.id.activity_lock);
        lockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拦截点击，避免传到背景而关闭弹窗
            }
        });
        // Tapping the dimmed area around the panel closes the popup.
        layout.findViewById(R.id.rl_popup_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lockPopup != null) {
                    lockPopup.dismiss();
                }
            }
        });
    }

    //一些控件响应
    @Override
    public void onClick(View v) {
        // Help is the only action open to signed-out users; helpBean may still be null if the help
        // request has not succeeded.
        if (v.getId() == R.id.iv_help) {
            Intent intent = new Intent(this, HelpActivity.class);
            intent.putExtra("help_bean", helpBean);
            startActivity(intent);
            return;
        }
        // Every other click, keypad and popup buttons included, requires login.
        if (!AppContext.getInstance().isLoggedIn()){
            showLoginDialog();
            return;
        }
        switch (v.getId()) {
            case R.id.btn_close:
                if (lockPopup != null){
                    lockPopup.dismiss();
                    lockPopup = null;
                }
                break;
            case R.id.btn_parentlock_ok:
                checkParentLockAnswer();
                break;
            case R.id.one:
                appendDigit(1);
                break;
            case R.id.two:
                appendDigit(2);
                break;
            case R.id.three:
                appendDigit(3);
                break;
            case R.id.four:
                appendDigit(4);
                break;
            case R.id.five:
                appendDigit(5);
                break;
            case R.id.six:
                appendDigit(6);
                break;
            case R.id.seven:
                appendDigit(7);
                break;
            case R.id.eight:
                appendDigit(8);
                break;
            case R.id.nine:
                appendDigit(9);
                break;
            case R.id.zero:
                // The text is exactly 8 characters only while it holds just the question, so zero
                // cannot be the first digit; an answer like 10 still accepts zero after the 1.
                if (passwordEditText.getText().toString().length() == 8) {
                    return;
                } else {
                    appendDigit(0);
                }
                break;
            case R.id.parentlock_clean:
                // Restores the question and clears the typed digits together, keeping the visible
                // text and enteredAnswer in step.
                passwordEditText.setText(challengeQuestion);
                enteredAnswer = "";
                break;
            case R.id.rl_msg:
                Intent intent = new Intent(MainActivity.this, MessageActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_scan:
                Intent scanIntent = new Intent(MainActivity.this, ScanActivity.class);
                startActivity(scanIntent);
                break;
            case R.id.search_view:
                openSearch();
                break;
            case R.id.right_txt:
                openHistory();
                break;
        }
    }

    //打开历史记录
    private void openHistory(){
        // Also checks login itself, so it stays gated if called from anywhere other than onClick.
        if (!AppContext.getInstance().isLoggedIn()){
            showLoginDialog();
            return;
        }else {
            Intent intent = new Intent(MainActivity.this, HistoryActivity.class);
            startActivity(intent);
        }
    }

    //打开搜索界面
    private void openSearch(){
        if (AppContext.getInstance().isLoggedIn()){
            Intent intent = new Intent(MainActivity.this, SearchActivity.class);
            startActivity(intent);
        }else {
            showLoginDialog();
        }
    }

    //校验家长锁问题和答案
    private void checkParentLockAnswer() {
        // Compares strings, so leading zeros fail: for 6 x 7 only "42" matches. A match closes the
        // popup and switches to tab 3; a miss shows an error toast and draws a new question.
        if (enteredAnswer.equals(String.valueOf(expectedAnswer))) {
            lockPopup.dismiss();
            tabHost.setCurrentTab(3);
        } else {
            ToastUtil.show(this, "输入错误");
            generateMathChallenge();
        }
    }

    //添加数字
    private void appendDigit(int num) {
        // Appends to both the shown text and enteredAnswer so they stay in step; nothing limits
        // the length apart from the zero-key check.
        passwordEditText.append(String.valueOf(num));
        enteredAnswer = enteredAnswer + String.valueOf(num);
    }

    //获取屏幕尺寸
    private void measureScreen(Context context) {
        // Reads the default display's full pixel size, which showLockPopup then uses for the
        // popup.
        WindowManager windowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        popupHeight = displayMetrics.heightPixels;
        popupWidth = displayMetrics.widthPixels;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to BackKeyHandler, whose return value decides whether the event is
        // consumed; other keys keep default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return backKeyHandler.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Login prompt shared by gated tabs and header actions; its positive button goes through
     * LoginNavigator, whereas the prompt in onResume starts LoginActivity directly.
     */
    private void showLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.load_hint);
        builder.setCancelable(true);
        builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoginNavigator.startLoginActivity(MainActivity.this);
                dialog.dismiss();
            }
        }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //更新头像（待优化）
    private void updateAvatar() {
        // Same index-to-drawable mapping as refreshHeader, without its login check.
        switch(SharedPrefsUtil.getInt2(this, "settings_avator", 0)) {
            case 0:
                avatarImage.setImageResource(R.drawable.headphoto1);
                break;
            case 1:
                avatarImage.setImageResource(R.drawable.headphoto2);
                break;
            case 2:
                avatarImage.setImageResource(R.drawable.headphoto3);
                break;
            case 3:
                avatarImage.setImageResource(R.drawable.headphoto4);
                break;
            case 4:
                avatarImage.setImageResource(R.drawable.headphoto5);
                break;
            case 5:
                avatarImage.setImageResource(R.drawable.headphoto6);
                break;
        }
    }

    //获取版本名称
    private String getAppVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    //统计数据上报回调
    private x statisticsCallback  = new x(){
        @Override
        public void a(int statusCode, e[] headers, String responseString) {
            // Stored statistics are a JSON list in preferences, read as an empty list when nothing
            // is saved.
            List statisticList = JsonUtil.parseList(SharedPrefsUtil.getString2(getApplicationContext(),
                    "statistics", "[]"));
            // After a successful upload, fewer than 10 entries are cleared entirely; from 10 up,
            // the first 10 are dropped and the rest stay. Example: 25 stored entries leave 15.
            if (statisticList.size() != 0){
                if (statisticList.size() < 10){
                    SharedPrefsUtil.putValue(getApplicationContext(), "statistics", "[]");
                }else {
                    List lastStatisticList = statisticList.subList(10,statisticList.size());
                    SharedPrefsUtil.putValue(getApplicationContext(), "statistics", JsonUtil.toJson(lastStatisticList));
                }
            }
        }

        @Override
        public void a(int statusCode, e[] headers, String responseString, Throwable throwable) {
            if (statusCode == 401 || statusCode == 429){
                SharedPrefsUtil.getString2(getApplicationContext(), "statistics", "[]");
            }
            // Whatever the status code, the stored list ends as an empty list.
            SharedPrefsUtil.putValue(getApplicationContext(), "statistics", "[]");
        }
    };

    private x helpCallback = new x() {
        @Override
        public void a(int statusCode, e[] headers, String responseString) {
            // A response that fails to parse leaves helpBean null and the icon as it was.
            helpBean = JsonUtil.parseObject(responseString,HelpBean.class);
            // The icon is only ever shown here, never hidden.
            if (helpBean != null && !TextUtils.isEmpty(helpBean.getOriginUrl())) {
                helpIcon.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void a(int statusCode, e[] headers, String responseString, Throwable throwable) {
            LogUtil.log("MainActivity","mHelpHandler:" + responseString);
        }
    };

    private MessageCallback messageCallback = new MessageCallback() {
        @Override
        public void handleSuccess(int statusCode, e[] headers, String responseString) {
            // An empty body leaves the badge as it is.
            if (TextUtils.isEmpty(responseString)) {
                return;
            }
            LogUtil.log("MainActivity", responseString);
            int unreadCount = 0;
            try {
                JSONObject jsonObject = JSON.parseObject(responseString);
                if (jsonObject == null) {
                    return;
                }
                // A missing or malformed count throws inside the try and is caught, leaving the
                // count at 0, which hides the badge.
                unreadCount = jsonObject.getInteger("noReadMessagesCount");
            } catch (Exception e) {
                e.printStackTrace();
            }
            setUnreadCount(unreadCount);
        }

        @Override
        public void handleFailure(int statusCode, e[] headers, String responseString, Throwable throwable) {
            if (TextUtils.isEmpty(responseString)){
                return;
            }
            LogUtil.log("MainActivity",responseString);
        }
    };

    /**
     * Static so code without a MainActivity reference can clear the badge; it does nothing while
     * no instance has bound the views.
     */
    public static void hideMessageBadge() {
        if (homeMessageIcon == null) {
            return;
        }
        homeMessageIcon.clearAnimation();
        homeMessageIcon.setBackground(null);
        // INVISIBLE keeps the badge's space in the layout, unlike the GONE that setUnreadCount
        // uses for a zero count.
        messageCountText.setVisibility(View.INVISIBLE);
    }

    public void setUnreadCount(int count) {
        if (homeMessageIcon == null) {
            return;
        }
        // The icon's animation and background are cleared before any count is shown.
        homeMessageIcon.clearAnimation();
        homeMessageIcon.setBackground(null);
        // Positive counts show the number; zero or a negative value hides the badge with GONE.
        if (count > 0) {
            messageCountText.setText(String.valueOf(count));
            messageCountText.setVisibility(View.VISIBLE);
        } else {
            messageCountText.setVisibility(View.GONE);
        }
    }
}

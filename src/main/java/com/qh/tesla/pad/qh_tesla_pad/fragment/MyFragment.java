/*
 * Runs the personal-center page: the nickname, membership badge, ordered version, viewing time
 * limit, Wi-Fi download switch, cache size and app version check. onCreateView inflates the layout
 * once and keeps it; onViewReady binds views and starts the version request, and onRefresh
 * registers a download observer and fills in the profile. The version response sets apkUrl and
 * hasNewVersion, which the update dialog and startDownload read. FileDownloader reports through
 * progressHandler, which calls installApk at 100. Settings and counters are shared through the
 * AppContext singleton and SharedPrefsUtil keys such as "sp_time_limit" and
 * "allow_download_monet".
 */
package com.qh.tesla.pad.qh_tesla_pad.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import b.a.a.a.e_2;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.player.IPlayer;
import com.c.a.a.x;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.api.StatisticsReporter;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.AgeSelectBean;
import com.qh.tesla.pad.qh_tesla_pad.bean.Apps;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadManager;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadTask;
import com.qh.tesla.pad.qh_tesla_pad.d.FileDownloader;
import com.qh.tesla.pad.qh_tesla_pad.d.MediaPlayManager;
import com.qh.tesla.pad.qh_tesla_pad.ui.ChangePwdActivity;
import com.qh.tesla.pad.qh_tesla_pad.ui.CopyRightActivity;
import com.qh.tesla.pad.qh_tesla_pad.ui.FeedBackListActivity;
import com.qh.tesla.pad.qh_tesla_pad.ui.MainActivity;
import com.qh.tesla.pad.qh_tesla_pad.ui.MessageActivity;
import com.qh.tesla.pad.qh_tesla_pad.ui.NickNameActivity;
import com.qh.tesla.pad.qh_tesla_pad.ui.PrivacyActivity;
import com.qh.tesla.pad.qh_tesla_pad.ui.dialog.ConfirmDialog;
import com.qh.tesla.pad.qh_tesla_pad.util.AppConstants;
import com.qh.tesla.pad.qh_tesla_pad.util.ActivityStack;
import com.qh.tesla.pad.qh_tesla_pad.util.BehaviorReporter;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.DownloadObserver;
import com.qh.tesla.pad.qh_tesla_pad.util.FileSizeUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.FileUtils;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.PageTracker;
import com.qh.tesla.pad.qh_tesla_pad.util.SharedPrefsUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.ToastUtil;
import com.qh.tesla.pad.qh_tesla_pad.widget.CircleImageView;
import com.qh.tesla.pad.qh_tesla_pad.widget.PickerDialog;
import com.qh.tesla.pad.qh_tesla_pad.widget.SwitchView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Most rows register this fragment as their click listener, so their taps land in onClick below.
 * The time-limit row and the download switch use their own anonymous listeners instead.
 */
public class MyFragment extends BaseFragment {

    /**
     * Inflated on the first onCreateView and reused afterwards, so the bound views, listeners and
     * text survive the fragment's view being recreated.
     */
    private View rootView;
    private CircleImageView avatarView;
    private TextView nameText;
    private TextView nameText1;
    private TextView payVersionText;
    private RelativeLayout topLayout;
    private FrameLayout topFrame;

    private ImageView oneImage;
    private ImageView twoImage;
    private ImageView memberImage;
    private RelativeLayout userNameLayout;
    private RelativeLayout changePwdLayout;
    private RelativeLayout payVersionLayout;
    private TextView timeLimitText;
    private LinearLayout lookTimeLayout;
    private RelativeLayout wifiDownloadLayout;
    private SwitchView downloadSwitch;
    private RelativeLayout cleanCacheLayout;
    private TextView cacheText;
    private RelativeLayout feedbackLayout;
    private RelativeLayout versionLayout;
    private TextView versionText;
    private ImageView updateRedDot;
    private RelativeLayout agreementLayout;
    private RelativeLayout privacyLayout;
    private TextView logoutText;
    /**
     * Registered in onRefresh and unregistered in onDestroy. The field holds the most recently
     * registered observer.
     */
    private DownloadObserver downloadObserver;
    private DownloadManager downloadManager;
    /**
     * Null until versionHandler receives a response, then set from it; startDownload passes it to
     * FileDownloader.
     */
    private String apkUrl;
    /**
     * Created anew by each startDownload; progressHandler updates it and dismisses it on
     * completion or error.
     */
    private ProgressDialog downloadProgressDialog;
    private TextView timeHintText;
    /**
     * Fixed path in the qh_tv folder on external storage. FileDownloader writes the package here
     * and installApk reads the same path, so both must agree.
     */
    private String apkPath = defaultApkPath();

    private String defaultApkPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "qh_tv" + File.separator + "qh_tesla_pad.apk";
    }

    /**
     * Stays false until versionHandler finds a newer version, so tapping the version row before
     * the response arrives shows the "already latest" dialog.
     */
    private boolean hasNewVersion = false;
    /**
     * Passed with the time-limit statistic upload; both overrides only log the response, so the
     * result never changes the UI.
     */
    private x loggingHandler = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            Log.e("MyFragment", "onFailure: " + responseString);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            Log.e("MyFragment", "onSuccess: " + responseString);
        }
    };
    /**
     * Receives the latest-version response requested by checkAppVersion and drives the update red
     * dot and hasNewVersion.
     */
    private x versionHandler = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            Log.e("MyFragment", "onFailure: " + responseString);

        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            // A null parse result skips both branches, leaving the red dot and hasNewVersion as
            // they were.
            Apps apps = JsonUtil.parseObject(responseString, Apps.class);
            if (apps != null) {
                apkUrl = apps.getAppUrl();
                // Both a non-empty download URL and a strictly newer server version are needed.
                // For example, server "1.2.10" against local "1.2.9" gives compareVersion 1, so
                // the dot is shown; equal versions give 0 and hide it.
                if (!TextUtils.isEmpty(apkUrl) && compareVersion(apps.getVersion(), getAppVersionName()) > 0) {
                    hasNewVersion = true;
                    updateRedDot.setVisibility(View.VISIBLE);
                } else {
                    updateRedDot.setVisibility(View.GONE);
                    hasNewVersion = false;
                }
            }
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with trackPageEnd in onPause under the same page name, so each visible period is
        // measured once.
        PageTracker.trackPageStart(getActivity(),"个人中心");
        // The view is kept between showings: each one shows the saved limit and the cache in use.
        initTimeLimit();
        showCacheSize();
    }

    @Override
    public void onPause() {
        PageTracker.trackPageEnd(getActivity(), "个人中心");
        super.onPause();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onViewReady and onRefresh run only on the first inflation, not each time the view is
        // requested again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_me, container, false);
            onViewReady(rootView);

            onRefresh();
        }
        // A View can have only one parent, so the cached view is detached from its old container
        // first; adding it again while attached would throw IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewReady(View view) {
        avatarView = (CircleImageView) view.findViewById(R.id.iv_avatar);
        //头像
        avatarView.setOnClickListener(this);
        //昵称
        nameText = (TextView) view.findViewById(R.id.tv_name);
        nameText1 = (TextView) view.findViewById(R.id.tv_name1);
        payVersionText = (TextView) view.findViewById(R.id.tv_pay_version);
        topLayout = (RelativeLayout) view.findViewById(R.id.me_top);
        topFrame = (FrameLayout) view.findViewById(R.id.me_top2);
        oneImage = (ImageView) view.findViewById(R.id.iv_one);
        twoImage = (ImageView) view.findViewById(R.id.iv_two);
        memberImage = (ImageView) view.findViewById(R.id.tv_member);
        userNameLayout = (RelativeLayout) view.findViewById(R.id.rl_user_name);
        userNameLayout.setOnClickListener(this);
        changePwdLayout = (RelativeLayout) view.findViewById(R.id.rl_change_pwd);
        changePwdLayout.setOnClickListener(this);
        payVersionLayout = (RelativeLayout) view.findViewById(R.id.rl_pay_version);
        payVersionLayout.setOnClickListener(this);
        lookTimeLayout = (LinearLayout) view.findViewById(R.id.rl_look_time);
        wifiDownloadLayout = (RelativeLayout) view.findViewById(R.id.rl_wifi_download);
        wifiDownloadLayout.setOnClickListener(this);
        cleanCacheLayout = (RelativeLayout) view.findViewById(R.id.rl_clean_cache);
        cleanCacheLayout.setOnClickListener(this);
        feedbackLayout = (RelativeLayout) view.findViewById(R.id.rl_feedback);
        feedbackLayout.setOnClickListener(this);
        versionLayout = (RelativeLayout) view.findViewById(R.id.rl_version);
        versionLayout.setOnClickListener(this);
        agreementLayout = (RelativeLayout) view.findViewById(R.id.rl_agreement);
        agreementLayout.setOnClickListener(this);
        privacyLayout = (RelativeLayout) view.findViewById(R.id.rl_privice_agreement);
        privacyLayout.setOnClickListener(this);
        cacheText = (TextView) view.findViewById(R.id.tv_Cache);
        timeLimitText = (TextView) view.findViewById(R.id.tv_time_limit);
        logoutText = (TextView) view.findViewById(R.id.tv_logout);
        logoutText.setOnClickListener(this);
        downloadSwitch = (SwitchView) view.findViewById(R.id.button_access_download);
        versionText = (TextView) view.findViewById(R.id.tv_version);
        updateRedDot = (ImageView) view.findViewById(R.id.iv_update_red);
        // String concatenation turns the returned version name into text for the label.
        versionText.setText("" + DeviceUtil.getVersionName(getActivity()));
        timeHintText = (TextView) view.findViewById(R.id.tv_time_hint);
        //限时点播
        initTimeLimit();
        //订购
        initPayVersion();
        //初始化下载开关
        initDownloadSwitch();

        //检测应用版本
        checkAppVersion();
    }

    /**
     * Runs once per inflation, from onViewReady; the response goes to versionHandler.
     */
    private void checkAppVersion() {
        ApiClient.getAppLatestVersion("3", versionHandler);
    }

    private void initDownloadSwitch() {
        // The switch starts closed when the key has never been stored.
        boolean allowDownload = SharedPrefsUtil.getBoolean2(getActivity(), "allow_download_monet", false);
        downloadSwitch.setOpened(allowDownload);
        downloadSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whatever state the switch reports at click time goes both to AppContext and to
                // the same preference key read above, so the next inflation restores it.
                AppContext.getInstance().setDownloadAllowed(downloadSwitch.isOpened());
                SharedPrefsUtil.putValue(getActivity(), "allow_download_monet", Boolean.valueOf(downloadSwitch.isOpened()));
            }
        });
    }

    /**
     * Called from onCreateView on the first inflation. Each call creates and registers a new
     * observer and stores it in the field that onDestroy unregisters.
     */
    @Override
    public void onRefresh() {
        downloadObserver = new DownloadObserver();
        downloadManager = DownloadManager.getInstance(getContext());
        downloadManager.registerObserver(downloadObserver);
        showCacheSize();

        String name = AppContext.getInstance().getNickName();
        // An empty nickname leaves both labels with whatever text they already show.
        if (!TextUtils.isEmpty(name)) {
            nameText.setText(name);
            nameText1.setText(name);
        }
        // Three cases: a null list shows the non-member icon but keeps it invisible, an empty list
        // shows the non-member icon, and a non-empty list shows the member icon.
        if (AppContext.getInstance().getMemberList() != null) {
            if (AppContext.getInstance().getMemberList().size() > 0) {
                memberImage.setImageResource(R.drawable.icon_huiyuan);
                memberImage.setVisibility(View.VISIBLE);
            } else {
                memberImage.setVisibility(View.VISIBLE);
                memberImage.setImageResource(R.drawable.icon_feihuiyuan);
            }
        } else {
            memberImage.setImageResource(R.drawable.icon_feihuiyuan);
            memberImage.setVisibility(View.INVISIBLE);
        }
    }

    private void showCacheSize() {
        String cacheSize = getCacheSize();
        // FileSizeUtil reports an empty folder as "0B"; it is shown as "0M" to match the "已使用0M"
        // text that clearCache sets.
        if (cacheSize.equals("0B")) {
            cacheSize = "0M";
        }
        cacheText.setText("已使用" + cacheSize);
    }

    private void initPayVersion() {
        // The list must not be null, since size() is called on it. Logout clears this same list in
        // place.
        List<String> packages = AppContext.getInstance().getPayVersions();
        if (packages.size() > 0) {
            payVersionText.setText(packages.get(0));
        } else {
            // onClick compares the label against this exact placeholder text to decide whether to
            // show the binding hint.
            payVersionText.setText("暂无订购版本");
        }
    }

    private void initTimeLimit() {
        // The limit is stored in minutes; 0, also the default when unset, means no limit.
        final int timeLimit = SharedPrefsUtil.getInt2(getActivity(), "sp_time_limit", 0);
        if (timeLimit == 0) {
            timeLimitText.setText("不限时");
        } else {
            timeLimitText.setText(timeLimit + "分钟");
        }
        // The listener is set again on every call, including from onResume, and each call replaces
        // the previous one.
        lookTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at the saved minutes divided by 5. For example, 30 minutes
                // opens index 6, and an unset limit opens index 0.
                new PickerDialog.Builder(getActivity(), new PickerDialog.Listener() {
                    @Override
                    public void onSelected(String selected) {
                        // Before the new limit is applied, any running timer is cancelled and the
                        // watched time, start time, limit flag and remaining-time preference are
                        // reset, so counting restarts from zero.
                        if (AppContext.getInstance().getTimer() != null) {
                            AppContext.getInstance().getTimer().cancel();
                        }
                        // The upload sends minutes; a label that parseTimeLimit does not match is
                        // sent as 0.
                        ApiClient.statisticSetTimeLimit(parseTimeLimit(selected), loggingHandler);
                        AppContext.getInstance().setWatchedTime(0);
                        AppContext.getInstance().setWatchStartTime(0L);
                        SharedPrefsUtil.putBoolean(getContext(), AppConstants.KEY_TIME_LIMIT_FLAG, false);
                        SharedPrefsUtil.putValue(getContext(), "sp_time_until_finish_alltime", 0L);
                        timeLimitText.setText(selected);
                        // Saved in minutes, the same unit initTimeLimit reads and the picker index
                        // is derived from.
                        SharedPrefsUtil.putValue(getActivity(), "sp_time_limit", parseTimeLimit(selected));
                        int minutes = parseTimeLimit(selected);
                        // AppContext takes seconds: "30分钟" parses to 30 and is stored as 1800.
                        AppContext.getInstance().setTimeLimit(minutes * 60);
                    }
                }).setConfirmText("确定").setCancelText("取消").setSelectedIndex(SharedPrefsUtil.getInt2(getActivity(), "sp_time_limit", 0) / 5).setButtonTextSize(16).setContentTextSize(25)
                        .setCancelColor(getActivity().getResources().getColor(R.color.black_3e)).setConfirmColor(getActivity().getResources().getColor(R.color.black_3e)).build().show(getActivity());
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_agreement:
                //协议
                startActivity(new Intent(getActivity(), CopyRightActivity.class));
                break;
            case R.id.rl_change_pwd:
                //修改密码
                startActivity(new Intent(getActivity(), ChangePwdActivity.class));
                break;
            case R.id.rl_msg:
                startActivity(new Intent(getActivity(), MessageActivity.class));
                break;
            case R.id.rl_clean_cache:
                //清理缓存
                clearCache();
                break;
            case R.id.rl_feedback:
                //历史反馈
                startActivity(new Intent(getActivity(), FeedBackListActivity.class));
                break;
            case R.id.rl_pay_version:
                //订购版本
                String s = payVersionText.getText().toString();
                // Only the placeholder triggers the hint dialog; when a real ordered version is
                // shown, the tap does nothing.
                if ("暂无订购版本".equals(s)) {
                    new AlertDialog.Builder(getContext()).setMessage("如您已订购，请联络客服4000000000进行手机号绑定。").setPositiveButton("确定", null).create().show();
                }
                break;
            case R.id.rl_privice_agreement:
                //隐私协议
                startActivity(new Intent(getActivity(), PrivacyActivity.class));
                break;
            case R.id.tv_logout:
                //退出登录
                showLogoutDialog();
                break;
            case R.id.rl_user_name:
                //用户昵称
                startActivityForResult(new Intent(getActivity(), NickNameActivity.class), 50);
                break;
            case R.id.rl_version:
                //检测新版本
                if(!DeviceUtil.isNetworkConnected()){
                    ToastUtil.showRes(getActivity(), R.string.no_net_tag);
                    return;
                }
                showUpdateDialog();
                break;
        }
    }

    /**
     * Confirming reports the logout, clears the session and user state, stops playback, empties
     * the download queue, and then restarts at MainActivity.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder finishDialog = new AlertDialog.Builder(getContext());
        finishDialog.setMessage("确定退出登录？");
        finishDialog.setCancelable(true);
        finishDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                BehaviorReporter.reportLogout();

                AppContext.getInstance().setAgeSelectBean((AgeSelectBean) null);
                AppContext.getInstance().setLoggedIn(false);
                StatisticsReporter.getInstance().reportAppExit();
                // The player is released only when one exists and is in the started state; a
                // player in any other state is left untouched.
                if (MediaPlayManager.getInstance(getActivity().getApplicationContext()).getPlayer() != null) {
                    if (MediaPlayManager.getInstance(getActivity().getApplicationContext()).getState() == IPlayer.started) {
                        MediaPlayManager.getInstance(getActivity().getApplicationContext()).getPlayer().release();
                    }
                }
                //记录退出登录用户行为
                recordSignOutStatistic();
                AppContext.getInstance().clearUserData();
                AppContext.getInstance().setIdList(new ArrayList<>());

                DownloadManager downloadManager = DownloadManager.getInstance(mContext);
                // Every task the manager lists is removed, so the next account starts with no
                // queued downloads.
                List<DownloadTask> tasks = downloadManager.getTasks();
                for (DownloadTask task : tasks) {
                    downloadManager.removeTask(task);
                }

                dialog.dismiss();
                getActivity().finish();
                startActivity(new Intent(getContext(), MainActivity.class));
                ActivityStack.getInstance().removeActivity(getActivity());
                // The list is cleared in place, so the next initPayVersion shows the placeholder.
                AppContext.getInstance().getPayVersions().clear();
            }
        }).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // This later call overrides the earlier setCancelable(true), so back presses don't dismiss
        // the dialog and only the two buttons close it.
        finishDialog.setCancelable(false);
        finishDialog.create().show();
    }

    /**
     * Appends one sign-out record to the JSON array stored under "statistics". When the key is
     * absent, it starts from "[]", so the stored array then holds this single record.
     */
    private void recordSignOutStatistic() {
        JSONObject object = new JSONObject();
        try {
            // The timestamp is set 4000 ms earlier than the current time.
            object.put("time", System.currentTimeMillis() - 4000);
            object.put("op", "sign-out");
            object.put("devm", DeviceUtil.getDeviceModel());
            object.put("devs", "Android " + DeviceUtil.getOsVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String records = SharedPrefsUtil.getString2(getContext(), "statistics", "[]");
        List recordList = JsonUtil.parseArray(records);
        recordList.add(object);
        String recordString = JsonUtil.toJson(recordList);

        SharedPrefsUtil.putValue(getContext(), "statistics", recordString);
    }


    /**
     * The folder is per user: files dir, then "watchcache", then the user id. When the size reads
     * "0B", the folder is still deleted, for example to drop empty subfolders, and a "nothing to
     * clear" toast shows with no confirmation.
     */
    private void clearCache() {
        if ("0B".equals(getCacheSize())) {
            String cacheDir = getContext().getFilesDir() + "/watchcache/" + AppContext.getInstance().getUserId();
            FileUtils.deleteDir(new File(cacheDir));
            Toast.makeText(getActivity(), "没有可清理的缓存", Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder noWifiDialog = new AlertDialog.Builder(getActivity());
        noWifiDialog.setMessage(R.string.deal_delete_cache);
        noWifiDialog.setCancelable(true);
        noWifiDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String cacheDir = getContext().getFilesDir() + "/watchcache/" + AppContext.getInstance().getUserId();
                FileUtils.deleteDir(new File(cacheDir));
                // The label is set directly instead of being measured again after the delete.
                cacheText.setText("已使用0M");
                dialog.dismiss();
            }
        }).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // As in the logout dialog, this overrides the earlier setCancelable(true).
        noWifiDialog.setCancelable(false);
        noWifiDialog.create().show();
    }

    /**
     * Returns FileSizeUtil's formatted text, which callers compare against "0B" to detect an empty
     * cache.
     */
    private String getCacheSize() {
        String cacheDir = getContext().getFilesDir() + "/watchcache/" + AppContext.getInstance().getUserId();
        return FileSizeUtil.getFormattedSize(cacheDir);
    }


    /**
     * Returns null when the package lookup fails, since versionName keeps its initial value.
     */
    private String getAppVersionName() {
        String versionName = null;
        try {
            PackageManager packageManager = getActivity().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    getActivity().getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }


    /**
     * Opens the system screen where the user allows this package to install other apps.
     */
    private void openUnknownSourcesSettings() {
        Uri packageUri = Uri.parse("package:" + getContext().getPackageName());
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        startActivity(intent);
    }

    /**
     * Returns 1, 0 or -1 by comparing dot-separated parts as integers, left to right. For example,
     * "1.10" against "1.9" gives 1, and "1.2" against "1.2.0" gives 0. A part that is not a number
     * makes Integer.parseInt throw NumberFormatException.
     */
    public int compareVersion(String version1, String version2) {
        if (version1.equals(version2)) {
            return 0;
        }
        String[] version1Array = version1.split("\\.");
        String[] version2Array = version2.split("\\.");
        int index = 0;
        int minLen = Math.min(version1Array.length, version2Array.length);
        int diff = 0;
        // Stops at the first part that differs, and diff keeps that difference. It also stops
        // after the shorter array is used up, with diff still 0.
        while (index < minLen
                && (diff = Integer.parseInt(version1Array[index])
                - Integer.parseInt(version2Array[index])) == 0) {
            index++;
        }
        // When the shared parts match, the longer version wins only if one of its extra parts is
        // non-zero. For example, "1.2.1" against "1.2" returns 1, while "1.2.0" against "1.2"
        // falls through to 0.
        if (diff == 0) {
            for (int i = index; i < version1Array.length; i++) {
                if (Integer.parseInt(version1Array[i]) > 0) {
                    return 1;
                }
            }
            for (int i = index; i < version2Array.length; i++) {
                if (Integer.parseInt(version2Array[i]) > 0) {
                    return -1;
                }
            }
            return 0;
        } else {
            return diff > 0 ? 1 : -1;
        }
    }

    private void showUpdateDialog() {
        // Without a known newer version, an informational dialog is shown and nothing is
        // downloaded.
        if (!hasNewVersion) {
            ConfirmDialog updateDialog = new ConfirmDialog(getActivity());
            updateDialog.setCancelable(true);
            updateDialog.setTitle("已经是最新版本");
            updateDialog.setCanceledOnTouchOutside(true);
            updateDialog.setConfirmButton("我知道了", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            updateDialog.show();
            return;
        }
        AlertDialog.Builder downloadDialog = new AlertDialog.Builder(getContext());
        downloadDialog.setMessage(R.string.deal_download_new_version);
        downloadDialog.setCancelable(true);
        downloadDialog.setPositiveButton("下载", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // From Android 8.0, installing needs the install-unknown-apps permission. Without
                // it, the settings screen opens and the dialog stays up, so the user can tap
                // download again after granting it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (!getContext().getPackageManager().canRequestPackageInstalls()) {
                        openUnknownSourcesSettings();
                        return;
                    }
                }
                startDownload();
                dialog.dismiss();
            }
        }).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        downloadDialog.setCancelable(false);
        downloadDialog.create().show();

    }

    /**
     * The dialog is non-cancelable with a 0–100 scale, so it closes only through progressHandler.
     */
    private void startDownload() {
        downloadProgressDialog = new ProgressDialog(getContext());
        downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadProgressDialog.setMax(100);
        downloadProgressDialog.setTitle("正在下载");
        downloadProgressDialog.setCancelable(false);
        downloadProgressDialog.show();
        FileDownloader.getInstance().downloadFile(progressHandler, apkUrl, apkPath);
    }

    /**
     * Message 1 carries the progress percentage as text in obj: below 100 it moves the bar, and
     * 100 or more dismisses the dialog and installs. Message 2 dismisses the dialog and shows the
     * network error toast.
     */
    @SuppressLint("HandlerLeak")
    Handler progressHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 1) {
                String obj = msg.obj.toString();
                // obj must hold a number in string form, or Integer.parseInt throws.
                int progress = Integer.parseInt(obj);
                if (progress < 100) {
                    downloadProgressDialog.setProgress(progress);
                } else {
                    downloadProgressDialog.dismiss();
                    ToastUtil.show(getContext(), "下载完成");
                    installApk();
                }
            } else if (msg.what == 2) {
                downloadProgressDialog.dismiss();
                ToastUtil.show(getContext(), "网络状况不佳，请稍候再试");
            }
        }
    };

    /**
     * Does nothing if the downloaded file is missing.
     */
    private void installApk() {
        File file = new File(apkPath);
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(getContext(), "com.qh.tesla.pad.qh_tesla_pad.fileProvider", file);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // This app's process ends right after the installer is started.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks cover a destroy that happens before onRefresh ever ran.
        if (downloadManager != null && downloadObserver != null) {
            downloadManager.unregisterObserver(downloadObserver);
        }
    }

    /**
     * Maps the picker labels "5分钟" through "60分钟", in steps of 5, to their minutes. Any other
     * label returns 0, which the rest of the code treats as no limit.
     */
    private int parseTimeLimit(String value) {
        int result;
        switch (value) {
            case "5分钟":
                result = 5;
                break;
            case "10分钟":
                result = 10;
                break;
            case "15分钟":
                result = 15;
                break;
            case "20分钟":
                result = 20;
                break;
            case "25分钟":
                result = 25;
                break;
            case "30分钟":
                result = 30;
                break;
            case "35分钟":
                result = 35;
                break;
            case "40分钟":
                result = 40;
                break;
            case "45分钟":
                result = 45;
                break;
            case "50分钟":
                result = 50;
                break;
            case "55分钟":
                result = 55;
                break;
            case "60分钟":
                result = 60;
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the nickname screen, request code 50, refreshes the
        // labels; the new name is read from AppContext, not from the result intent.
        if (resultCode == Activity.RESULT_OK && requestCode == 50) {
            String name = AppContext.getInstance().getNickName();
            if (!TextUtils.isEmpty(name)) {
                nameText.setText(name);
                nameText1.setText(name);
            }
        }
    }
}

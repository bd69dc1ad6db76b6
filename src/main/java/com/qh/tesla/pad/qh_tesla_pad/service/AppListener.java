/*
 * Watches which app is in the foreground and sends usage statistics through ApiClient when that
 * changes. A Timer started in onCreate fires every 500 ms on its own thread and posts a message to
 * pollHandler. pollHandler reads the top running task's package and compares it with
 * lastTopPackage. Each switch to this package reports the daily launch and then signs in once per
 * stay, resuming a paused player if that setting is on; each switch to any other package signs
 * out. Retry counts and cached entries live in SharedPrefsUtil, and onDestroy cancels the timer
 * and drops pending retries.
 */
package com.qh.tesla.pad.qh_tesla_pad.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import b.a.a.a.e_2;

import com.aliyun.player.IPlayer;
import com.c.a.a.x;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.d.MediaPlayManager;
import com.qh.tesla.pad.qh_tesla_pad.util.DateUtil2;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.LogUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.SharedPrefsUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 类功能说明： app启动监听
 */
public class AppListener extends Service {
    /**
     * Set once this package has been handled during the current stay in the foreground. It is
     * cleared whenever the top package changes, so sign-in and player resume run once per return
     * to the app.
     */
    private boolean reportedForApp = false;
    /**
     * Starts empty, so the first poll that finds a top activity counts as a change.
     */
    private String lastTopPackage = "";
    /**
     * Bound to the thread that creates the service. It is used only to delay statistic retries by
     * 2000 ms and is emptied in onDestroy.
     */
    private Handler handler = new Handler();


    @Override public IBinder onBind(Intent intent) {
        return null;
    }

    @Override public void onCreate() {
        // Zero delay and a 500 ms period: the first poll runs right away, and a switch to or from
        // this app is noticed within about half a second.
        pollTimer.schedule(pollTask, 0, 500);
        super.onCreate();


    }

    /**
     * Date string written by reportDailyLaunch and read again when the daily report succeeds, to
     * build the once-per-day key. The key uses whatever value the field holds when the response
     * arrives.
     */
    private String today;

    private void reportDailyLaunch() {
        today = DateUtil2.formatDate(System.currentTimeMillis());
        // Start of the current day, found by formatting the time as a day-start string and parsing
        // it back into a Long.
        Long daystart = DateUtil2.parseDayStart(DateUtil2.formatDayStart(System.currentTimeMillis()));
        // Login time stored per user under userId + "logintime"; when none is stored, the current
        // time is used.
        long timestart = SharedPrefsUtil.getLong2(getApplicationContext(), AppContext.getInstance().getUserId() + "logintime", System.currentTimeMillis());
        //当天尚未上报成功时，上报日常打开统计
        if (!SharedPrefsUtil.getBoolean2(getApplicationContext(), today + AppContext.getInstance().getUserId(), false)) {
            // The key today + userId is set only after a success, so the daily active report is
            // sent on each entry into the app until one succeeds that day.
            ApiClient.statisticActive(daystart, timestart, dailyLaunchCallback);
        }
        // Sent on every entry into the app, whatever the daily flag says.
        ApiClient.statisticUseAndStart(everyOpenCallback);
    }


    //日常打开统计回调，失败时延迟重试
    private x dailyLaunchCallback = new x() {
        // The overload with a Throwable, logged as onFailure. Each retry recomputes the day start
        // and the login time rather than reusing the earlier values.
        @Override public void a(int statusCode, e_2[] headers, String responseBody, Throwable throwable) {
            LogUtil.info("statistics_new", "会员用户日常打开统计onFailure" + responseBody);
            // dayLive counts consecutive retries. Counts 0 to 4 each schedule one more attempt
            // after 2000 ms and store 1 to 5. The next failure reads 5, resets the count to 0 and
            // stops, so one chain makes at most 5 retries.
            final int dayLive = SharedPrefsUtil.getInt2(AppContext.getApp(), "dayLive", 0);
            if (dayLive < 5) {
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        Long daystart = DateUtil2.parseDayStart(DateUtil2.formatDayStart(System.currentTimeMillis()));
                        long timestart = SharedPrefsUtil.getLong2(getApplicationContext(), AppContext.getInstance().getUserId() + "logintime", System.currentTimeMillis());
                        ApiClient.statisticActive(daystart, timestart, dailyLaunchCallback);
                        // The stored count comes from the value read when this failure arrived,
                        // plus one.
                        SharedPrefsUtil.putValue(AppContext.getApp(), "dayLive", dayLive + 1);
                    }
                }, 2000);
            } else {
                SharedPrefsUtil.putValue(AppContext.getApp(), "dayLive", 0);
            }
        }

        @Override public void a(int statusCode, e_2[] headers, String responseBody) {
            // A success resets the retry count, so a later failure starts a new chain, and it
            // marks today as reported for this user.
            SharedPrefsUtil.putValue(AppContext.getApp(), "dayLive", 0);
            LogUtil.info("statistics_new", "会员用户日常打开统计onSuccess" + responseBody);
            SharedPrefsUtil.putValue(getApplicationContext(), today + AppContext.getInstance().getUserId(), true);
        }
    };

    //每日使用即启动统计
    private x everyOpenCallback = new x() {
        // The overload without a Throwable, logged as onSuccess; it resets the everyopen retry
        // count.
        @Override public void a(int statusCode, e_2[] headers, String responseBody) {
            SharedPrefsUtil.putValue(AppContext.getInstance(), "everyopen", 0);
            LogUtil.info("statistics_new", "会员用户日常使用统计onSuccess" + responseBody);
        }

        @Override public void a(int statusCode, e_2[] headers, String responseBody, Throwable throwable) {
            // Same scheme as the daily report, with a limit of 3. Counts 0, 1 and 2 each schedule
            // another attempt after 2000 ms; a failure that reads 3 resets the count to 0 and
            // gives up.
            final int everyopen = SharedPrefsUtil.getInt2(AppContext.getApp(), "everyopen", 0);
            if (everyopen < 3) {
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        ApiClient.statisticUseAndStart(everyOpenCallback);
                        SharedPrefsUtil.putValue(AppContext.getInstance(), "everyopen", everyopen + 1);
                    }
                }, 2000);
            } else {
                SharedPrefsUtil.putValue(AppContext.getInstance(), "everyopen", 0);
            }
            LogUtil.info("statistics_new", "会员用户日常使用统计onFailure" + responseBody);
        }
    };

    @Override public void onDestroy() {
        // The timer is cancelled first so no new polls start, then any delayed retries are dropped
        // so none run after the service is gone.
        pollTimer.cancel();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Field initialisers run before onCreate, so the timer and task are ready when onCreate
     * schedules them.
     */
    Timer pollTimer = new Timer();

    /**
     * 轮询任务
     */
    TimerTask pollTask = new TimerTask() {

        @Override
        public void run() {
            // The poll runs on the timer thread, so the foreground check is handed to pollHandler
            // with message code 1 rather than done here.
            Message m = new Message();
            m.what = 1;
            pollHandler.sendMessage(m);
        }
    };

    /**
     * Created on the thread that constructs the service, so the foreground check and every
     * statistics call it starts run on that thread.
     */
    @SuppressLint("HandlerLeak") Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    // Only the top task is requested. An empty result or a missing top activity
                    // skips this poll and leaves lastTopPackage unchanged.
                    List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
                    if (taskList == null || taskList.isEmpty() || taskList.get(0).topActivity == null) {
                        break;
                    }
                    String topPackage = taskList.get(0).topActivity.getPackageName();
                    //检查当前任务与上一次任务是否相同包名
                    if (!lastTopPackage.equals(topPackage)) {
                        // Only a change of package triggers a report; repeated polls that find the
                        // same top package skip this block.
                        lastTopPackage = topPackage;
                        //重启上报状态
                        reportedForApp = false;
                        // Example: this app, then the launcher, then this app again gives a daily
                        // launch report, then a sign-out, then another daily launch report.
                        if (topPackage.equals("com.qh.tesla.pad.qh_tesla_pad")) {
                            reportDailyLaunch();
                        } else {
                            uploadStatisticsRetry();
                        }
                    }
                    //启动app
                    if (topPackage.equals("com.qh.tesla.pad.qh_tesla_pad") && !reportedForApp) {
                        //上报app启动数据
                        reportedForApp = true;
                        //开启该设置且播放器处于暂停状态时，继续播放
                        if (AppContext.getInstance().isResumePlayerOnReturn()) {
                            // A paused player is resumed on return only when the isResumePlayerOnReturn setting
                            // is on and a player exists.
                            if (MediaPlayManager.getInstance(getApplicationContext()).getPlayer() != null) {
                                if (MediaPlayManager.getInstance(getApplicationContext()).getState() == IPlayer.paused) {
                                    MediaPlayManager.getInstance(getApplicationContext()).getPlayer().start();
                                }
                            }
                        }
                        // Sign-in statistics are sent once per stay, after the optional player
                        // resume.
                        uploadStatistics();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void uploadStatistics() {
        ApiClient.statisticSignIn(getApplicationContext(), statsUploadCallback);
    }



    /**
     * Sign-in response. The overload without a Throwable drops the first 10 cached entries under
     * "statistics". With 25 stored, entries 10 to 24 remain; with exactly 10, an empty list is
     * stored; with fewer than 10, the list is cleared; with none, nothing is written.
     */
    private x statsUploadCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String response) {




            List<String> temp = JsonUtil.parseList(SharedPrefsUtil.getString2(getApplicationContext(),
                    "statistics", "[]"));

            if(temp.size() != 0) {
                if (temp.size() < 10) {
                    SharedPrefsUtil.putValue(getApplicationContext(), "statistics", "[]");
                } else {
                    SharedPrefsUtil.putValue(getApplicationContext(), "statistics", JsonUtil
                            .toJson(temp.subList(10, temp.size())));
                }
            }
        }

        // On failure, any status other than 401 or 429 clears the cached entries; for those two
        // codes the stored list is left unchanged.
        @Override
        public void a(int statusCode, e_2[] headers, String response,
                      Throwable throwable) {
            // 非401、429错误时清除缓存的统计数据
            if (statusCode != 401 && statusCode != 429) {
                SharedPrefsUtil.putValue(getApplicationContext(), "statistics", "[]");
            } else {
                SharedPrefsUtil.getString2(getApplicationContext(), "statistics", "[]");
            }

        }
    };
    /**
     * Sent whenever the top package changes to anything other than this app.
     */
    private void uploadStatisticsRetry() {
        ApiClient.statisticSignOut(getApplicationContext(), statsRetryCallback);
    }
    /**
     * Same handling as the sign-in response. A success trims the first 10 cached entries, and a
     * failure other than 401 or 429 clears the cache.
     */
    private x statsRetryCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String response) {
            // 如果POST成功，则将储存数据一并清空，但保证只删除上传数量数据
            List<String> temp = JsonUtil.parseList(SharedPrefsUtil.getString2(getApplicationContext(),
                    "statistics", "[]"));

            if(temp.size() != 0) {
                if (temp.size() < 10) {
                    SharedPrefsUtil.putValue(getApplicationContext(), "statistics", "[]");
                } else {
                    SharedPrefsUtil.putValue(getApplicationContext(), "statistics", JsonUtil
                            .toJson(temp.subList(10, temp.size())));
                }
            }

        }

        @Override
        public void a(int statusCode, e_2[] headers, String response,
                      Throwable throwable) {
            // 非401、429错误时清除缓存的统计数据
            if (statusCode != 401 && statusCode != 429) {
                SharedPrefsUtil.putValue(getApplicationContext(), "statistics", "[]");
            } else {
                SharedPrefsUtil.getString2(getApplicationContext(), "statistics", "[]");
            }
        }
    };
}

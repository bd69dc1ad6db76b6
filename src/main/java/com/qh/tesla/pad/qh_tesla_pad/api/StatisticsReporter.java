/*
 * Sends usage statistics to the server through ApiClient and keeps enough state to resend some
 * failed reports. Most report methods build a timestamp by formatting the current time and parsing
 * it back through DateUtil2, then pass their arguments and a handler whose two a overrides receive
 * the response. Several handlers react to a failure in the same way: they read a per-event counter
 * from SharedPrefsUtil, resend after a delay on a short-lived looper thread, and reset the counter
 * to 0 on success or once the limit is reached. Report methods copy the arguments a resend needs
 * into instance fields, so a later call of the same method replaces them. All callers share the
 * one instance returned by getInstance.
 */
package com.qh.tesla.pad.qh_tesla_pad.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import b.a.a.a.e_2;
import com.c.a.a.x;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.MediaPub;
import com.qh.tesla.pad.qh_tesla_pad.util.CarrierUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.DateUtil2;
import com.qh.tesla.pad.qh_tesla_pad.util.LogUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.SharedPrefsUtil;

public class StatisticsReporter {

    private static StatisticsReporter instance;

    private StatisticsReporter() {
    }

    /**
     * Lazily creates the single instance. It is synchronized so two threads calling at once cannot
     * both see null and each build an instance. The constructor is private, so this is the only
     * way to obtain one.
     */
    public static synchronized StatisticsReporter getInstance() {
        if (instance == null) {
            instance = new StatisticsReporter();
        }
        return instance;
    }

    /**
     * Collection handler: both overrides only log the response, so a failed collection report is
     * not resent and no counter is kept.
     */
    private x collectCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            LogUtil.log("statistics_new", "统计收藏" + "onSuccess" + responseString);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            LogUtil.log("statistics_new", "统计收藏" + "onFailure" + responseString);
        }
    };

    /**
     * Picks the event from media.getType(): 0 reports a video collection and any other value an
     * audio collection. Both send the day timestamp, year-month, name, id (made a string by
     * concatenation) and album id. media must be non-null, since getType is called first.
     */
    public void reportCollectionCount( MediaPub media) {
        if (media.getType()== 0) {
            // The timestamp comes from formatting the current millis with formatDayStart and
            // parsing the text back with parseDayStart, so it holds only what that format keeps.
            // The same pattern recurs in most report methods below.
            ApiClient.statisticMediaEventWithSource("video-collection-count", DateUtil2.parseDayStart(DateUtil2.formatDayStart(System.currentTimeMillis())), media.getYearMonth(), media.getName(), media.getId()+"", media.getAlbumId(), collectCallback);
        } else {
            ApiClient.statisticMediaEventWithSource("audio-collection-count", DateUtil2.parseDayStart(DateUtil2.formatDayStart(System.currentTimeMillis())), media.getYearMonth(), media.getName(), media.getId()+"", media.getAlbumId(), collectCallback);
        }
    }


    /**
     * Download handler logs both outcomes and never resends.
     */
    private x downloadCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            LogUtil.log("statistics_new", "统计下载" + "onSuccess" + responseString);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            LogUtil.log("statistics_new", "统计下载" + "onFailure" + responseString);
        }
    };

    /**
     * Type, year-month and name of the latest reportDownload call; each call overwrites them.
     */
    private int mediaType;
    private String downloadYearMonth;
    private String downloadName;

    /**
     * Type 0 is handled as video: the download is first stored locally through DownloadRecorder
     * and then sent as a video download event. Any other type is sent only as an audio download
     * event, with nothing recorded locally.
     */
    public void reportDownload(int type, String yearMonth, String name, String id, String mediaId, String albumId, String appVersion, String caseType) {

        mediaType = type;
        downloadYearMonth = yearMonth;
        downloadName = name;

        if (type == 0) {
            // recordDownload takes caseType before albumId and mediaId, an order different from
            // the ApiClient call on the next line.
            DownloadRecorder.recordDownload(yearMonth, name, id, caseType, albumId, mediaId, appVersion );
            ApiClient.statisticMediaEventFull("video-download-quantity", DateUtil2.parseDayStart(DateUtil2.formatDayStart(System.currentTimeMillis())), yearMonth, name, id, mediaId, albumId, appVersion, downloadCallback);
        } else {
            ApiClient.statisticMediaEventFull("audio-download-quantity", DateUtil2.parseDayStart(DateUtil2.formatDayStart(System.currentTimeMillis())), yearMonth, name, id, mediaId, albumId, appVersion, downloadCallback);
        }
    }



    /**
     * Arguments of the latest reportPlay call, read by the play handler's failure path when it
     * resends.
     */
    private MediaPub playMedia;
    private String playYearMonth;
    private String playName;
    private String playMediaId;
    private String playAlbumId;

    /**
     * Play handler with resends: success clears the statisticsMediaPlay counter, and failure
     * resends after 1000 ms while the counter is below 10.
     */
    private x mediaPlayCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            SharedPrefsUtil.putValue(AppContext.getApp(), "statisticsMediaPlay", 0);
            LogUtil.log("statistics_new", "统计媒体播放" + "onSuccess" + responseString);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            LogUtil.log("statistics_new", "统计媒体播放" + "onFailure" + responseString);
            // The counter lives in SharedPrefsUtil. Values 0 to 9 each schedule one resend, and
            // retries + 1 is stored after that resend is issued. A failure that reads 10 writes 0
            // and sends nothing more.
            int retries = SharedPrefsUtil.getInt2( AppContext.getApp(), "statisticsMediaPlay", 0);
            if (retries < 10) {
                // Final locals are needed so the anonymous runnable below can capture the values
                // present when this failure arrived.
                final MediaPub failedMedia = playMedia;
                final String failedYearMonth = playYearMonth;
                final String failedName = playName;
                final String failedMediaId = playMediaId;
                final String failedAlbumId = playAlbumId;
                // A new thread is started because a Handler needs a Looper on the thread that
                // creates it. Looper.prepare sets one up, the delayed runnable runs on it after
                // 1000 ms, and quitting the looper there lets Looper.loop return so the thread
                // ends. Without prepare, new Handler() on a thread with no looper throws.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The resend uses the arguments read when the failure arrived, so
                                // a play reported during the delay does not replace them.
                                reportPlay(failedMedia, failedYearMonth, failedName, failedMediaId, failedAlbumId);
                                // This stores the value read when the failure arrived plus one,
                                // not a fresh read of the preference.
                                SharedPrefsUtil.putValue(AppContext.getApp(), "statisticsMediaPlay", retries + 1);
                                Looper.myLooper().quit();
                            }

                        }, 1000);
                        Looper.loop();
                    }
                }).start();
            } else {
                SharedPrefsUtil.putValue(AppContext.getApp(), "statisticsMediaPlay", 0);
            }
        }


    };

    /**
     * Saves its arguments for a resend, then chooses the event. When AppContext has a non-null,
     * non-empty pending task list, the play-quantity events go through statisticMediaEvent;
     * otherwise the non-member play events go through statisticVideoEvent. In both branches,
     * media.getType() 0 selects video and any other value audio, and media must be non-null.
     */
    public void reportPlay(MediaPub media, String yearMonth, String name, String id, String albumId) {

        playMedia = media;
        playYearMonth = yearMonth;
        playName = name;
        playMediaId = id;
        playAlbumId = albumId;

        // A null list and an empty list both lead to the non-member branch. getPendingTasks is
        // called a second time for the size check.
        if (AppContext.getInstance().getPendingTasks() != null && AppContext.getInstance().getPendingTasks().size() > 0) {
            if (media.getType() == 0) {
                ApiClient.statisticMediaEvent("video-play-quantity", media, yearMonth, name, id, albumId, mediaPlayCallback);
            } else {
                ApiClient.statisticMediaEvent("audio-play-quantity", media, yearMonth, name, id, albumId, mediaPlayCallback);
            }
        } else {
            if (media.getType() == 0) {
                ApiClient.statisticVideoEvent("non-member-video-play", media, yearMonth, name, id, albumId, mediaPlayCallback);
            } else {
                ApiClient.statisticVideoEvent("non-member-audio-play", media, yearMonth, name, id, albumId, mediaPlayCallback);
            }
        }
    }


    /**
     * Login handler: success clears the statisticLogin counter, and failure resends reportLogin
     * after 1000 ms while the counter read at failure is below 5.
     */
    private x loginCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            SharedPrefsUtil.putValue(AppContext.getApp(), "statisticLogin", 0);
            LogUtil.log("statistics_new","统计登录"+"onSuccess"+responseString);
        }
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            // Counter trace: reads of 0, 1, 2, 3 and 4 each schedule one resend and store retries
            // + 1 after it. A failure that reads 5 writes 0 and stops. The failure is logged only
            // after the retry decision.
            int retries = SharedPrefsUtil.getInt2( AppContext.getApp(), "statisticLogin", 0);
            if (retries < 5) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reportLogin();
                                SharedPrefsUtil.putValue(AppContext.getApp(), "statisticLogin", retries + 1);
                                Looper.myLooper().quit();
                            }
                        }, 1000);
                        Looper.loop();
                    }
                }).start();
            } else {
                SharedPrefsUtil.putValue(AppContext.getApp(), "statisticLogin", 0);
            }
            LogUtil.log("statistics_new","统计登录"+"onFailure"+responseString);
        }
    };

    /**
     * Sends only the day timestamp. Because it takes no arguments, the resend can call it without
     * saved state.
     */
    public void reportLogin() {
        ApiClient.statisticLoginCount(DateUtil2.parseDayStart(DateUtil2.formatDayStart(System.currentTimeMillis())), loginCallback);
    }

    /**
     * Location handler: success clears the statisticLocation counter and stores true under the
     * current user id as a preference key. Failure resends after 1000 ms while the counter is
     * below 10.
     */
    private x locationCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            SharedPrefsUtil.putValue(AppContext.getApp(), "statisticLocation", 0);
            SharedPrefsUtil.putValue(AppContext.getApp(), AppContext.getInstance().getUserId(), true);
            LogUtil.log("statistics_new", "用户地域分布统计" + "onSuccess" + responseString);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            LogUtil.log("statistics_new", "用户地域分布统计" + "onFailure" + responseString);
            int retries = SharedPrefsUtil.getInt2( AppContext.getApp(), "statisticLocation", 0);
            if (retries < 10) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reportLocation();
                                SharedPrefsUtil.putValue(AppContext.getApp(), "statisticLocation", retries + 1);
                                Looper.myLooper().quit();
                            }
                        }, 1000);
                        Looper.loop();
                    }
                }).start();
            } else {
                SharedPrefsUtil.putValue(AppContext.getApp(), "statisticLocation", 0);
            }
        }
    };

    /**
     * The day timestamp and the current year-month string are both taken anew on each call, so a
     * resend reports the time of the resend.
     */
    public void reportLocation() {
        Long day = DateUtil2.parseDayStart(DateUtil2.formatDayStart(System.currentTimeMillis()));
        String time = DateUtil2.currentYearMonth();
        ApiClient.statisticUserCount(day, time, locationCallback);
    }


    /**
     * First-open handler: success clears the statisticsFistOpen counter and sets first_install to
     * false in SharedPrefsUtil. Failure resends up to 5 times, one second apart, storing retries +
     * 1 after each resend is issued.
     */
    private x firstOpenCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            SharedPrefsUtil.putValue(AppContext.getApp(), "statisticsFistOpen", 0);
            LogUtil.log("statistics_new","新用户首次打开app统计"+"onSuccess"+responseString);
            SharedPrefsUtil.putValue(AppContext.getApp(), "first_install", false);

        }
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            int retries = SharedPrefsUtil.getInt2( AppContext.getApp(), "statisticsFistOpen", 0);
            if (retries < 5) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reportFirstOpen();
                                SharedPrefsUtil.putValue(AppContext.getApp(), "statisticsFistOpen", retries + 1);
                                Looper.myLooper().quit();
                            }
                        }, 1000);
                        Looper.loop();
                    }
                }).start();
            } else {
                SharedPrefsUtil.putValue(AppContext.getApp(), "statisticsFistOpen", 0);
            }
            LogUtil.log("statistics_new","新用户首次打开app统计"+"onFailure"+responseString);


        }
    };

    /**
     * The value sent as uniqueId is the version name from AppContext, passed with the app context
     * and the day timestamp.
     */
    public void reportFirstOpen() {
        String uniqueId = AppContext.getInstance().getVersionName();
        Long time = DateUtil2.parseDayStart(DateUtil2.formatDayStart(System.currentTimeMillis()));
        ApiClient.statisticActivationRate(AppContext.getApp(), uniqueId, time, firstOpenCallback);
    }

    /**
     * Register handler only logs; a failed register report is not resent and keeps no counter.
     */
    private x registerCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            LogUtil.log("statistics_new","统计注册"+"onSuccess"+responseString);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            LogUtil.log("statistics_new","统计注册"+"onFailure"+responseString);
        }
    };
    public void reportRegister() {
        ApiClient.statisticRegisterCount(DateUtil2.parseDayStart(DateUtil2.formatDayStart(System.currentTimeMillis())), registerCallback);
    }


    /**
     * Id and name of the latest ad click, read by the ad click resend.
     */
    private String adId;
    private String adName;
    private String versionAdId;
    private String versionAdName;
    private String versionAdTypeId;
    private String versionAdMediaId;
    /**
     * Ad click handler: success clears statisticsAdClick, and failure resends after 2000 ms while
     * the counter read at failure is below 5.
     */
    private x adClickCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            SharedPrefsUtil.putValue(AppContext.getApp(), "statisticsAdClick", 0);
            LogUtil.log("statistics_new", "统计广告点击" + "onSuccess" + responseString);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            int retries = SharedPrefsUtil.getInt2( AppContext.getApp(), "statisticsAdClick", 0);
            if (retries < 5) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The resend uses the id and name from the latest reportAdClick
                                // call.
                                reportAdClick(adId, adName);
                                Looper.myLooper().quit();
                            }
                        }, 2000);
                        Looper.loop();
                    }
                }).start();
                // Unlike the play and login handlers, this counter is raised as soon as the resend
                // is scheduled rather than inside the delayed runnable, so the new value is stored
                // before the resend goes out.
                SharedPrefsUtil.putValue(AppContext.getApp(), "statisticsAdClick", retries + 1);

            } else {
                SharedPrefsUtil.putValue(AppContext.getApp(), "statisticsAdClick", 0);
            }
            LogUtil.log("statistics_new", "统计广告点击" + "onFailure" + responseString);
        }
    };
    /**
     * Saves id and name before sending so the failure handler can resend them; the timestamp is
     * the day start of the current time.
     */
    public void reportAdClick(String id, String name) {
        adId = id;
        adName = name;
        ApiClient.statisticAdClick(DateUtil2.parseDayStart(DateUtil2.formatDayStart(System.currentTimeMillis())), id, name, adClickCallback);
    }


    /**
     * Version ad click handler keyed by everyVersinAdClickHandler: success clears it, and failure
     * resends after 1000 ms for counter values below 5, raising the counter right after
     * scheduling.
     */
    private x versionAdClickCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            SharedPrefsUtil.putValue(AppContext.getApp(), "everyVersinAdClickHandler", 0);
            LogUtil.log("statistics_new", "各版本广告点击量" + "onSuccess" + responseString);

        }
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            int retries = SharedPrefsUtil.getInt2( AppContext.getApp(), "everyVersinAdClickHandler", 0);
            if (retries < 5) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The resend uses all four values from the latest
                                // reportVersionAdClick call.
                                reportVersionAdClick(versionAdId, versionAdName, versionAdTypeId, versionAdMediaId);
                                Looper.myLooper().quit();
                            }
                        }, 1000);
                        Looper.loop();
                    }
                }).start();
                SharedPrefsUtil.putValue(AppContext.getApp(), "everyVersinAdClickHandler", retries + 1);
            } else {
                SharedPrefsUtil.putValue(AppContext.getApp(), "everyVersinAdClickHandler", 0);
            }
            LogUtil.log("statistics_new", "各版本广告点击量" + "onFailure" + responseString);

        }
    };
    public void reportVersionAdClick(String id, String name, String typeId, String mediaId) {
        // These fields are used only by the version ad click resend path.
        versionAdId = id;
        versionAdName = name;
        versionAdTypeId = typeId;
        versionAdMediaId = mediaId;
        // Unlike most reports, this timestamp uses formatHourTime and parseHourTime, so it keeps
        // whatever the hour format keeps rather than the day format.
        ApiClient.statisticAdClickWithVersion(DateUtil2.parseHourTime(DateUtil2.formatHourTime(System.currentTimeMillis())), id, name, typeId, mediaId, versionAdClickCallback);
    }

    /**
     * Type and message of the latest error report, read by the error resend.
     */
    private String errorType;
    private String errorMessage;
    private x errorCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            SharedPrefsUtil.putValue(AppContext.getApp(), "statisticError", 0);
            LogUtil.log("statistics_new", "错误信息统计" + "onSuccess" + responseString);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            // Same retry pattern keyed by statisticError: values 0 to 4 schedule a resend 1000 ms
            // later and store retries + 1 at once, and a read of 5 resets the counter to 0.
            int retries = SharedPrefsUtil.getInt2( AppContext.getApp(), "statisticError", 0);
            if (retries < 5) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reportError(errorType, errorMessage);
                                Looper.myLooper().quit();
                            }
                        }, 1000);
                        Looper.loop();
                    }
                }).start();
                SharedPrefsUtil.putValue(AppContext.getApp(), "statisticError", retries + 1);
            } else {
                SharedPrefsUtil.putValue(AppContext.getApp(), "statisticError", 0);
            }
            LogUtil.log("statistics_new", "错误信息统计" + "onFailure" + responseString);
        }
    };

    /**
     * Saves type and message for a resend, then sends them with the day timestamp and the carrier
     * name from CarrierUtil. The carrier name is read again on every call, resends included.
     */
    public void reportError(String type, String message) {
        errorType = type;
        errorMessage = message;
        String carName = CarrierUtil.getCarrierName();
        ApiClient.statisticErrorCollect(DateUtil2.parseDayStart(DateUtil2.formatDayStart(System.currentTimeMillis())), type, message, carName, errorCallback);
    }

    /**
     * Per-version login handler: success clears statisticVersionUser, and failure resends
     * reportVersionUser up to 5 times, storing retries + 1 after each resend is issued.
     */
    private x versionUserCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            SharedPrefsUtil.putValue(AppContext.getApp(), "statisticVersionUser", 0);
            LogUtil.log("statistics_new", "各版本登录人数与占比" + "onSuccess" + responseString);

        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            LogUtil.log("statistics_new", "各版本登录人数与占比" + "onFailure" + responseString);
            int retries = SharedPrefsUtil.getInt2( AppContext.getApp(), "statisticVersionUser", 0);
            if (retries < 5) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reportVersionUser();
                                SharedPrefsUtil.putValue(AppContext.getApp(), "statisticVersionUser", retries + 1);
                                Looper.myLooper().quit();
                            }
                        }, 1000);
                        Looper.loop();
                    }
                }).start();
            } else {
                SharedPrefsUtil.putValue(AppContext.getApp(), "statisticVersionUser", 0);
            }
        }
    };
    /**
     * Takes nothing beyond the day timestamp, so resends need no stored state.
     */
    public void reportVersionUser() {
        ApiClient.statisticLoginCountWithUser(DateUtil2.parseDayStart(DateUtil2.formatDayStart(System.currentTimeMillis())), versionUserCallback);
    }

    /**
     * Play time handler only logs both outcomes; failed play time reports are not resent.
     */
    private x playTimeCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            LogUtil.log("statistics_new", "媒体播放时间" + "onSuccess" + responseString);

        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            LogUtil.log("statistics_new", "媒体播放时间" + "onFailure" + responseString);
        }
    };

    /**
     * Sends the play time. With a non-empty pending task list, the caller's eventName goes through
     * statisticPlayTime; otherwise it is replaced by a non-member play time event chosen by
     * whether eventName contains video. For plays longer than 10, it then also reports the
     * seasonal event, records the play locally and counts a play.
     */
    public void reportPlayTime(String eventName, MediaPub media, String mediaType, String mediaId, String app, String downloadType, int duration) {
        if (AppContext.getInstance().getPendingTasks() != null && AppContext.getInstance().getPendingTasks().size() > 0) {
            ApiClient.statisticPlayTime(eventName, media, mediaType, mediaId, app, downloadType, duration, playTimeCallback);
        } else {
            // eventName must be non-null here, since contains is called on it. For example,
            // video-playTime picks the non-member video event, and a name without video, such as
            // audio-playTime, picks the audio one.
            if (eventName.contains("video")) {
                ApiClient.statisticPlayDuration("non-member-video-playTime", media, mediaType, mediaId, app, downloadType, duration, playTimeCallback);
            } else {
                ApiClient.statisticPlayDuration("non-member-audio-playTime", media, mediaType, mediaId, app, downloadType, duration, playTimeCallback);
            }
        }

        // The test is strictly greater than 10: a duration of 10 sends only the play time report,
        // while 11 also triggers the three calls below. Each of those reads media, so media must
        // be non-null.
        if (duration>10) {
            reportNewYear(media, duration);
            // The media id and the duration are made strings by concatenation with the empty
            // string.
            DownloadRecorder.recordPlayTime(media.getYearMonth(), media.getName(), media.getId()+"", downloadType, mediaId, mediaType, app, duration+"");
            // This call also replaces the fields reportPlay keeps for its own resend.
            reportPlay(media, mediaType, mediaId, app, downloadType);
        }
    }

    /**
     * Reads the stored maximum month (default 202012) and level (default empty) and sends only
     * when the month is non-empty and its integer value is at least 202102. With no stored month,
     * the default 202012 is below 202102, so nothing is sent; a stored 202103 passes. A
     * non-numeric stored month makes Integer.valueOf throw NumberFormatException.
     */
    public void reportNewYear(MediaPub media, int duration) {
        String yearMonth = SharedPrefsUtil.getString2(AppContext.getApp(), "newYearMaxMonth", "202012");
        String level = SharedPrefsUtil.getString2(AppContext.getApp(), "newYearMaxVersion", "");
        if (TextUtils.isEmpty(yearMonth)||Integer.valueOf(yearMonth)<202102) {
            return;
        }
        // The success override does nothing. The failure override acts only on status 401,
        // refreshing the token and then sending the same values again; every other failure is
        // dropped.
        ApiClient.statisticNewYearActive(media.getId(), media.getName(), yearMonth, level, duration, new x() {
            @Override
            public void a(int statusCode, e_2[] headers, String responseString) {
            }

            @Override
            public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
                if (statusCode == 401) {
                    ApiClient.refreshTokenWithCallback(new x() {
                        @Override
                        public void a(int statusCode, e_2[] headers, String responseString) {
                            // resend once after the token refresh; the result is not handled again
                            ApiClient.statisticNewYearActive(media.getId(), media.getName(), yearMonth, level, duration, new x() {
                                @Override
                                public void a(int statusCode, e_2[] headers, String responseString) {
                                }

                                @Override
                                public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
                                }
                            });
                        }

                        // A failed token refresh ends the attempt with no further resend.
                        @Override
                        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {

                        }
                    });

                }
            }
        });
    }


    /**
     * Time slot of the latest peak time report, read by the peak time resend.
     */
    private String peakTimeSlot;
    /**
     * Peak time handler: success clears statisticPeakTime, and failure resends reportPeakTime
     * after 1000 ms for counter values below 5, writing retries + 1 after the resend is issued.
     */
    private x peakTimeCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            SharedPrefsUtil.putValue(AppContext.getApp(), "statisticPeakTime", 0);
            LogUtil.log("statistics_new", "播放高峰时段" + "onSuccess" + responseString);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            int retries = SharedPrefsUtil.getInt2( AppContext.getApp(), "statisticPeakTime", 0);
            if (retries < 5) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reportPeakTime(peakTimeSlot);
                                SharedPrefsUtil.putValue(AppContext.getApp(), "statisticPeakTime", retries + 1);
                                Looper.myLooper().quit();
                            }
                        }, 1000);
                        Looper.loop();
                    }
                }).start();
            } else {
                SharedPrefsUtil.putValue(AppContext.getApp(), "statisticPeakTime", 0);
            }
            LogUtil.log("statistics_new", "播放高峰时段" + "onFailure" + responseString);

        }
    };

    /**
     * Stores the slot for a resend and sends it with an hour-based timestamp, built as in the
     * version ad click report.
     */
    public void reportPeakTime(String timeSlot) {
        peakTimeSlot = timeSlot;
        ApiClient.statisticPeakTime(DateUtil2.parseHourTime(DateUtil2.formatHourTime(System.currentTimeMillis())), timeSlot, peakTimeCallback);

    }

    /**
     * Clarity handler logs both outcomes and never resends.
     */
    private x clarityCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            LogUtil.log("statistics_new", "视频清晰度" + "onSuccess" + responseString);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            LogUtil.log("statistics_new", "视频清晰度" + "onFailure" + responseString);
        }
    };

    /**
     * A null name returns at once with nothing sent. The codes FD, LD, SD and OD are replaced by
     * their display labels before sending. Any other value, including an empty string, passes the
     * default branch unchanged; the switch is case sensitive, so fd is sent as fd.
     */
    public void reportVideoClarity(String mediaId, String mediaName, int row, String eventName) {
        if (mediaName == null) {
            return;
        }
        switch (mediaName) {
            case "FD":
                mediaName = "流畅";
                break;
            case "LD":
                mediaName = "标清";
                break;
            case "SD":
                mediaName = "高清";
                break;
            case "OD":
                mediaName = "原画";
                break;
            default:
        }
        // Uses the hour-based timestamp, as in reportPeakTime.
        ApiClient.statisticVideoDefinition(DateUtil2.parseHourTime(DateUtil2.formatHourTime(System.currentTimeMillis())), mediaId, mediaName, row, eventName, clarityCallback);
    }


    /**
     * Whether the collection report whose response is being handled marked the end of viewing, and
     * the name it uses as a preference key.
     */
    private boolean collectionDone;
    private String collectionName;
    /**
     * Success stores true under the name plus end when viewing finished, and otherwise under the
     * name itself; String.valueOf gives the text null for a null name. Failure only logs and
     * stores nothing.
     */
    private x collectionViewCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            // collectionDone and collectionName are set to the request's own values just before
            // this runs.
            if (collectionDone) {
                LogUtil.log("statistics_new", "合集观看完毕统计" + "onSuccess" + responseString);
                SharedPrefsUtil.putValue(AppContext.getApp(), collectionName+"end", true);
            } else {
                LogUtil.log("statistics_new", "合集打开统计" + "onSuccess" + responseString);
                SharedPrefsUtil.putValue(AppContext.getApp(), String.valueOf(collectionName), true);
            }
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            if (collectionDone) {
                LogUtil.log("statistics_new", "合集观看完毕统计" + "onSuccess" + responseString);
            } else {
                LogUtil.log("statistics_new", "合集打开统计" + "onSuccess" + responseString);
            }
        }
    };
    /**
     * Sets the shared fields, then sends with a handler made for this call. That handler captures
     * over and MediaName and forwards both outcomes to collectionViewCallback.
     */
    public void reportCollectionView(boolean over, String mediaType, long time, String source, String column, String mediaId, String app, String eventName, String MediaName) {
        collectionName = MediaName;
        collectionDone = over;
        ApiClient.statisticWatchedPerson(mediaType, time, source, column, mediaId, app, eventName, MediaName, new x() {
            @Override
            public void a(int statusCode, e_2[] headers, String responseString) {
                collectionDone = over;
                collectionName = MediaName;
                collectionViewCallback.a(statusCode, headers, responseString);
            }

            @Override
            public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
                collectionDone = over;
                collectionName = MediaName;
                collectionViewCallback.a(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Exit handler logs both outcomes and does not resend.
     */
    private x exitCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
                LogUtil.log("statistics_new", "退出app采集" + "onSuccess" + responseString);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
                LogUtil.log("statistics_new", "退出app采集" + "onSuccess" + responseString);
        }

    };
    /**
     * Takes no timestamp or arguments, and the exit report is sent once.
     */
    public void reportAppExit() {
        ApiClient.statisticLoginOut(exitCallback);
    }
}

package com.qh.tesla.pad.qh_tesla_pad.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.AlbumPublish;
import com.qh.tesla.pad.qh_tesla_pad.bean.AlbumXMedias;
import com.qh.tesla.pad.qh_tesla_pad.bean.HistoryVersion;
import com.qh.tesla.pad.qh_tesla_pad.bean.Media;
import com.qh.tesla.pad.qh_tesla_pad.bean.RecPublish;
import com.qh.tesla.pad.qh_tesla_pad.bean.Recommend;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.util.AppConstants;
import com.qh.tesla.pad.qh_tesla_pad.util.DateUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.LogFormatter;
import com.qh.tesla.pad.qh_tesla_pad.util.LogUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.MapValueComparator;
import com.qh.tesla.pad.qh_tesla_pad.util.SharedPrefsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads the home screen data as a fixed chain of steps driven by Handler messages on the main
 * thread. Each step posts a message whose what names the next step. arg1 == 2 moves on, and arg1
 * == 1 ends the chain through LoadCallback.onError. Steps run 16, 17, 18, 19, 22, 23, 24, 25, 26,
 * then 27, which calls onFinish.
 */
public class HomeDataLoader {
    public static final String logTag = "c";
    private LoadCallback callback;
    private Handler handler;
    /**
     * Shared by loadRoundAlbums and requestHomeCategoryAlbums across every version and batch. It
     * goes up before each request and down after its results are saved. A step only moves on when
     * the count is back to zero, so it must balance out between steps.
     */
    public AtomicInteger pendingCount = new AtomicInteger(0);
    /**
     * Only ever set on the main thread inside handleMessage. Once set, every later message is
     * dropped, so only the first reported failure reaches onError.
     */
    private boolean finished = false;

    /**
     * Maps the what of a failed step to its fault text. 17 through 26 carry fault codes 101
     * through 110, for example 19 gives 103. Any other what returns null. The table is rebuilt on
     * every call.
     */
    public String getErrorMessage(int handlerWhat) {
        SparseArray sparseArray = new SparseArray(10);
        sparseArray.put(17, "故障码101，此错误不影响您使用APP，如果每月最新履历未出现，请尝试重新登录。如果履历问题一直无法解决，请在个人中心的用户反馈页面反馈并告知故障码。");
        sparseArray.put(18, "故障码102，此错误不影响您使用APP，如果每月最新履历未出现，请尝试重新登录。如果履历问题一直无法解决，请在个人中心的用户反馈页面反馈并告知故障码。");
        sparseArray.put(19, "故障码103，此错误不影响您使用APP，如果每月最新履历未出现，请尝试重新登录。如果履历问题一直无法解决，请在个人中心的用户反馈页面反馈并告知故障码。");
        sparseArray.put(20, "故障码104，此错误不影响您使用APP，如果每月最新履历未出现，请尝试重新登录。如果履历问题一直无法解决，请在个人中心的用户反馈页面反馈并告知故障码。");
        sparseArray.put(21, "故障码105，此错误不影响您使用APP，如果每月最新履历未出现，请尝试重新登录。如果履历问题一直无法解决，请在个人中心的用户反馈页面反馈并告知故障码。");
        sparseArray.put(22, "故障码106，此错误不影响您使用APP，如果每月最新履历未出现，请尝试重新登录。如果履历问题一直无法解决，请在个人中心的用户反馈页面反馈并告知故障码。");
        sparseArray.put(23, "故障码107，此错误不影响您使用APP，如果每月最新履历未出现，请尝试重新登录。如果履历问题一直无法解决，请在个人中心的用户反馈页面反馈并告知故障码。");
        sparseArray.put(24, "故障码108，此错误不影响您使用APP，如果每月最新履历未出现，请尝试重新登录。如果履历问题一直无法解决，请在个人中心的用户反馈页面反馈并告知故障码。");
        sparseArray.put(25, "故障码109，此错误不影响您使用APP，如果每月最新履历未出现，请尝试重新登录。如果履历问题一直无法解决，请在个人中心的用户反馈页面反馈并告知故障码。");
        sparseArray.put(26, "故障码110，此错误不影响您使用APP，如果每月最新履历未出现，请尝试重新登录。如果履历问题一直无法解决，请在个人中心的用户反馈页面反馈并告知故障码。");
        return (String) sparseArray.get(handlerWhat);
    }

    public HomeDataLoader(LoadCallback loadCallback) {
        // Bound to the main looper, so handleMessage, the finished flag and both callback methods
        // all run on the main thread, whatever thread posts the message.
        this.handler = new Handler(Looper.getMainLooper()) {

            public void handleMessage(Message msg) {

                // Requests already in flight keep posting after an error. This check keeps them
                // from restarting steps or reporting a second error.
                if (finished) {
                    return;
                }

                // arg1 == 1 marks a failed step; any other value moves on to the step named by what
                if (1 == msg.arg1) {
                    finished = true;
                    callback.onError(msg.what, String.valueOf(msg.obj), getErrorMessage(msg.what));
                    // Drops every queued message, including the two-minute timeout posted by
                    // start(), so onFinish does not follow onError.
                    handler.removeCallbacksAndMessages(null);
                    return;
                }

                // A failure is reported under the what that the same step would have sent on
                // success. A failure while loading the category history therefore arrives as 17,
                // fault code 101.
                switch (msg.what) {
                    case 16:
                        loadUserCategoryHistory();
                        break;
                    case 17:
                        loadHomeCategories();
                        break;
                    case 18:
                        loadCategoryRecommends();
                        break;
                    case 19:
                        loadRoundUserHistory();
                        break;
                    case 22:
                        loadRoundAlbums();
                        break;
                    case 23:
                        loadRoundRecommends();
                        break;
                    case 24:
                        loadTouristAlbums();
                        break;
                    case 25:
                        loadTouristRecommends();
                        break;
                    case 26:
                        // Relays to 27 with arg2 left at 0, so the finish is logged as a normal
                        // one and not as a forced close.
                        Message finishMsg = Message.obtain();
                        finishMsg.what = 27;
                        finishMsg.arg1 = 2;
                        handler.sendMessage(finishMsg);
                        break;
                    case 27:
                        // arg2 == 1 is only set on the delayed message from start(), so this
                        // branch means the two-minute limit ran out before the chain reached 26.
                        if (msg.arg2 == 1) {
                            LogUtil.debug(logTag, "force close loading window");
                        }
                        callback.onFinish();
                        // Clears the queue so the pending timeout cannot call onFinish a second
                        // time after a normal finish.
                        handler.removeCallbacksAndMessages(null);
                        break;
                    default:
                        break;
                }
            }
        };
        this.callback = loadCallback;
    }

    /**
     * Call once per loader. The timeout and the first step go into the same handler queue, and
     * whichever reaches 27 first ends the load.
     */
    public void start() {
        // closes the loading window after two minutes at the latest
        Message message = Message.obtain();
        message.what = 27;
        message.arg1 = 2;
        // Marks this 27 as the timeout so case 27 can tell it apart from the finish relayed by 26.
        message.arg2 = 1;
        handler.sendMessageDelayed(message, 120000L);
        Message msg = Message.obtain();
        msg.what = 16;
        msg.arg1 = 2;
        handler.sendMessage(msg);
    }

    /**
     * Last loading step. It stores the tourist recommends under the fixed version 游客 and then
     * posts 26, which leads to onFinish.
     */
    private void loadTouristRecommends() {
        RemoteApi.getInstance().getMediaApi().getTouristRecommends()
                .doOnNext(new io.reactivex.functions.Consumer<RecPublish>() {
                    @Override
                    public void accept(RecPublish recPublish) {
                        List<Recommend> recommends = recPublish.getRecommends();
                        for (Recommend recommend : recommends) {
                            recommend.setVersion("游客");
                            try {
                                GreenDaoManager.getInstance().saveRecommend(recommend);
                            } catch (Exception e) {
                                Message errMsg = Message.obtain();
                                errMsg.what = 26;
                                errMsg.arg1 = 1;
                                errMsg.obj = String.format("%s %s", LogFormatter.formatLogMessage(""), e.getMessage());
                                LogUtil.error(logTag, String.valueOf(errMsg.obj));
                                handler.sendMessage(errMsg);
                                // Unlike the round and category recommend loops, the first failed
                                // save stops saving the rest of this list.
                                return;
                            }
                        }
                    }
                }).retry(1L, new io.reactivex.functions.Predicate<Throwable>() {
            @Override
            public boolean test(Throwable e) {
                LogUtil.error(logTag, e.getMessage() + "");
                try {
                    // The error handler resets the session and returns true. If the reset itself
                    // throws, that failure is posted as an error, here under 26.
                    RemoteApi.getInstance().resetSession();
                    return true;
                } catch (Exception e2) {
                    Message errMsg = Message.obtain();
                    errMsg.what = 26;
                    errMsg.arg1 = 1;
                    errMsg.obj = String.format("%s %s", LogFormatter.formatLogMessage(""), e2.getMessage());
                    LogUtil.error(logTag, String.valueOf(errMsg.obj));
                    handler.sendMessage(errMsg);
                    return true;
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<RecPublish>() {
            @Override
            public void accept(RecPublish recPublish) {
                Message errMsg = Message.obtain();
                errMsg.what = 26;
                errMsg.arg1 = 2;
                LogUtil.debug(logTag, "getTouristRec success");
                handler.sendMessage(errMsg);
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                Message errMsg = Message.obtain();
                errMsg.what = 26;
                errMsg.arg1 = 1;
                errMsg.obj = String.format("%s %s", LogFormatter.formatLogMessage(""), e.getMessage());
                LogUtil.error(logTag, String.valueOf(errMsg.obj));
                handler.sendMessage(errMsg);
            }
        });
    }

    /**
     * Stores the tourist album publish and its medias, keyed by the publish's cbs number and each
     * album's year-month, then moves on to 25.
     */
    private void loadTouristAlbums() {
        RemoteApi.getInstance().getMediaApi().getTouristAlbums()
                .doOnNext(new io.reactivex.functions.Consumer<AlbumPublish>() {
                    @Override
                    public void accept(AlbumPublish albumPublish) {
                        List albumXMediases = albumPublish.getAlbumXMedias();
                        GreenDaoManager.getInstance().saveAlbumPublish(albumPublish, new com.google.gson.Gson().toJson(albumPublish, AlbumPublish.class));
                        for (int i = 0; i < albumXMediases.size(); i++) {
                            GreenDaoManager.getInstance().saveMedias(((AlbumXMedias) albumXMediases.get(i)).getMedias(), albumPublish.getCbsNumber(), ((AlbumXMedias) albumXMediases.get(i)).getYearsMonth());
                        }
                    }
                }).retry(1L, new io.reactivex.functions.Predicate<Throwable>() {
            @Override
            public boolean test(Throwable e) {
                LogUtil.error(logTag, e.getMessage() + "");
                try {
                    RemoteApi.getInstance().resetSession();
                    return true;
                } catch (Exception e2) {
                    Message errMsg = Message.obtain();
                    errMsg.what = 25;
                    errMsg.arg1 = 1;
                    errMsg.obj = String.format("%s %s", LogFormatter.formatLogMessage(""), e2.getMessage());
                    LogUtil.error(logTag, String.valueOf(errMsg.obj));
                    handler.sendMessage(errMsg);
                    return true;
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<AlbumPublish>() {
            @Override
            public void accept(AlbumPublish albumPublish) {
                Message errMsg = Message.obtain();
                errMsg.what = 25;
                errMsg.arg1 = 2;
                LogUtil.debug(logTag, "getTouristAlbums success");
                handler.sendMessage(errMsg);
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                Message errMsg = Message.obtain();
                errMsg.what = 25;
                errMsg.arg1 = 1;
                errMsg.obj = String.format("%s %s", LogFormatter.formatLogMessage(""), e.getMessage());
                LogUtil.error(logTag, String.valueOf(errMsg.obj));
                handler.sendMessage(errMsg);
            }
        });
    }

    /**
     * Skipped without error when there is no round history, and the chain still moves on to 24.
     */
    private void loadRoundRecommends() {
        if (AppContext.getInstance().getSelectedIds() == null || AppContext.getInstance().getSelectedIds().size() == 0) {
            Message errMsg = Message.obtain();
            errMsg.what = 24;
            errMsg.arg1 = 2;
            LogUtil.error(logTag, "getRoundRec not request because user round record is empty.");
            handler.sendMessage(errMsg);
            return;
        }
        // Only the first selected id is requested, even when several are selected.
        String str = (String) AppContext.getInstance().getSelectedIds().get(0);
        RemoteApi.getInstance().getMediaApi().getRoundRecommends(str, str)
                .doOnNext(new io.reactivex.functions.Consumer<RecPublish>() {
                    @Override
                    public void accept(RecPublish recPublish) {
                        List<Recommend> recommends = recPublish.getRecommends();
                        for (Recommend recommend : recommends) {
                            recommend.setVersion(AppConstants.peripheralEditionName);
                            try {
                                GreenDaoManager.getInstance().saveRecommend(recommend);
                            } catch (Exception e) {
                                Message errMsg = Message.obtain();
                                errMsg.what = 24;
                                errMsg.arg1 = 1;
                                errMsg.obj = String.format("%s %s", LogFormatter.formatLogMessage(""), e.getMessage());
                                LogUtil.error(logTag, String.valueOf(errMsg.obj));
                                // No return here, so the loop keeps saving the remaining
                                // recommends. Any extra error messages are dropped once finished
                                // is set.
                                handler.sendMessage(errMsg);
                            }
                        }
                    }
                }).retry(1L, new io.reactivex.functions.Predicate<Throwable>() {
            @Override
            public boolean test(Throwable e) {
                LogUtil.error(logTag, e.getMessage() + "");
                try {
                    RemoteApi.getInstance().resetSession();
                    return true;
                } catch (Exception e2) {
                    Message errMsg = Message.obtain();
                    errMsg.what = 24;
                    errMsg.arg1 = 1;
                    errMsg.obj = String.format("%s %s", LogFormatter.formatLogMessage(""), e2.getMessage());
                    LogUtil.error(logTag, String.valueOf(errMsg.obj));
                    handler.sendMessage(errMsg);
                    return true;
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<RecPublish>() {
            @Override
            public void accept(RecPublish recPublish) {
                Message errMsg = Message.obtain();
                errMsg.what = 24;
                errMsg.arg1 = 2;
                LogUtil.debug(logTag, "getRoundRec success");
                handler.sendMessage(errMsg);
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                Message errMsg = Message.obtain();
                errMsg.what = 24;
                errMsg.arg1 = 1;
                errMsg.obj = String.format("%s %s", LogFormatter.formatLogMessage(""), e.getMessage());
                LogUtil.error(logTag, String.valueOf(errMsg.obj));
                handler.sendMessage(errMsg);
            }
        });
    }

    /**
     * Issues one request per selected id, all in flight at once. Only the request that brings
     * pendingCount back to zero posts 23. An empty or null selection skips straight to 23 without
     * error.
     */
    private void loadRoundAlbums() {
        if (AppContext.getInstance().getSelectedIds() == null || AppContext.getInstance().getSelectedIds().size() == 0) {
            Message errMsg = Message.obtain();
            errMsg.what = 23;
            errMsg.arg1 = 2;
            LogUtil.error(logTag, "user round history is empty");
            handler.sendMessage(errMsg);
            return;
        }
        for (int i = 0; i < AppContext.getInstance().getSelectedIds().size(); i++) {
            String str = (String) AppContext.getInstance().getSelectedIds().get(i);
            // Incremented before the request is made, so a fast reply cannot bring the count to
            // zero while later ids are still unsent.
            pendingCount.incrementAndGet();
            LogUtil.error(logTag, "" + pendingCount.intValue());
            RemoteApi.getInstance().getMediaApi().getRoundAlbums(str, str)
                    .doOnNext(new io.reactivex.functions.Consumer<AlbumPublish>() {
                        @Override
                        public void accept(AlbumPublish albumPublish) {
                            List albumXMediases = albumPublish.getAlbumXMedias();
                            GreenDaoManager.getInstance().saveAlbumPublish(albumPublish,
                                    new com.google.gson.Gson().toJson(albumPublish, AlbumPublish.class));
                            for (int i = 0; i < albumXMediases.size(); i++) {
                                GreenDaoManager.getInstance().saveMedias(((AlbumXMedias) albumXMediases.get(i)).getMedias(), albumPublish.getCbsNumber(), ((AlbumXMedias) albumXMediases.get(i)).getYearsMonth());
                            }
                            // Decremented in the subscriber below, only after the publish and its
                            // medias are saved, so the zero check never passes with a save still
                            // outstanding.
                            LogUtil.error(logTag, pendingCount.intValue() + "");
                        }
                    })
                    .retry(1L, new io.reactivex.functions.Predicate<Throwable>() {
                        @Override
                        public boolean test(Throwable e) {
                            LogUtil.error(logTag, e.getMessage() + "");
                            try {
                                RemoteApi.getInstance().resetSession();
                                return true;
                            } catch (Exception e2) {
                                Message errMsg = Message.obtain();
                                errMsg.what = 23;
                                errMsg.arg1 = 1;
                                errMsg.obj = String.format("%s %s", LogFormatter.formatLogMessage(""), e2.getMessage());
                                LogUtil.error(logTag, String.valueOf(errMsg.obj));
                                handler.sendMessage(errMsg);
                                return true;
                            }
                        }
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.Consumer<AlbumPublish>() {
                        @Override
                        public void accept(AlbumPublish albumPublish) {
                            // only the last outstanding request moves on to the next step
                            if (pendingCount.decrementAndGet() == 0) {
                                Message errMsg = Message.obtain();
                                errMsg.what = 23;
                                errMsg.arg1 = 2;
                                LogUtil.debug(logTag, "get round albums success");
                                handler.sendMessage(errMsg);
                            }
                        }
                    }, new io.reactivex.functions.Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) {
                            Message errMsg = Message.obtain();
                            errMsg.what = 23;
                            errMsg.arg1 = 1;
                            errMsg.obj = String.format("%s %s", LogFormatter.formatLogMessage(""), e.getMessage());
                            LogUtil.error(logTag, String.valueOf(errMsg.obj));
                            handler.sendMessage(errMsg);
                        }
                    });
        }
    }

    /**
     * Fetches the list of round ids. Duplicates are removed keeping the first occurrence, and the
     * result is stored both in AppContext and the database before posting 22.
     */
    private void loadRoundUserHistory() {
        RemoteApi.getInstance().getUserApi().getRoundHistory()
                .doOnNext(new io.reactivex.functions.Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> list) {

                        // In-place deduplication that walks from the end so removals do not shift
                        // unvisited indexes. For example, [a, b, a, c, b] becomes [a, b, c].
                        for (int i = 0; i < list.size() - 1; i++) {
                            for (int j = list.size() - 1; j > i; j--) {
                                if (((String) list.get(j)).equals(list.get(i))) {
                                    list.remove(j);
                                }
                            }
                        }
                        // loadRoundAlbums and loadRoundRecommends read the ids from here. This
                        // list must be set before 22 is handled.
                        AppContext.getInstance().setSelectedIds(list);
                        Type type = (new com.google.gson.reflect.TypeToken<List<String>>() {
                        }).getType();
                        GreenDaoManager.getInstance().saveRoundVersion((new com.google.gson.Gson()).toJson(list, type));
                    }
                }).retry(1L, new io.reactivex.functions.Predicate<Throwable>() {
            @Override
            public boolean test(Throwable e) {
                LogUtil.error(logTag, e.getMessage() + "");
                try {
                    RemoteApi.getInstance().resetSession();
                    return true;
                } catch (Exception e2) {
                    Message errMsg = Message.obtain();
                    errMsg.what = 22;
                    errMsg.arg1 = 1;
                    errMsg.obj = String.format("%s %s", LogFormatter.formatLogMessage(""), e2.getMessage());
                    LogUtil.error(logTag, String.valueOf(errMsg.obj));
                    handler.sendMessage(errMsg);
                    return true;
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<List<String>>() {
            @Override
            public void accept(List<String> list) {
                Message errMsg = Message.obtain();
                errMsg.what = 22;
                errMsg.arg1 = 2;
                LogUtil.debug(logTag, "get round user history success");
                handler.sendMessage(errMsg);
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                Message errMsg = Message.obtain();
                errMsg.what = 22;
                errMsg.arg1 = 1;
                errMsg.obj = String.format("%s %s", LogFormatter.formatLogMessage(""), e.getMessage());
                LogUtil.error(logTag, String.valueOf(errMsg.obj));
                handler.sendMessage(errMsg);
            }
        });
    }

    /**
     * Picks the version whose latest month is newest, then loads that version's recommends. An
     * empty pick is reported as error 19.
     */
    private void loadCategoryRecommends() {
        ArrayList list = new ArrayList();
        chooseLatestVersion(list);
        requestRecommendsByVersion(list);
    }

    /**
     * Fills list with the pending versions whose last recorded month equals the newest last month
     * among all pending versions. The first entry after sorting becomes the encrypt key. With no
     * pending tasks, list stays empty.
     */
    private void chooseLatestVersion(List<String> list) {
        List arrayList = new ArrayList();
        if (AppContext.getInstance().getPendingTasks().size() > 0) {
            for (String str : AppContext.getInstance().getPendingTasks()) {
                if (AppContext.getInstance().getTagMap() != null && AppContext.getInstance().getTagMap().get(str) != null) {
                    int i = ((List) AppContext.getInstance().getTagMap().get(str)).size();
                    if (i != 0) {
                        // Takes the last element of each version's month list, which is the last
                        // one first seen, not necessarily the largest.
                        arrayList.add(((List) AppContext.getInstance().getTagMap().get(str)).get(i - 1));
                    }
                }
            }
            // Sorts the collected months as strings, so for yyyyMM values the last element is the
            // newest month. For example, A ending in 201803, B in 201805 and C in 201805 leaves B
            // and C in list.
            Collections.sort(arrayList);
            for (String str : AppContext.getInstance().getPendingTasks()) {
                if (AppContext.getInstance().getTagMap() != null && AppContext.getInstance().getTagMap().get(str) != null) {
                    int i = ((List) AppContext.getInstance().getTagMap().get(str)).size();
                    if (i == 0) {
                        continue;
                    }
                    String xx = (String) ((List) AppContext.getInstance().getTagMap().get(str)).get(i - 1);
                    if (xx.equals(arrayList.get(arrayList.size() - 1))) {
                        list.add(str);
                    }
                }
            }
            Collections.sort(list, new MapValueComparator());
            // Only reached when pendingTasks is not empty. The list must then hold at least one
            // version, or get(0) throws.
            AppContext.getInstance().setEncryptKey((String) list.get(0));
        }
    }

    /**
     * Loads the recommends of the first version in versionList for its newest purchased month.
     * Success and every failure are reported under 19.
     */
    private void requestRecommendsByVersion(List<String> versionList) {
        // Runs before any check, so stored recommends are cleared even when this step then fails.
        GreenDaoManager.getInstance().clearRecommends();
        // Reads the raw history that loadUserCategoryHistory wrote under buy_history plus the user
        // id.
        HistoryVersion historyVersion = JsonUtil.fromJson(SharedPrefsUtil.getString2(AppContext.getInstance(), "buy_history" + AppContext.getInstance().getUserId(), ""), HistoryVersion.class);
        boolean queryFlag = false;
        if (versionList == null || versionList.size() == 0) {
            Message errMsg = Message.obtain();
            errMsg.what = 19;
            errMsg.arg1 = 1;
            errMsg.obj = String.format("%s %s", LogFormatter.formatLogMessage(""), "null == requestVersion || requestVersion.size() == 0");
            LogUtil.error(logTag, String.valueOf(errMsg.obj));
            handler.sendMessage(errMsg);
            return;
        }
        String requestVersion = (String) versionList.get(0);
        List historyVersions = (List) historyVersion.getHistoryVersions().get(requestVersion);
        if (historyVersions == null) {
            Message errMsg = Message.obtain();
            errMsg.what = 19;
            errMsg.arg1 = 1;
            errMsg.obj = String.format("%s %s", LogFormatter.formatLogMessage(""), "null == list_xx");
            LogUtil.error(logTag, String.valueOf(errMsg.obj));
            handler.sendMessage(errMsg);
            return;
        }
        int tt = historyVersions.size();
        List lists = (List) historyVersion.getHistoryVersions().get(requestVersion);
        // Sorts the stored list in place. lists and historyVersions are the same list, so tt is
        // its size and the last element is the newest month.
        Collections.sort(lists);
        final String month = (String) lists.get(tt - 1);
        // Versions whose name contains 月龄 need a purchase time, so they go through the
        // purchase-time map. Other versions request by version and month only.
        if (requestVersion.contains("月龄")) {
            Map groupMap = AppContext.getInstance().getGroupMap();
            // The map is empty when loadUserCategoryHistory did not run in this process. It is
            // then rebuilt from the stored raw history, repeating the per-month deduplication.
            if (groupMap.size() == 0) {
                HistoryVersion history = JsonUtil.fromJson(SharedPrefsUtil.getString2(AppContext.getInstance(), "buy_history" + AppContext.getInstance().getUserId(), ""), HistoryVersion.class);
                if (history != null && history.getHistoryVersions() != null) {
                    for (Map.Entry entry0 : history.getPurchaseTime().entrySet()) {
                        List<String> hv = (List) entry0.getValue();
                        for (int i = 0; i < hv.size() - 1; i++) {
                            for (int j = hv.size() - 1; j > i; j--) {
                                // Purchase entries are compared by their first six characters, so
                                // every entry must be at least six characters long or substring
                                // throws.
                                if (hv.get(j).substring(0, 6).equals(hv.get(i).substring(0, 6))) {
                                    hv.remove(j);
                                }
                            }
                        }
                        groupMap.put(entry0.getKey(), hv);
                    }
                    AppContext.getInstance().setGroupMap(groupMap);
                }
            }
            List list = (List) groupMap.get(requestVersion);
            // Each entry that contains the month starts its own request, and each success posts
            // its own 19. If none matches, queryFlag stays false and the step fails below.
            for (int i = 0; i < list.size(); i++) {
                if (((String) list.get(i)).contains(month)) {
                    // entries hold the month in the first six characters, the purchase time after it
                    String purchaseTime = ((String) list.get(i)).substring(6);
                    queryFlag = true;
                    RemoteApi.getInstance().getMediaApi().getCategoryRecommendsByDeliveryTime(requestVersion, purchaseTime, month)
                            .doOnNext(new io.reactivex.functions.Consumer<RecPublish>() {
                        @Override
                        public void accept(RecPublish recPublish) {
                            List<Recommend> recommends = recPublish.getRecommends();
                            for (Recommend recommend : recommends) {
                                recommend.setVersion(recPublish.getCbsNumber());
                                try {
                                    GreenDaoManager.getInstance().saveRecommend(recommend);
                                } catch (Exception e) {
                                    Message errMsg = Message.obtain();
                                    errMsg.what = 19;
                                    errMsg.arg1 = 1;
                                    errMsg.obj = String.format("%s %s", LogFormatter.formatLogMessage(""), e.getMessage());
                                    LogUtil.error(logTag, String.valueOf(errMsg.obj));
                                    handler.sendMessage(errMsg);
                                }
                            }

                        }
                    }).retry(1L, new io.reactivex.functions.Predicate<Throwable>() {
                        @Override
                        public boolean test(Throwable e) {
                            LogUtil.error(logTag, e.getMessage() + "");
                            try {
                                RemoteApi.getInstance().resetSession();
                                return true;
                            } catch (Exception e2) {
                                Message errMsg = Message.obtain();
                                errMsg.what = 19;
                                errMsg.arg1 = 1;
                                errMsg.obj = String.format("%s %s", LogFormatter.formatLogMessage(""), e2.getMessage());
                                LogUtil.error(logTag, String.valueOf(errMsg.obj));
                                handler.sendMessage(errMsg);
                                return true;
                            }
                        }
                    })
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new io.reactivex.functions.Consumer<RecPublish>() {
                                @Override
                                public void accept(RecPublish recPublish) {
                                    Message errMsg = Message.obtain();
                                    errMsg.what = 19;
                                    errMsg.arg1 = 2;
                                    LogUtil.debug(logTag, "get category recommend success");
                                    handler.sendMessage(errMsg);
                                }
                            }, new io.reactivex.functions.Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable e) {
                                    Message errMsg = Message.obtain();
                                    errMsg.what = 19;
                                    errMsg.arg1 = 1;
                                    errMsg.obj = String.format("%s %s", LogFormatter.formatLogMessage(""), e.getMessage());
                                    LogUtil.error(logTag, String.valueOf(errMsg.obj));
                                    handler.sendMessage(errMsg);
                                }
                            });
                }
            }
        } else {
            queryFlag = true;
            RemoteApi.getInstance().getMediaApi().getCategoryRecommends(requestVersion, month)
                    .doOnNext(new io.reactivex.functions.Consumer<RecPublish>() {
                @Override
                public void accept(RecPublish recPublish) {
                    List<Recommend> recommends = recPublish.getRecommends();
                    for (Recommend recommend : recommends) {
                        recommend.setVersion(recPublish.getCbsNumber());
                        try {
                            GreenDaoManager.getInstance().saveRecommend(recommend);
                        } catch (Exception e) {
                            Message errMsg = Message.obtain();
                            errMsg.what = 19;
                            errMsg.arg1 = 1;
                            errMsg.obj = String.format("%s %s", LogFormatter.formatLogMessage(""), e.getMessage());
                            LogUtil.error(logTag, String.valueOf(errMsg.obj));
                            handler.sendMessage(errMsg);
                        }
                    }
                }
            }).retry(1L, new io.reactivex.functions.Predicate<Throwable>() {
                @Override
                public boolean test(Throwable e) {
                    LogUtil.error(logTag, e.getMessage() + "");
                    try {
                        RemoteApi.getInstance().resetSession();
                        return true;
                    } catch (Exception e2) {
                        Message errMsg = Message.obtain();
                        errMsg.what = 19;
                        errMsg.arg1 = 1;
                        errMsg.obj = String.format("%s %s", LogFormatter.formatLogMessage(""), e2.getMessage());
                        LogUtil.error(logTag, String.valueOf(errMsg.obj));
                        handler.sendMessage(errMsg);
                        return true;
                    }
                }
            })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.Consumer<RecPublish>() {
                        @Override
                        public void accept(RecPublish recPublish) {
                            Message errMsg = Message.obtain();
                            errMsg.what = 19;
                            errMsg.arg1 = 2;
                            LogUtil.debug(logTag, "get category recommend success");
                            handler.sendMessage(errMsg);
                        }
                    }, new io.reactivex.functions.Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) {
                            Message errMsg = Message.obtain();
                            errMsg.what = 19;
                            errMsg.arg1 = 1;
                            errMsg.obj = String.format("%s %s", LogFormatter.formatLogMessage(""), e.getMessage());
                            LogUtil.error(logTag, String.valueOf(errMsg.obj));
                            handler.sendMessage(errMsg);
                        }
                    });
        }
        // Covers the month-age branch finding no purchase entry for the newest month.
        if (!queryFlag) {
            Message errMsg = Message.obtain();
            errMsg.what = 19;
            errMsg.arg1 = 1;
            errMsg.obj = String.format("%s %s", LogFormatter.formatLogMessage(""), "!requestRecommend");
            LogUtil.error(logTag, String.valueOf(errMsg.obj));
            handler.sendMessage(errMsg);
        }
    }

    /**
     * Requests albums for every version that still has months from 201709 on. If no version
     * qualifies, the step fails with 18, fault code 102.
     */
    private void loadHomeCategories() {
        // One list is reused for all versions. This works because requestHomeCategoryAlbums
        // empties it, so each version starts from an empty list.
        List newMonths = new ArrayList();
        boolean requestFlag = false;
        for (Map.Entry tagMapEntry : AppContext.getInstance().getTagMap().entrySet()) {
            List oldMonths = (List) tagMapEntry.getValue();
            String version = tagMapEntry.getKey().toString();
            newMonths.addAll(oldMonths);
            removeMonthsBefore201709(newMonths);
            if (newMonths.size() > 0) {
                requestFlag = true;
                requestHomeCategoryAlbums(version, newMonths);
            }
        }

        if (!requestFlag) {
            Message errMsg = Message.obtain();
            errMsg.what = 18;
            errMsg.arg1 = 1;
            errMsg.obj = String.format("%s %s", LogFormatter.formatLogMessage(""), "!callRequest");
            LogUtil.error(logTag, String.valueOf(errMsg.obj));
            handler.sendMessage(errMsg);
        }
    }

    /**
     * Removes in place, walking backwards so removals do not skip elements.
     */
    private void removeMonthsBefore201709(List<String> months) {
        for (int i = months.size() - 1; i >= 0; i--) {
            String month = months.get(i);
            // A plain string comparison, so it orders months correctly only for six-digit yyyyMM
            // strings. 201708 is removed and 201709 is kept.
            if (month.compareTo("201709") < 0) {
                months.remove(i);
            }
        }
    }

    /**
     * Sends the months of one version in batches of at most four, each with the matching purchase
     * times. Every batch counts in pendingCount. The month list is always left empty on return.
     */
    private void requestHomeCategoryAlbums(String version, List<String> monthList) {
        Map groupMap = AppContext.getInstance().getGroupMap();
        if (groupMap.size() == 0) {
            HistoryVersion historyVersion = JsonUtil.fromJson(SharedPrefsUtil.getString2(AppContext.getInstance(), "buy_history" + AppContext.getInstance().getUserId(), ""), HistoryVersion.class);
            if (!(historyVersion == null || historyVersion.getHistoryVersions() == null)) {
                for (Map.Entry entry0 : historyVersion.getPurchaseTime().entrySet()) {
                    List<String> hv = (List) entry0.getValue();
                    for (int i = 0; i < hv.size() - 1; i++) {
                        for (int j = hv.size() - 1; j > i; j--) {
                            if (hv.get(j).substring(0, 6).equals(hv.get(i).substring(0, 6))) {
                                hv.remove(j);
                            }
                        }
                    }
                    groupMap.put(entry0.getKey(), hv);
                }
                AppContext.getInstance().setGroupMap(groupMap);
            }
        }

        // For every purchase entry of this version that contains a requested month, keeps the text
        // after the six-character month. If the entry holds only the month, an empty string keeps
        // its slot.
        List listS = (List) groupMap.get(version);
        List newPurchaseTimes = new ArrayList();
        for (String aListS : (List<String>) listS) {
            for (String aMonthList : monthList) {
                if (aListS.contains(aMonthList)) {
                    if (aListS.length() > 6) {
                        newPurchaseTimes.add(aListS.substring(6));
                    } else {
                        newPurchaseTimes.add("");
                    }
                }
            }
        }

        List twomonth = new ArrayList();
        List twopurchase = new ArrayList();

        // requests the months in batches of at most four
        while (true) {
            if (monthList.size() == 0) {
                break;
            }
            if (monthList.size() > 4) {
                List twoMonth = monthList.subList(0, 4);

                // Copied out before the removals below. Changing the backing list would invalidate
                // the subList view.
                for (Object aTwoMonth : twoMonth) {
                    twomonth.add((String) aTwoMonth);
                }

                List twoPurchase = newPurchaseTimes.subList(0, 4);

                for (Object aTwoPurchase : twoPurchase) {
                    twopurchase.add((String) aTwoPurchase);
                }

                // remove(Object) drops the first equal element. Because the batch was taken from
                // the front, this removes exactly the batch.
                for (Object aTwomonth : twomonth) {
                    monthList.remove(aTwomonth);
                }

                for (Object aTwopurchase : twopurchase) {
                    newPurchaseTimes.remove(aTwopurchase);
                }
            } else {
                twomonth.addAll(monthList);
                twopurchase.addAll(newPurchaseTimes);
                monthList.clear();
                newPurchaseTimes.clear();
            }

            // Joins the batch without brackets. For example, [201801, 201802] becomes "201801,
            // 201802", and an empty list becomes "".
            String res1 = twomonth.toString().substring(1, twomonth.toString().length() - 1);
            String res2 = twopurchase.toString().substring(1, twopurchase.toString().length() - 1);
            final String finalVersion = version;
            final String finalMonth = res1;
            final String finalPurchase = res2;
            // Raised before the request, for the same reason as in loadRoundAlbums.
            pendingCount.incrementAndGet();
            LogUtil.error(logTag, pendingCount.intValue() + "");
            LogUtil.error(logTag, String.format("version: %s months: %s buyTimes: %s", finalVersion, finalMonth, finalPurchase));
            RemoteApi.getInstance().getMediaApi().getCategoryAlbums(finalVersion, finalMonth, finalPurchase)
                    .doOnNext(new io.reactivex.functions.Consumer<AlbumPublish>() {
                        @Override
                        public void accept(final AlbumPublish albumPublish) {
                            final List albumXMediases = albumPublish.getAlbumXMedias();

                            for (Object albumXMediase : albumXMediases) {
                                GreenDaoManager.getInstance().syncAlbumMedias((AlbumXMedias) albumXMediase, albumPublish.getCbsNumber());
                            }

                            for (Object albumXMediase : albumXMediases) {
                                List medias = ((AlbumXMedias) albumXMediase).getMedias();
                                if (medias.size() > 0) {
                                    for (int i = 0; i < medias.size(); i++) {
                                        ((Media) medias.get(i)).setCopyright(((AlbumXMedias) albumXMediase).getCopyright());
                                    }
                                }
                            }

                            GreenDaoManager.getInstance().saveAlbumPublish(albumPublish, (new com.google.gson.Gson()).toJson(albumPublish,
                                    AlbumPublish.class));

                            for (Object albumXMediase : albumXMediases) {
                                // Unlike the round and tourist steps, medias here are keyed by the
                                // publish name instead of its cbs number.
                                GreenDaoManager.getInstance().saveMedias(((AlbumXMedias) albumXMediase).getMedias(), albumPublish.getName(), ((AlbumXMedias) albumXMediase).getYearsMonth());
                            }

                            LogUtil.error(logTag, pendingCount.intValue() + "");
                        }
                    })
                    .retry(1L, new io.reactivex.functions.Predicate<Throwable>() {
                        @Override
                        public boolean test(Throwable e) {
                            LogUtil.error(logTag, e.getMessage() + "");
                            try {
                                RemoteApi.getInstance().resetSession();
                                return true;
                            } catch (Exception e2) {
                                Message errMsg = Message.obtain();
                                errMsg.what = 18;
                                errMsg.arg1 = 1;
                                errMsg.obj = String.format("%s %s", LogFormatter.formatLogMessage(""), e2.getMessage());
                                LogUtil.error(logTag, String.valueOf(errMsg.obj));
                                handler.sendMessage(errMsg);
                                return true;
                            }
                        }
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.Consumer<AlbumPublish>() {
                        @Override
                        public void accept(AlbumPublish albumPublish) {
                            // Only the batch that brings the shared count to zero posts 18.
                            // Earlier batches finish silently.
                            if (pendingCount.decrementAndGet() == 0) {
                                Message errMsg = Message.obtain();
                                errMsg.what = 18;
                                errMsg.arg1 = 2;
                                LogUtil.debug(logTag, "request home category albums success");
                                handler.sendMessage(errMsg);
                            }

                        }
                    }, new io.reactivex.functions.Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) {
                            Message errMsg = Message.obtain();
                            errMsg.what = 18;
                            errMsg.arg1 = 1;
                            errMsg.obj = String.format("%s %s", LogFormatter.formatLogMessage(""), e.getMessage());
                            LogUtil.error(logTag, String.valueOf(errMsg.obj));
                            handler.sendMessage(errMsg);
                        }
                    });

            twomonth.clear();
            twopurchase.clear();
        }

    }

    /**
     * First step. It fetches the category history and builds the version-to-months map, the
     * version-to-purchase-time map and the pending version list that all later category steps
     * read.
     */
    private void loadUserCategoryHistory() {
        RemoteApi.getInstance().getUserApi().getCategoryHistory()
                .doOnNext(new io.reactivex.functions.Consumer<HistoryVersion>() {
                    @Override
                    public void accept(HistoryVersion historyVersion) {
                        // With no history there is nothing to load. It posts 27 directly to
                        // finish.
                        if (historyVersion == null || historyVersion.getHistoryVersions() == null || historyVersion.getHistoryVersions().isEmpty()) {
                            Message errMsg = Message.obtain();
                            errMsg.what = 27;
                            errMsg.arg1 = 2;
                            handler.sendMessage(errMsg);
                            return;
                        }
                        // Stored before any deduplication, so this copy keeps the raw lists.
                        // Readers repeat the purchase-time deduplication when they rebuild the
                        // map.
                        SharedPrefsUtil.putValue((Context) AppContext.getInstance(), "buy_history" + AppContext.getInstance().getUserId(),
                                new com.google.gson.Gson().toJson(historyVersion));
                        Map tagMap = new HashMap();
                        Map groupMap = new HashMap();
                        AppContext.getInstance().setFlagAh(true);
                        // Cleared and refilled with every version, so chooseLatestVersion only
                        // sees versions from this response.
                        AppContext.getInstance().getPendingTasks().clear();
                        for (Map.Entry entry0 : historyVersion.getHistoryVersions().entrySet()) {
                            List newMonths0 = new ArrayList();
                            // Keeps each month once, in first-seen order. chooseLatestVersion
                            // relies on this order when it reads the last element.
                            for (String month : (List<String>) entry0.getValue()) {
                                if (!newMonths0.contains(month)) {
                                    newMonths0.add(month);
                                }
                            }

                            tagMap.put(entry0.getKey(), newMonths0);
                            String version = (String) entry0.getKey();
                            AppContext.getInstance().getPendingTasks().add(version);
                        }

                        // Keeps one purchase entry per month, the earliest in the list. For
                        // example, 201801x, 201801y, 201802z leaves 201801x and 201802z.
                        for (Map.Entry entry0 : historyVersion.getPurchaseTime().entrySet()) {
                            List<String> hv = (List) entry0.getValue();
                            for (int i = 0; i < hv.size() - 1; i++) {
                                for (int j = hv.size() - 1; j > i; j--) {
                                    if ((hv.get(j)).substring(0, 6).equals(hv.get(i).substring(0, 6))) {
                                        hv.remove(j);
                                    }
                                }
                            }

                            groupMap.put(entry0.getKey(), hv);
                        }

                        AppContext.getInstance().setTagMap(tagMap);
                        AppContext.getInstance().setGroupMap(groupMap);
                        AppContext.getInstance().setSessionKey(historyVersion.getVersion());
                        historyVersion.setCreateDay(DateUtil.currentDay());
                        // The database copy holds the deduplicated months, unlike the raw copy in
                        // shared preferences.
                        historyVersion.setHistoryVersions(tagMap);
                        GreenDaoManager.getInstance().saveHistoryVersion(historyVersion);

                    }
                }).retry(1L, new io.reactivex.functions.Predicate<Throwable>() {
            @Override
            public boolean test(Throwable e) {
                LogUtil.error(logTag, e.getMessage() + "");
                try {
                    RemoteApi.getInstance().resetSession();
                    return true;
                } catch (Exception e2) {
                    Message errMsg = Message.obtain();
                    errMsg.what = 17;
                    errMsg.arg1 = 1;
                    errMsg.obj = String.format("%s %s", LogFormatter.formatLogMessage(""), e2.getMessage());
                    LogUtil.error(logTag, String.valueOf(errMsg.obj));
                    handler.sendMessage(errMsg);
                    return true;
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<HistoryVersion>() {
            @Override
            public void accept(HistoryVersion sessionKey) {
                if (sessionKey == null || sessionKey.getHistoryVersions() == null || sessionKey.getHistoryVersions().isEmpty()) {
                    return;
                }
                Message errMsg = Message.obtain();
                errMsg.what = 17;
                errMsg.arg1 = 2;
                LogUtil.debug(logTag, "request user category history success");
                handler.sendMessage(errMsg);
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                Message errMsg = Message.obtain();
                errMsg.what = 17;
                errMsg.arg1 = 1;
                errMsg.obj = String.format("%s %s", LogFormatter.formatLogMessage(""), e.getMessage());
                LogUtil.error(logTag, String.valueOf(errMsg.obj));
                handler.sendMessage(errMsg);
            }
        });
    }

    /**
     * Both methods run on the main thread. Exactly one of them is called per load, unless a step
     * still posts after the timeout has finished the load.
     */
    public interface LoadCallback {
        void onFinish();

        /**
         * code is the what of the failed step. loadIndexText is the message obj as text, and
         * messageBoard is the fault text, or null for codes without one.
         */
        void onError(int code, String loadIndexText, String messageBoard);
    }
}

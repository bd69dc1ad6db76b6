/*
 * Drives the login screen, the player, ApiClient, StatisticsReporter and the AppListener service
 * under Robolectric, then checks the statistic events that land in StubServer's record stores.
 * Records are grouped by path ("data", "any/data", "behavior/record") and told apart by each
 * record's "op" field. setUp starts the server with one account and resets the managers. Delivery
 * is asynchronous, so each test triggers reports, polls with waitForOps or waitForCount, and only
 * then reads events back through event and count. enter fakes the foreground task so AppListener
 * sees the app come and go; it builds the service lazily on its first call, so tearDown destroys
 * it only when a test entered.
 */
package com.qh.tesla.pad.qh_tesla_pad.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.c.a.a.x;
import com.qh.tesla.pad.qh_tesla_pad.AppTestSupport;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClientTest;
import com.qh.tesla.pad.qh_tesla_pad.api.StatisticsReporter;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.MediaPub;
import com.qh.tesla.pad.qh_tesla_pad.d.MediaPlayManager;
import com.qh.tesla.pad.qh_tesla_pad.ui.LoginActivity;
import com.qh.tesla.pad.qh_tesla_pad.ui.MainActivity;
import com.qh.tesla.pad.qh_tesla_pad.ui.MediaPlayActivity;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.SharedPrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import cn.jiguang.analytics.android.api.Account;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;
import server.StubServer;

/** Usage statistics: what the screens and AppListener report reaches the server replacement's store. */
@RunWith(RobolectricTestRunner.class)
public class UsageStatisticsJobTest {
    /**
     * The app's own package: enter(APP) puts the app in front, and any other package makes it look
     * as if the user left.
     */
    private static final String APP = "com.qh.tesla.pad.qh_tesla_pad";
    private StubServer server;
    /**
     * Created by the first enter call and destroyed in tearDown; it stays null in tests that never
     * call enter.
     */
    private ServiceController<AppListener> listener;
    /**
     * The service Intent that MainActivity started, captured only in the launch test and handed to
     * buildService; it is null in every other test.
     */
    private Intent started;
    /**
     * The activity a test still holds; tearDown pauses, stops and destroys it, so a test that
     * finishes its screen itself sets this back to null to avoid a second teardown.
     */
    private ActivityController<?> screen;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        server.addAccount("13800000021", "secret21");
        AppTestSupport.resetManagers();
    }

    @After
    public void tearDown() {
        if (listener != null) {
            listener.destroy();
        }
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void aLoginAndAPlayReachTheStoreAsTheEventsTheCodeBuilds() throws Exception {
        // setup() takes the activity through create, start and resume, so the login screen is live
        // before a result is handed to it.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        screen = controller;
        LoginActivity login = controller.get();
        ApiClientTest.Answer answer = new ApiClientTest.Answer();
        // Makes a real password login against the server, then feeds its status and body to the
        // screen's result handler in "pwd" mode, as the screen's own request would.
        ApiClient.loginWithPassword("13800000021", "secret21", answer);
        login.onAccountCheckResult(answer.await().status, null, answer.body, "pwd");
        // A login must produce all five ops under "data"; each is waited for on its own, so they
        // may arrive in any order.
        waitForOps("data", "sign-in", "login-count", "user-count", "active");
        String userId = AppContext.getInstance().getUserId();
        // The login-count event carries the user id that AppContext holds after the login.
        assertEquals(userId, event("data", "login-count").getString("userid"));
        // op null counts records of any op; the first behaviour record must have operaName "1".
        waitForCount("behavior/record", null, 1);
        assertEquals("1", ((JSONObject) server.records("behavior/record").get(0)).getString("operaName"));

        // AudioActivity's reports of a play: on prepared, then on stop after 12 s
        MediaPub song = JSON.parseObject("{id:102, medPubId:102, albumId:1, name:'颜色歌', type:1,"
                + " yearMonth:'201709', version:'快乐版', duration:80}", MediaPub.class);
        // The same MediaPub goes through both reports; 12 is the played time in seconds that must
        // come back as playTime.
        StatisticsReporter.getInstance().reportPlay(song, "0", "认识颜色", "1", "FD");
        StatisticsReporter.getInstance().reportPlayTime("audio-play-time", song, "0", "认识颜色", "1", "FD", 12);
        // The anonymous x has no body because the test reads the outcome from the server, not from
        // the callback.
        ApiClient.statisticWatchVideos(login, song, 12, new x() {
        });
        // Waiting for all three ops before reading them keeps event() from returning null for an
        // op that has not arrived yet.
        waitForOps("data", "non-member-audio-play", "non-member-audio-playTime", "watch-videos");
        JSONObject play = event("data", "non-member-audio-play");
        assertEquals(userId, play.getString("userid"));
        assertEquals("颜色歌", play.getString("mediaName"));
        assertEquals("认识颜色", play.getString("sourceName"));
        assertEquals(12, event("data", "non-member-audio-playTime").getIntValue("playTime"));
        JSONObject watch = event("data", "watch-videos");
        // watch-videos sends the media id as the string target, type 1 as "audio", and the version
        // text.
        assertEquals("102", watch.getString("target"));
        assertEquals("audio", watch.getString("resultType"));
        assertEquals("快乐版", watch.getString("resultVersion"));
    }

    @Test
    public void aVideoPlayReportsItsPlayWhenPreparedAndItsWatchedTimeAndEnjoyWhenLeft() throws Exception {
        // Logs in directly and stores album 13, so the album the video names is in the local store
        // when the player opens.
        ApiClientTest.logIn("13800000021", "secret21");
        AppTestSupport.storeAlbum(13);
        MediaPub video = JSON.parseObject("{id:118, medPubId:118, albumId:13, name:'三只小猪', type:0, dataPath:'vid-118',"
                + " yearMonth:'201707', version:'绘本'}", MediaPub.class);
        // The video travels in the "MediaPub" extra; setup() reaches onResume, and the play event
        // must follow from there.
        screen = Robolectric.buildActivity(MediaPlayActivity.class, new Intent().putExtra("MediaPub", video)).setup();
        waitForOps("data", "non-member-video-play");
        assertEquals("绘本故事", event("data", "non-member-video-play").getString("sourceName"));
        // the enjoy span counts in real time, and only past 5 s
        AppTestSupport.runFor(6000);
        // Converts the player position to whole seconds with integer division, so 6500 ms gives 6.
        long watched = MediaPlayManager.getInstance(null).getCurrentPosition() / 1000;
        assertTrue(watched > 0);
        // Finishing the screen is what sends the playTime event and the behaviour record; screen
        // is nulled so tearDown does not finish it a second time.
        screen.pause().stop().destroy();
        screen = null;
        waitForOps("data", "non-member-video-playTime");
        // The reported playTime must equal the seconds the player had reached when the screen
        // left.
        assertEquals(watched, event("data", "non-member-video-playTime").getIntValue("playTime"));
        waitForCount("behavior/record", null, 1);
        // This behaviour record carries operaName "6", where the login's record carried "1".
        assertEquals("6", ((JSONObject) server.records("behavior/record").get(0)).getString("operaName"));
    }

    @Test
    public void enteringFromMainActivityReportsTheDailyLaunchOnceAndSignsInLeavingSignsOut() throws Exception {
        ApiClientTest.logIn("13800000021", "secret21");
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity's setup starts AppListener; its Intent is kept so that enter builds the
        // service from it.
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AppListener.class.getName(), started.getComponent().getClassName());
        // MainActivity also identifies the user to JAnalytics with AppContext's id and nickname,
        // and with paid set to 2.
        Account account = JAnalyticsInterface.getIdentifiedAccount();
        assertEquals(AppContext.getInstance().getUserId(), account.getAccountID());
        assertEquals(AppContext.getInstance().getNickname(), account.getName());
        assertEquals(2, account.getPaid());
        // Enter, leave, enter again: sign-in and use-And-Start each reach 2 while active stays at
        // 1, so the daily launch is reported only once, however often the app comes back.
        enter(APP);
        waitForOps("data", "active", "use-And-Start", "sign-in");
        enter("com.example.other");
        waitForOps("data", "sign-out");
        enter(APP);
        waitForCount("data", "sign-in", 2);
        waitForCount("data", "use-And-Start", 2);
        assertEquals(1, count("data", "active"));
    }

    @Test
    public void aGuestsLaunchGoesToAnyDataAndSignsNothing() throws Exception {
        // No login here, so launch events go to "any/data" instead of "data".
        enter(APP);
        waitForOps("any/data", "active", "use-And-Start");
        enter("com.example.other");
        // Gives the exit 1.5 s to be reported; "data" stays empty and "any/data" holds just the
        // two launch events, so no sign-out is sent for a guest.
        AppTestSupport.runFor(1500);
        assertTrue(server.records("data").isEmpty());
        assertEquals(2, server.records("any/data").size());
    }

    @Test
    public void eventsAreKeptWhileOfflineAndFlushedTenAtATime() throws Exception {
        ApiClientTest.logIn("13800000021", "secret21");
        ConnectivityManager cm = (ConnectivityManager) AppContext.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app count as offline, so each get-history event goes to
        // the stored backlog instead of the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int i = 0; i < 12; i++) {
            ApiClient.statisticGetHistory(AppContext.getInstance(), new x() {
            });
        }
        assertEquals(12, backlog().size());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true));
        // Back online, entering sends one batch of ten: 12 − 10 leaves 2 stored, and the sign-in
        // of this entry is queued behind them, which makes 3, with no sign-in on the server yet.
        enter(APP);
        waitForCount("data", "get-history", 10);
        AppTestSupport.runFor(500);
        assertEquals(0, count("data", "sign-in"));
        assertEquals(3, backlog().size());
        // Leaving sends the next batch: the last two get-history events, the queued sign-in and
        // the new sign-out, which empties the backlog.
        enter("com.example.other");
        waitForOps("data", "sign-in", "sign-out");
        assertEquals(12, count("data", "get-history"));
        AppTestSupport.runFor(500);
        assertTrue(backlog().isEmpty());
    }

    /** Puts pkg's task on top, as the ActivityManager reports it, and lets AppListener poll. */
    private void enter(String pkg) {
        // The shadowed ActivityManager reports only this task, so its top activity's package alone
        // decides which app is in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, pkg + ".Main");
        ActivityManager am = (ActivityManager) AppContext.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
        // The service is created once; later calls only swap the top task.
        if (listener == null) {
            listener = Robolectric.buildService(AppListener.class, started).create();
        }
    }

    private List<Object> backlog() {
        // The backlog is the JSON array stored under "statistics"; the "[]" default makes a
        // missing entry read as an empty list.
        return JsonUtil.parseList(SharedPrefsUtil.getString2(AppContext.getInstance(), "statistics", "[]"));
    }

    private void waitForOps(String path, String... ops) throws Exception {
        for (String op : ops) {
            waitForCount(path, op, 1);
        }
    }

    /** Waits until path holds n events of op (null: of any op). */
    private void waitForCount(final String path, final String op, final int n) throws Exception {
        AppTestSupport.waitFor(n + " " + op + " in " + path, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Uses >= so extra events never keep the wait from ending.
                return count(path, op) >= n;
            }
        });
    }

    /**
     * Returns the first record at path whose op matches, or null if none does; callers wait for
     * the op first.
     */
    private JSONObject event(String path, String op) {
        for (Object o : server.records(path)) {
            if (op.equals(((JSONObject) o).getString("op"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /**
     * Counts the records at path whose op matches, or every record when op is null.
     */
    private int count(String path, String op) {
        int n = 0;
        for (Object o : server.records(path)) {
            if (op == null || op.equals(((JSONObject) o).getString("op"))) {
                n++;
            }
        }
        return n;
    }
}

package com.qh.tesla.pad.qh_tesla_pad;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClientTest;
import com.qh.tesla.pad.qh_tesla_pad.api.RemoteApi;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.AlbumPublish;
import com.qh.tesla.pad.qh_tesla_pad.bean.AlbumXMedias;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.cache.HistoryManager;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadManager;
import com.qh.tesla.pad.qh_tesla_pad.d.MediaPlayManager;
import com.qh.tesla.pad.qh_tesla_pad.util.SharedPrefsUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import server.StubServer;

/** What the job tests share: the server replacement the app is pointed at, and waiting for answers. */
public class AppTestSupport {
    /** The storage and phone permissions the splash asks for. */
    public static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    /** Starts the server replacement on a free port and points the app's base URL at it. */
    public static StubServer startServer() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("qh.api.base", "http://127.0.0.1:" + server.port() + "/");
        return server;
    }

    /**
     * The managers are process-wide singletons, each test has a new application, database and
     * server port: a test starts and leaves them new (with no listener of its screens and service).
     */
    public static void resetManagers() throws Exception {
        for (Class<?> manager : new Class<?>[]{GreenDaoManager.class, DownloadManager.class, MediaPlayManager.class, HistoryManager.class, RemoteApi.class}) {
            Field instance = manager.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** A new start of the app: a new application over the same preferences and database, as after its process ended. */
    public static AppContext restart() {
        AppContext app = new AppContext();
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, app, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        app.onCreate();
        return app;
    }

    /** A user past the first run: the privacy dialog agreed to and the guide seen at this version. */
    public static void pastFirstRun(Application app) {
        SharedPrefsUtil.putValue(app, "showprivacy", false);
        SharedPrefsUtil.putValue(app, "isShowSplash", false);
        SharedPrefsUtil.putValue(app, "saveVersionCode", 32200);
    }

    /** Stores album id as the app's album loads do: the album, then its medias. */
    public static void storeAlbum(int id) throws Exception {
        ApiClientTest.Answer answer = new ApiClientTest.Answer();
        ApiClient.getAlbumMedias(id, answer);
        String album = answer.await().body;
        AlbumXMedias medias = JSON.parseObject(album, AlbumXMedias.class);
        String json = "{\"cbsNumber\":\"" + medias.getVersion() + "\",\"albumXMedias\":[" + album + "]}";
        AlbumPublish publish = JSON.parseObject(json, AlbumPublish.class);
        GreenDaoManager.getInstance().saveAlbumPublish(publish, json);
        GreenDaoManager.getInstance().saveMedias(medias.getMedias(), publish.getCbsNumber(), medias.getYearsMonth());
    }

    public static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Fragment page, int id) {
        page.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the parent-lock popup's sum ("a x b ...") on its keypad. */
    public static void answerParentLock(View lock) {
        String[] question = ((EditText) lock.findViewById(R.id.edittext)).getText().toString().split(" ");
        int[] keys = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine};
        for (char digit : String.valueOf(Integer.parseInt(question[0]) * Integer.parseInt(question[2])).toCharArray()) {
            lock.findViewById(keys[digit - '0']).performClick();
        }
        lock.findViewById(R.id.btn_parentlock_ok).performClick();
    }

    /**
     * Runs the main looper, with its clock moving along with real time, until the condition holds:
     * HTTP answers arrive on other threads and the screens post delayed steps.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Runs the main looper as waitFor does for the given time: answers in flight arrive. */
    public static void runFor(long millis) throws Exception {
        final long end = System.currentTimeMillis() + millis;
        waitFor("the time to pass", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    /** Waits until the server holds count records under path. */
    public static void waitForRecords(final StubServer server, final String path, final int count) throws Exception {
        waitFor(path, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.records(path).size() == count;
            }
        });
    }

    /**
     * Waits until the screen starts the given activity, and returns its intent. waitFor gives up
     * after 20 s, so LoginActivity's MainActivity comes from the end of its post-login chain, not
     * its 30 s fallback.
     */
    public static Intent waitForStart(final Activity screen, final Class<?> next) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(next.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent = shadowOf(screen).getNextStartedActivity();
                if (intent != null && intent.getComponent().getClassName().equals(next.getName())) {
                    started[0] = intent;
                }
                return started[0] != null;
            }
        });
        return started[0];
    }
}

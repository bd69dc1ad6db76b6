package com.qh.tesla.pad.qh_tesla_pad.ui;

import static com.qh.tesla.pad.qh_tesla_pad.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.qh.tesla.pad.qh_tesla_pad.AppTestSupport;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClientTest;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.cache.HistoryManager;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadManager;
import com.qh.tesla.pad.qh_tesla_pad.d.MediaPlayManager;
import com.qh.tesla.pad.qh_tesla_pad.util.SharedPrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.StubServer;

/** Favourites, watch history and search (issue 12), from a saved login's start. */
@RunWith(RobolectricTestRunner.class)
public class CollectJobsTest {
    private StubServer server;
    private Application app;
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        // Process-wide singletons keep the previous test's application and database.
        for (Class<?> c : new Class<?>[]{GreenDaoManager.class, MediaPlayManager.class, DownloadManager.class, HistoryManager.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        org.robolectric.shadows.ShadowLog.stream = System.out;
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        server.stop();
    }

    /** A saved login with 快乐版 201709 and 201710 starts to the home tab; the start syncs their albums. */
    private MainActivity start() throws Exception {
        server.addAccount("13800000012", "secret12");
        server.recordPurchase("13800000012", "快乐版", "201709");
        server.recordPurchase("13800000012", "快乐版", "201710");
        ApiClientTest.logIn("13800000012", "secret12");
        SharedPrefsUtil.putValue(app, "showprivacy", false);
        SharedPrefsUtil.putValue(app, "isShowSplash", false);
        SharedPrefsUtil.putValue(app, "saveVersionCode", 32200);
        Activity main = StartJobsTest.next(screens, StartJobsTest.open(screens, SplashActivity.class, null));
        StartJobsTest.homeTabs(main);
        return (MainActivity) main;
    }

    /** Opens the screen the last one started. */
    private Activity opened() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        try {
            return StartJobsTest.open(screens, Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1280, 2000);
    }

    /** Waits for the view to be on the screen. */
    @SuppressWarnings("unchecked")
    static <T extends View> T shown(final Activity screen, final int id) throws Exception {
        waitFor("view " + id, new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(id) != null && screen.findViewById(id).isShown();
            }
        });
        return (T) screen.findViewById(id);
    }

    /** The user's favourites on the server. */
    private static String collection() throws Exception {
        final ApiClientTest.Answer answer = new ApiClientTest.Answer();
        ApiClient.getCollectionMedias(answer);
        waitFor("the favourites", new Callable<Boolean>() {
            public Boolean call() {
                return answer.count > 0;
            }
        });
        return answer.body;
    }

    @Test
    public void aTrackFavouredInThePlayerShowsInMyCollectionAndIsRemovedThere() throws Exception {
        MainActivity main = start();
        AlbumMediaActivity album = StartJobsTest.open(screens, AlbumMediaActivity.class, new Intent().putExtra("albumId", 1));
        RecyclerView rows = (RecyclerView) album.findViewById(R.id.album_recyclerView);
        layOut(rows);
        rows.getChildAt(1).performClick();
        final AudioActivity audio = (AudioActivity) opened();
        audio.findViewById(R.id.ivCollection).performClick();
        waitFor("the favourite", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return collection().contains("\"medPubId\":102");
            }
        });

        main.tabHost.getTabWidget().getChildAt(2).performClick();
        final RecyclerView grid = shown(main, R.id.collection_recyclerview);
        waitFor("my collection", new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getItemCount() == 1;
            }
        });
        layOut(grid);
        assertEquals("颜色歌", ((TextView) grid.getChildAt(0).findViewById(R.id.item_collection_tv)).getText().toString());
        main.findViewById(R.id.collection_right_txt).performClick();
        grid.getChildAt(0).performClick();
        main.findViewById(R.id.collection_delete).performClick();
        waitFor("the favourite removed", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return collection().equals("[]");
            }
        });
        assertEquals("还未有收藏", ((TextView) main.findViewById(R.id.tv_collection_number)).getText().toString());
    }
}

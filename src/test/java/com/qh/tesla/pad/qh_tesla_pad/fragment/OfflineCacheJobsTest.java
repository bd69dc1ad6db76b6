package com.qh.tesla.pad.qh_tesla_pad.fragment;

import static com.qh.tesla.pad.qh_tesla_pad.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qh.tesla.pad.qh_tesla_pad.AppTestSupport;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadManager;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadTask;
import com.qh.tesla.pad.qh_tesla_pad.d.MediaPlayManager;
import com.qh.tesla.pad.qh_tesla_pad.ui.DownloadJobsTest;
import com.qh.tesla.pad.qh_tesla_pad.ui.MainActivity;
import com.qh.tesla.pad.qh_tesla_pad.ui.MediaPlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import server.StubServer;

/** The offline cache tab: what was downloaded, by album, played from its file, stopped, resumed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class OfflineCacheJobsTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        DownloadJobsTest.signIn(server);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        for (DownloadTask task : DownloadManager.getInstance(app).getTasks()) {
            DownloadManager.getInstance(app).deleteTask(task);
        }
        server.stop();
    }

    private void download(String... vids) throws Exception {
        for (String vid : vids) {
            DownloadTask task = new DownloadTask();
            task.setVid(vid);
            task.setQuality("FD");
            DownloadManager.getInstance(app).addTask(task, 0);
        }
        for (String vid : vids) {
            DownloadJobsTest.waitDownloaded(vid);
        }
    }

    /** MainActivity's cache tab, behind the parent-lock question. */
    private MainActivity openCacheTab() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.tabHost.getTabWidget().getChildAt(3).performClick();
        PopupWindow lock = shadowOf(app).getLatestPopupWindow();
        String question = ((EditText) lock.getContentView().findViewById(R.id.edittext)).getText().toString();
        int answer = (question.charAt(0) - '0') * (question.charAt(4) - '0');
        int[] digits = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine};
        for (char c : String.valueOf(answer).toCharArray()) {
            lock.getContentView().findViewById(digits[c - '0']).performClick();
        }
        lock.getContentView().findViewById(R.id.btn_parentlock_ok).performClick();
        waitFor("the cache tab", new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.downloaded_media_tv) != null && main.findViewById(R.id.downloaded_media_tv).isShown();
            }
        });
        return main;
    }

    @Test
    public void theCacheTabShowsDownloadsByAlbumAndPlaysOneFromItsFile() throws Exception {
        download("vid-114", "vid-115");
        final MainActivity main = openCacheTab();
        assertEquals("已缓存(2)", ((TextView) main.findViewById(R.id.downloaded_media_tv)).getText().toString());
        final RecyclerView albums = (RecyclerView) main.findViewById(R.id.cache_recyclerview);
        assertEquals(1, albums.getAdapter().getItemCount());
        albums.measure(0, 0);
        albums.layout(0, 0, 1000, 1000);
        albums.getChildAt(0).performClick();
        waitFor("the album's media", new Callable<Boolean>() {
            public Boolean call() {
                View list = main.findViewById(R.id.download_recyclerView);
                return list != null && ((RecyclerView) list).getAdapter().getItemCount() == 2;
            }
        });
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RecyclerView medias = (RecyclerView) main.findViewById(R.id.download_recyclerView);
        medias.measure(0, 0);
        medias.layout(0, 0, 1000, 1000);
        medias.getChildAt(0).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaPlayActivity.class.getName(), play.getComponent().getClassName());
        Robolectric.buildActivity(MediaPlayActivity.class, play).setup();
        waitFor("playing from the file", new Callable<Boolean>() {
            public Boolean call() {
                return MediaPlayManager.getInstance(app).getState() == 3;
            }
        });
    }
}

package com.qh.tesla.pad.qh_tesla_pad.ui;

import static com.qh.tesla.pad.qh_tesla_pad.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.qh.tesla.pad.qh_tesla_pad.AppTestSupport;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClientTest;
import com.qh.tesla.pad.qh_tesla_pad.bean.AlbumPublish;
import com.qh.tesla.pad.qh_tesla_pad.bean.AlbumXMedias;
import com.qh.tesla.pad.qh_tesla_pad.bean.MediaPub;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadManager;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadTask;
import com.qh.tesla.pad.qh_tesla_pad.d.MediaPlayManager;
import com.qh.tesla.pad.qh_tesla_pad.service.AliDownloadService;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import qhtesla.th.greeandao.CachedMedia;
import server.StubServer;

/** Downloading for offline use from the players' download dialogs. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    private StubServer server;
    private Application app;

    /**
     * A logged-in user with the tourist albums stored as the start stores them, the download
     * directory and task limit that LoginActivity sets, and AliDownloadService running.
     */
    public static void signIn(StubServer server) throws Exception {
        server.addAccount("13900000011", "secret11");
        // The managers are process-wide singletons; each test has a new application and database.
        for (Class<?> manager : new Class<?>[]{GreenDaoManager.class, DownloadManager.class, MediaPlayManager.class}) {
            Field instance = manager.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        ApiClientTest.logIn("13900000011", "secret11");
        ApiClientTest.Answer answer = new ApiClientTest.Answer();
        ApiClient.getTouristAlbums(answer);
        AlbumPublish publish = JsonUtil.parseObject(answer.await().body, AlbumPublish.class);
        GreenDaoManager.getInstance().saveAlbumPublish(publish, answer.body);
        for (AlbumXMedias album : JsonUtil.parseList(JsonUtil.toMap(answer.body).get("albumXMedias").toString(), AlbumXMedias.class)) {
            GreenDaoManager.getInstance().saveMedias(album.getMedias(), publish.getCbsNumber(), album.getYearsMonth());
        }
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager.getInstance(app).setSavePath(app.getExternalFilesDir("video") + "u");
        DownloadManager.getInstance(app).setMaxTaskCount(2);
        Robolectric.buildService(AliDownloadService.class).create();
    }

    public static MediaPub media(int id, int type) {
        MediaPub pub = new MediaPub();
        pub.setId(id);
        pub.setMedPubId(id);
        pub.setDataPath("vid-" + id);
        pub.setAlbumId(10);
        pub.setType(type);
        pub.setName("m" + id);
        return pub;
    }

    public static void waitDownloaded(final String vid) throws Exception {
        waitFor(vid + " downloaded", new Callable<Boolean>() {
            public Boolean call() {
                CachedMedia row = GreenDaoManager.getInstance().getMediaByVid(vid);
                return row.getDownloaded() == 1;
            }
        });
    }

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        signIn(server);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        for (DownloadTask task : DownloadManager.getInstance(app).getTasks()) {
            DownloadManager.getInstance(app).deleteTask(task);
        }
        server.stop();
    }

    /** A view of the dialog fragment shown under the tag, once it is visible. */
    public static View shown(final android.support.v4.app.FragmentActivity host, final String tag, final int id) throws Exception {
        final View[] view = new View[1];
        waitFor(tag + " showing " + id, new Callable<Boolean>() {
            public Boolean call() {
                DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag);
                view[0] = dialog == null || dialog.getDialog() == null ? null : dialog.getDialog().findViewById(id);
                return view[0] != null && view[0].isShown();
            }
        });
        return view[0];
    }

    @Test
    public void theVideoPlayersDownloadDialogDownloadsTheVideoAndTheServiceMarksIt() throws Exception {
        Intent intent = new Intent(app, MediaPlayActivity.class).putExtra("MediaPub", media(114, 0));
        MediaPlayActivity player = Robolectric.buildActivity(MediaPlayActivity.class, intent).setup().get();
        player.findViewById(R.id.tv_download).performClick();
        shown(player, "CenterDownloadDialogFragment", R.id.fl_tv).performClick();
        shown(player, "CenterDownloadDialogFragment", R.id.cache_cur_tv).performClick();
        waitDownloaded("vid-114");
        CachedMedia row = GreenDaoManager.getInstance().getMediaByVid("vid-114");
        assertEquals(4096, new File(row.getDownloadPath()).length());
        assertTrue(DownloadManager.getInstance(app).getTasks().isEmpty());
    }
}

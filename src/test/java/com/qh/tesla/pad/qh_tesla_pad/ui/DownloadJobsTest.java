/*
 * Drives the video and audio players' download, quality and no-space dialogs under Robolectric
 * against a StubServer. It checks what ends up in the GreenDao cache table, in the DownloadManager
 * task list and on disk. setUp starts the server, runs signIn and then registers ample external
 * storage; signIn stores the tourist albums the way the app would and starts AliDownloadService.
 * tearDown runs signOut, which empties the task list and stops the server. The static helpers are
 * public so other tests can reuse the same sequence, and signIn has to run after the server starts
 * and before any player activity is built.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import static com.qh.tesla.pad.qh_tesla_pad.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.qh.tesla.pad.qh_tesla_pad.AppTestSupport;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClientTest;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.AlbumPublish;
import com.qh.tesla.pad.qh_tesla_pad.bean.AlbumXMedias;
import com.qh.tesla.pad.qh_tesla_pad.bean.MediaPub;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadManager;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadTask;
import com.qh.tesla.pad.qh_tesla_pad.service.AliDownloadService;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.concurrent.Callable;

import qhtesla.th.greeandao.CachedMedia;
import server.StubServer;

/** Downloading for offline use from the players' download dialogs. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so no test sees another test's accounts or
     * records.
     */
    private StubServer server;
    private Application app;

    /**
     * A logged-in user with the tourist albums stored as the start stores them, the download
     * directory and task limit that LoginActivity sets, and AliDownloadService running.
     */
    public static void signIn(StubServer server) throws Exception {
        server.addAccount("13900000011", "secret11");
        AppTestSupport.resetManagers();
        ApiClientTest.logIn("13900000011", "secret11");
        // Answer collects the asynchronous reply; after await the same body is read straight from
        // answer.body again when it is saved and re-parsed below.
        ApiClientTest.Answer answer = new ApiClientTest.Answer();
        ApiClient.getTouristAlbums(answer);
        AlbumPublish publish = JsonUtil.parseObject(answer.await().body, AlbumPublish.class);
        GreenDaoManager.getInstance().saveAlbumPublish(publish, answer.body);
        // The albumXMedias array is parsed separately from the raw body, with one saveMedias call
        // per album tagged with the publish's cbs number and that album's year-month; these rows
        // are what the download dialogs later find by vid.
        for (AlbumXMedias album : JsonUtil.parseList(JsonUtil.toMap(answer.body).get("albumXMedias").toString(), AlbumXMedias.class)) {
            GreenDaoManager.getInstance().saveMedias(album.getMedias(), publish.getCbsNumber(), album.getYearsMonth());
        }
        Application app = RuntimeEnvironment.getApplication();
        // The save path is the external video directory with "u" appended by plain concatenation,
        // with no separator, and at most two tasks run at once.
        DownloadManager.getInstance(app).setSavePath(app.getExternalFilesDir("video") + "u");
        DownloadManager.getInstance(app).setMaxTaskCount(2);
        // Only create() is run, so the service gets its onCreate but is never started with an
        // intent.
        Robolectric.buildService(AliDownloadService.class).create();
    }

    /**
     * Builds a minimal MediaPub whose id and medPubId both equal the given id, whose data path is
     * "vid-<id>" and whose album is 10. For example, media(114, 0) gives the vid "vid-114"; type 0
     * is used with the video player here and 1 with the audio player.
     */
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

    /**
     * Polls the cache row for the vid until its downloaded flag is 1. getDownloaded is called on
     * the row directly, so the row has to exist already, which the tourist albums stored by signIn
     * provide.
     */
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
        // 500000 available blocks let the players' space check pass; the no-space test
        // re-registers the same directory with only 1000.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
    }

    /** Drops the download tasks left, resets the managers and stops the server. */
    public static void signOut(StubServer server) throws Exception {
        // Leftover tasks are deleted through the current DownloadManager instance before
        // resetManagers, then the server is stopped last.
        DownloadManager manager = DownloadManager.getInstance(RuntimeEnvironment.getApplication());
        for (DownloadTask task : manager.getTasks()) {
            manager.deleteTask(task);
        }
        AppTestSupport.resetManagers();
        server.stop();
    }

    @After
    public void tearDown() throws Exception {
        signOut(server);
    }

    /** A view of the dialog fragment shown under the tag, once it is visible. */
    public static View shown(final android.support.v4.app.FragmentActivity host, final String tag, final int id) throws Exception {
        // A one-element array lets the polling callable hand the found view out; it is overwritten
        // on every poll, and the last value is returned.
        final View[] view = new View[1];
        waitFor(tag + " showing " + id, new Callable<Boolean>() {
            public Boolean call() {
                DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag);
                // On early polls the fragment or its dialog may not exist yet, so either being
                // null gives no view instead of an exception.
                view[0] = dialog == null || dialog.getDialog() == null ? null : dialog.getDialog().findViewById(id);
                return view[0] != null && view[0].isShown();
            }
        });
        return view[0];
    }

    @Test
    public void theVideoPlayersDownloadDialogDownloadsTheVideoAndTheServiceMarksIt() throws Exception {
        // Video flow: tap download, choose fl_tv, then cache the current item; waitDownloaded then
        // waits for the service to set the row's flag.
        Intent intent = new Intent(app, MediaPlayActivity.class).putExtra("MediaPub", media(114, 0));
        MediaPlayActivity player = Robolectric.buildActivity(MediaPlayActivity.class, intent).setup().get();
        player.findViewById(R.id.tv_download).performClick();
        shown(player, "CenterDownloadDialogFragment", R.id.fl_tv).performClick();
        shown(player, "CenterDownloadDialogFragment", R.id.cache_cur_tv).performClick();
        waitDownloaded("vid-114");
        CachedMedia row = GreenDaoManager.getInstance().getMediaByVid("vid-114");
        // Checks that the bytes really landed at the row's download path, and that the finished
        // task no longer sits in the manager's list.
        assertEquals(4096, new File(row.getDownloadPath()).length());
        assertTrue(DownloadManager.getInstance(app).getTasks().isEmpty());
    }

    @Test
    public void onMobileDataTheAudioPlayerAsksFirstUnlessAllowedThereAndCachesTheAlbum() throws Exception {
        Intent intent = new Intent(app, AudioActivity.class).putExtra("MediaPub", media(115, 1));
        AudioActivity audio = Robolectric.buildActivity(AudioActivity.class, intent).setup().get();
        audio.findViewById(R.id.ivDownload).performClick();
        // The first tap, before mobile-data downloads are allowed, shows this confirm alert
        // instead of the download dialog; declining it and idling the main looper leaves no
        // download dialog.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否允许4G网络下，下载该视频？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(audio.getSupportFragmentManager().findFragmentByTag("AudioActivityDownloadDialog"));

        // Mobile-data downloads are allowed from MainActivity's fifth tab (index 4) through the
        // access-download button, after which the same audio tap opens the dialog directly.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.tabHost.getTabWidget().getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.button_access_download).performClick();
        audio.findViewById(R.id.ivDownload).performClick();
        // tv_cache_all queues the album's other media as well, so vid-114 is downloaded alongside
        // the opened vid-115.
        shown(audio, "AudioActivityDownloadDialog", R.id.tv_cache_all).performClick();
        waitDownloaded("vid-114");
        waitDownloaded("vid-115");
    }

    @Test
    public void theQualityDialogOffersThePlayInfosQualityAndCachesTheAlbumsVideosInIt() throws Exception {
        Intent intent = new Intent(app, MediaPlayActivity.class).putExtra("MediaPub", media(114, 0));
        MediaPlayActivity player = Robolectric.buildActivity(MediaPlayActivity.class, intent).setup().get();
        player.findViewById(R.id.tv_clarity).performClick();
        View fd = shown(player, "BottomDialogFragment", R.id.fl_tv);
        // getRootView reaches the whole dialog window, so the hidden quality views and cache_all
        // are found from the one shown view.
        View dialog = fd.getRootView();
        // Of the seven quality options only fl_tv is visible; these six stay hidden.
        for (int hidden : new int[]{R.id.hd_tv, R.id.ld_tv, R.id.sd_tv, R.id.od_tv, R.id.erk_tv, R.id.sik_tv}) {
            assertFalse(dialog.findViewById(hidden).isShown());
        }
        fd.performClick();
        dialog.findViewById(R.id.cache_all).performClick();
        // The task is read right after the click, before it can finish and leave the list as in
        // the first test, and index 0 is taken to be the vid-114 task queued in quality "FD".
        DownloadTask task = DownloadManager.getInstance(app).getTasks().get(0);
        assertEquals("vid-114", task.getVid());
        assertEquals("FD", task.getQuality());
        waitDownloaded("vid-114");
    }

    @Test
    public void withTooLittleSpaceThePlayerOffersToFreeSomeInsteadOfDownloading() throws Exception {
        // Only 1000 available blocks, against 500000 in setUp, make the player's space check fail.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000, 1000);
        Intent intent = new Intent(app, MediaPlayActivity.class).putExtra("MediaPub", media(114, 0));
        MediaPlayActivity player = Robolectric.buildActivity(MediaPlayActivity.class, intent).setup().get();
        player.findViewById(R.id.tv_download).performClick();
        // Choosing tv_loc_video in the no-space dialog finishes the player, turns caching on in
        // AppContext and queues nothing; the ordinary download dialog is never added.
        shown(player, "NoSpaceDialogFragment", R.id.tv_loc_video).performClick();
        assertNull(player.getSupportFragmentManager().findFragmentByTag("CenterDownloadDialogFragment"));
        assertTrue(player.isFinishing());
        assertTrue(AppContext.getInstance().isCacheEnabled());
        assertTrue(DownloadManager.getInstance(app).getTasks().isEmpty());
    }
}

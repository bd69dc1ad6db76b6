/*
 * Drives MainActivity's offline-cache tab under Robolectric against a StubServer. Each test signs
 * in, then queues or finishes downloads through DownloadManager. It opens tab 3 past the
 * parent-lock popup, taps rows and buttons, and checks three things: the counts on screen,
 * DownloadManager's task list, and the GreenDao media records and files on disk. Rows are reached
 * through row, which lays each list out in a fixed 1000x1000 box, so an index counts attached
 * children rather than adapter positions. Dialogs are answered through the latest
 * ShadowAlertDialog, and the main looper is idled so work posted by a click runs before the
 * assertions.
 */
package com.qh.tesla.pad.qh_tesla_pad.fragment;

import static com.qh.tesla.pad.qh_tesla_pad.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aliyun.player.IPlayer;
import com.qh.tesla.pad.qh_tesla_pad.AppTestSupport;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import server.StubServer;

/** The offline cache tab: what was downloaded, by album, played from its file, stopped, resumed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class OfflineCacheJobsTest {
    /**
     * Started anew in each setUp; tests set its behaviour, such as held media files, before they
     * act.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        // The server has to be running first, because signIn is handed it.
        DownloadJobsTest.signIn(server);
        app = RuntimeEnvironment.getApplication();
        // Storage stats are registered before any activity reads them. Robolectric's StatFs uses
        // 4096-byte blocks, so 1000000 blocks with 250000 free give 750000 used blocks. That is
        // 3,072,000,000 bytes, shown as 2.86G, with 1,024,000,000 bytes (976.56M) available and a
        // 75 percent used share.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 250000, 250000);
    }

    @After
    public void tearDown() throws Exception {
        DownloadJobsTest.signOut(server);
    }

    /** Queues the media as the players' download dialogs do. */
    private void queue(String... vids) {
        // Each vid becomes its own task in FD quality, with 0 as addTask's second argument.
        // Nothing waits here, so with held media files the tasks stay unfinished.
        for (String vid : vids) {
            DownloadTask task = new DownloadTask();
            task.setVid(vid);
            task.setQuality("FD");
            DownloadManager.getInstance(app).addTask(task, 0);
        }
    }

    private void download(String... vids) throws Exception {
        // All vids are queued before the first wait, and the waits then go one vid at a time in
        // the given order.
        queue(vids);
        for (String vid : vids) {
            DownloadJobsTest.waitDownloaded(vid);
        }
    }

    /** MainActivity's cache tab, behind the parent-lock question. */
    private MainActivity openCacheTab() throws Exception {
        // setup() takes the activity through create, start and resume, so its tab host exists
        // before the tap.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab at index 3 is the cache tab. Tapping it brings up the parent-lock popup, which
        // has to be answered before the tab's views show.
        main.tabHost.getTabWidget().getChildAt(3).performClick();
        AppTestSupport.answerParentLock(shadowOf(app).getLatestPopupWindow().getContentView());
        waitFor("the cache tab", new Callable<Boolean>() {
            public Boolean call() {
                // The view must be shown, not only found, because findViewById also returns views
                // that are hidden.
                return main.findViewById(R.id.downloaded_media_tv) != null && main.findViewById(R.id.downloaded_media_tv).isShown();
            }
        });
        return main;
    }

    /** Row i of a list shown on the screen, laid out. */
    private static View row(View list, int i) {
        // measure(0, 0) passes an unspecified zero spec, and layout fixes a 1000x1000 box.
        // Together they make the RecyclerView attach the children that fit; a list that has just
        // been filled may have none attached before this. Index i counts attached children, so
        // after a scroll it is not an adapter position.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return ((RecyclerView) list).getChildAt(i);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posted, so deletions are done
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openAlbum(final MainActivity main, final int count) throws Exception {
        // Row 0 is the first album. The wait ends only once the album's media list is shown and
        // its adapter holds exactly count items.
        row(main.findViewById(R.id.cache_recyclerview), 0).performClick();
        waitFor("the album's media", new Callable<Boolean>() {
            public Boolean call() {
                View list = main.findViewById(R.id.download_recyclerView);
                return list != null && list.isShown() && ((RecyclerView) list).getAdapter().getItemCount() == count;
            }
        });
    }

    @Test
    public void theCacheTabShowsDownloadsByAlbumAndPlaysOneFromItsFile() throws Exception {
        download("vid-114", "vid-115");
        final MainActivity main = openCacheTab();
        View storage = main.findViewById(R.id.fl_memory);
        assertEquals("已用空间:2.86G/可用空间:976.56M", ((TextView) storage.findViewById(R.id.cache_memory_tv)).getText().toString());
        assertEquals(75, ((ProgressBar) storage.findViewById(R.id.cache_memory_pb)).getProgress());
        // Both media belong to one album, so the count is 2 while the album list has a single row.
        assertEquals("已缓存(2)", text(main, R.id.downloaded_media_tv));
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.cache_recyclerview)).getAdapter().getItemCount());
        openAlbum(main, 2);
        // The active network is taken away before the tap, so starting play is checked with no
        // network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(main.findViewById(R.id.download_recyclerView), 0).performClick();
        // The tap only records the intent, so the activity is built from it by hand and then
        // waited on until the player has started.
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaPlayActivity.class.getName(), play.getComponent().getClassName());
        Robolectric.buildActivity(MediaPlayActivity.class, play).setup();
        waitFor("playing from the file", new Callable<Boolean>() {
            public Boolean call() {
                return MediaPlayManager.getInstance(app).getState() == IPlayer.started;
            }
        });
    }

    @Test
    public void unfinishedDownloadsStopAllEditDeleteAndStartAgain() throws Exception {
        // Held media files keep both downloads unfinished, so they stay in the caching list with
        // the 正在缓存 count.
        server.holdMediaFiles(true);
        queue("vid-114", "vid-115");
        DownloadManager manager = DownloadManager.getInstance(app);
        final MainActivity main = openCacheTab();
        assertEquals("正在缓存(2)", text(main, R.id.cache_name_tv));
        View list = main.findViewById(R.id.caching_recyclerview);
        assertEquals(2, ((RecyclerView) list).getAdapter().getItemCount());

        main.findViewById(R.id.ll_stop_download_all).performClick();
        // Stop-all is checked on every task in the manager, not only on the rows shown.
        for (DownloadTask task : manager.getTasks()) {
            assertEquals(DownloadTask.DownloadStatus.Stop, task.getStatus());
        }
        // All selected, then the edit cancelled.
        main.findViewById(R.id.tv_edit).performClick();
        main.findViewById(R.id.ll_select_all).performClick();
        main.findViewById(R.id.tv_edit).performClick();
        // This third tap enters edit mode again. Only row 0 is ticked next, so if the earlier
        // select-all had survived the cancel, both tasks would be deleted and the size check would
        // fail.
        main.findViewById(R.id.tv_edit).performClick();
        ((CompoundButton) row(list, 0).findViewById(R.id.cb_edit_delete)).setChecked(true);
        main.findViewById(R.id.tv_delete).performClick();
        confirm();
        // After confirming, vid-114 (row 0) is gone from the manager and vid-115 is the one task
        // left.
        assertEquals(1, manager.getTasks().size());
        assertEquals("vid-115", manager.getTasks().get(0).getVid());
        // Select all now selects the one task left.
        main.findViewById(R.id.ll_select_all).performClick();
        main.findViewById(R.id.tv_delete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("no question, the toast: " + ShadowToast.getTextOfLatestToast(), ask.isShowing());
        // The message names one file, so select-all counted only the remaining task. The negative
        // button then leaves that task in place.
        assertEquals("已选中1个文件，确定删除？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Leaves edit mode before starting the downloads again.
        main.findViewById(R.id.tv_edit).performClick();

        server.holdMediaFiles(false);
        main.findViewById(R.id.ll_start_download_all).performClick();
        // Once the files are released, start-all finishes vid-115. vid-114, deleted while
        // unfinished, keeps a downloaded value of 0, and the task list ends empty.
        DownloadJobsTest.waitDownloaded("vid-115");
        assertEquals(0, GreenDaoManager.getInstance().getMediaByVid("vid-114").getDownloaded());
        assertTrue(manager.getTasks().isEmpty());
    }

    @Test
    public void anAlbumsMediaDeletedTakesFileAndRecordAndCacheAllFetchesItAgainInTheChosenQuality() throws Exception {
        download("vid-114", "vid-115");
        final MainActivity main = openCacheTab();
        openAlbum(main, 2);
        View list = main.findViewById(R.id.download_recyclerView);
        // The file path comes from the GreenDao record, so the same File object is checked before
        // the delete, after it, and after the second download.
        final File file = new File(GreenDaoManager.getInstance().getMediaByVid("vid-114").getDownloadPath());
        assertTrue(file.exists());
        // The row's right menu deletes that media. After confirming, its file and its downloaded
        // flag are both gone, and the album count drops to 1.
        row(list, 0).findViewById(R.id.download_media_right_menu).performClick();
        confirm();
        assertFalse(file.exists());
        assertEquals(0, GreenDaoManager.getInstance().getMediaByVid("vid-114").getDownloaded());
        assertEquals("已缓存(1)", text(main, R.id.downloaded_media_tv));

        main.findViewById(R.id.download_media_right_txt).performClick();
        main.findViewById(R.id.download_media_right_txt).performClick();
        main.findViewById(R.id.tv_cache_all).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        // In the quality popup, LD is picked before 缓存 is tapped. The first task in the manager
        // then holds vid-114 in LD, not the FD used by queue.
        popup.findViewById(R.id.tv_ld).performClick();
        popup.findViewById(R.id.tv_cache_now).performClick();
        DownloadTask task = DownloadManager.getInstance(app).getTasks().get(0);
        assertEquals("vid-114", task.getVid());
        assertEquals("LD", task.getQuality());
        DownloadJobsTest.waitDownloaded("vid-114");
        // The second download writes to the path the record gave before the delete.
        assertTrue(file.exists());
        // vid-114 counts twice: it is kept under its album and under the home page's 动画 label album
        waitFor("the album list and the download's report", new Callable<Boolean>() {
            public Boolean call() {
                // Polls until both the count and the server's single record/download report have
                // arrived, since they come in asynchronously.
                return "已缓存(3)".equals(text(main, R.id.downloaded_media_tv)) && server.records("record/download").size() == 1;
            }
        });

        // The label album deleted in edit mode ends the edit mode: one tap on 编辑 enters it again.
        View albums = main.findViewById(R.id.cache_recyclerview);
        // Enters album edit mode, ticks the second album row (index 1), deletes it and confirms,
        // which leaves one album.
        main.findViewById(R.id.cache_right_txt).performClick();
        ((CompoundButton) row(albums, 1).findViewById(R.id.cache_left_menu)).setChecked(true);
        main.findViewById(R.id.cache_delete).performClick();
        confirm();
        assertEquals(1, ((RecyclerView) albums).getAdapter().getItemCount());
        assertTrue(main.findViewById(R.id.cache_right_txt).isShown());
        main.findViewById(R.id.cache_right_txt).performClick();
        // The text 取消 after a single tap shows that edit mode was entered again.
        assertEquals("取消", text(main, R.id.cache_right_txt));
    }

    @Test
    public void aLongAlbumListScrolledKeepsAnAlbumsTick() throws Exception {
        // Albums with ids 1 to 13 are stored before the twelve downloads, which gives the album
        // list enough rows to scroll.
        for (int id = 1; id < 14; id++) {
            AppTestSupport.storeAlbum(id);
        }
        download("vid-101", "vid-103", "vid-105", "vid-106", "vid-108", "vid-109", "vid-110", "vid-111", "vid-113", "vid-116", "vid-117", "vid-118");
        MainActivity main = openCacheTab();
        // The last album ticked stays ticked when the list is scrolled away and back.
        RecyclerView albums = (RecyclerView) main.findViewById(R.id.cache_recyclerview);
        main.findViewById(R.id.cache_right_txt).performClick();
        // Called only to lay the list out, so the scrolls below have attached children.
        row(albums, 0);
        // Scrolling 5000 pixels moves toward the end of the list, and the last attached child is
        // then the lowest album shown.
        albums.scrollBy(0, 5000);
        ((CompoundButton) albums.getChildAt(albums.getChildCount() - 1).findViewById(R.id.cache_left_menu)).setChecked(true);
        albums.scrollBy(0, -5000);
        // Scrolling away and back rebinds the rows, so the tick checked after it has to come from
        // the list's stored state, not from the recycled view.
        albums.scrollBy(0, 5000);
        assertTrue(((CompoundButton) albums.getChildAt(albums.getChildCount() - 1).findViewById(R.id.cache_left_menu)).isChecked());
        // Edit cancelled and entered again: no tick is left to delete.
        main.findViewById(R.id.cache_right_txt).performClick();
        main.findViewById(R.id.cache_right_txt).performClick();
        main.findViewById(R.id.cache_delete).performClick();
        // The toast, which asks the user to pick a collection to delete, shows that delete found
        // no ticked album.
        assertEquals("请选择要删除的合集", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Drives the playback screens (album list, video player, audio player, QR scan and scan player)
 * under Robolectric against the stub server, with one logged-in account. Tests store album 13,
 * open AlbumMediaActivity, tap a row with tapRow to get the intent it starts, and build that
 * screen. Progress is followed through MediaPlayManager's shared state with waitForState: the
 * tests await 3 once a screen opens or a track changes, and 4 after a tap on play. Playing to the
 * end is done by moving the paused main looper's clock on. GreenDaoManager's history and
 * AppContext's flags then show what each step left behind.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import static com.qh.tesla.pad.qh_tesla_pad.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qh.tesla.pad.qh_tesla_pad.AppTestSupport;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClientTest;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.d.MediaPlayManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import qhtesla.th.greeandao.HistoryRecord;

import server.StubServer;

/** The play jobs from their screens against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class PlayJobsTest {

    private StubServer server;
    /**
     * Only screens opened through StartJobsTest land here and are destroyed in tearDown.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        // The managers are reset before and after each test, around the server and the login.
        AppTestSupport.resetManagers();
        // The disc of the audio screen turns for ever: its frames must not move the clock on by themselves.
        ShadowChoreographer.setPaused(true);
        server = AppTestSupport.startServer();
        server.addAccount("13800000010", "secret10");
        // The account is logged in before any screen opens.
        ApiClientTest.logIn("13800000010", "secret10");
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        server.stop();
        // Resetting again after the server stops leaves nothing from this test's player or
        // downloads for the next one.
        AppTestSupport.resetManagers();
    }

    /** Taps row i of the album screen, as a person would, and returns the screen it opens. */
    private Intent tapAlbumRow(int albumId, int row) {
        return tapRow(Robolectric.buildActivity(AlbumMediaActivity.class,
                new Intent().putExtra("albumId", albumId)).setup().get(), row);
    }

    private static Intent tapRow(AlbumMediaActivity album, int row) {
        // Measuring and laying the list out over 800 by 2000 makes the RecyclerView create its
        // rows; without it, getChildAt returns null.
        RecyclerView list = (RecyclerView) album.findViewById(R.id.album_recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 800, 2000);
        // getChildAt counts laid-out rows, so the row index must fit inside the 2000-pixel height.
        list.getChildAt(row).performClick();
        // The intent the tap started is consumed here; it is null if the tap started nothing.
        return shadowOf(album).getNextStartedActivity();
    }

    private static void waitForState(final int state) throws Exception {
        waitFor("player state " + state, new Callable<Boolean>() {
            public Boolean call() {
                // The state is read from the shared player, whichever screen started it.
                return MediaPlayManager.getInstance(null).getState() == state;
            }
        });
    }

    @Test
    public void aVideoTappedInItsAlbumPlaysPausesSeeksAndGoesOnToTheNext() throws Exception {
        AppTestSupport.storeAlbum(13);
        // Row 0 of album 13 is a video, so it starts MediaPlayActivity.
        Intent started = tapAlbumRow(13, 0);
        assertEquals(MediaPlayActivity.class.getName(), started.getComponent().getClassName());
        // The token expires before the player asks: its play info and its album both wait for the renewal.
        server.expireAccessTokens();
        MediaPlayActivity play = Robolectric.buildActivity(MediaPlayActivity.class, started).setup().get();
        // The player's state reaches 3 only after the renewed token has let play info and album
        // load.
        waitForState(3);
        MediaPlayManager manager = MediaPlayManager.getInstance(play);
        // The video is 40000 ms, that is 40 seconds.
        assertEquals(40000, manager.getPlayer().getDuration());
        // History is newest first, so index 0 is the video just started.
        assertEquals("vid-118", GreenDaoManager.getInstance().getMediaPubHistory().get(0).getDataPath());

        play.findViewById(R.id.play).performClick();
        waitForState(4);
        SeekBar bar = (SeekBar) play.findViewById(R.id.progress);
        // The listener is called directly with fromUser true, as a drag to 20000 ms would.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 20000, true);
        waitFor("the seek", new Callable<Boolean>() {
            public Boolean call() {
                return MediaPlayManager.getInstance(null).getCurrentPosition() == 20000;
            }
        });
        // A second tap on play returns the state from 4 to 3.
        play.findViewById(R.id.play).performClick();
        waitForState(3);

        // Next plays the album's following video, which adds a second history entry.
        play.findViewById(R.id.next).performClick();
        waitFor("the next video", new Callable<Boolean>() {
            public Boolean call() {
                return GreenDaoManager.getInstance().getMediaPubHistory().size() == 2;
            }
        });
        HistoryRecord latest = GreenDaoManager.getInstance().getMediaPubHistory().get(0);
        // The data path, page tag and sub tag are joined with spaces so they can be checked in one
        // assert.
        assertEquals("vid-119 绘本 201707", latest.getDataPath() + " " + latest.getPageTag() + " " + latest.getSubTag());
        assertEquals("小红帽", ((TextView) play.findViewById(R.id.tv_title)).getText().toString());
        // The album's last video stays when it ends.
        playToTheEnd();
        assertEquals(play.getString(R.string.media_play_last), ShadowToast.getTextOfLatestToast());
    }

    private static Callable<Boolean> title(final Activity screen, final int id, final String text) {
        // Returns a check for waitFor that compares a TextView's text, found by id on the given
        // screen.
        return new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(((TextView) screen.findViewById(id)).getText().toString());
            }
        };
    }

    @Test
    public void anAudioTappedInItsAlbumPlaysWithItsAlbumsPlayListForwardsAndBack() throws Exception {
        AppTestSupport.storeAlbum(13);
        // Row 2 of album 13 is an audio, so it starts AudioActivity.
        Intent started = tapAlbumRow(13, 2);
        assertEquals(AudioActivity.class.getName(), started.getComponent().getClassName());
        final AudioActivity audio = Robolectric.buildActivity(AudioActivity.class, started).setup().get();
        waitForState(3);
        awaitPlayList(audio);
        // The audio is 30000 ms, that is 30 seconds.
        assertEquals(30000, MediaPlayManager.getInstance(null).getPlayer().getDuration());

        audio.findViewById(R.id.ivPlayOrPause).performClick();
        waitForState(4);
        // Next from a paused track moves to the next track, and the state goes back to 3.
        audio.findViewById(R.id.ivNext).performClick();
        waitFor("the next track", title(audio, R.id.audio_title, "小红帽（听）"));
        waitForState(3);
        // The list holds two tracks, so a second next wraps back to the first.
        audio.findViewById(R.id.ivNext).performClick();
        waitFor("the first track again", title(audio, R.id.audio_title, "三只小猪（听）"));
        // Last goes back one track, from the first to the second.
        audio.findViewById(R.id.ivLast).performClick();
        waitFor("the previous track", title(audio, R.id.audio_title, "小红帽（听）"));
        waitForState(3);
        // The newest history entry is the track played last.
        assertEquals("vid-121", GreenDaoManager.getInstance().getMediaPubHistory().get(0).getDataPath());
    }

    /** Waits for the audio screen's play list: the album's two audios. */
    private static void awaitPlayList(AudioActivity audio) throws Exception {
        final RecyclerView list = (RecyclerView) audio.findViewById(R.id.audio_recyclerView);
        waitFor("the play list", new Callable<Boolean>() {
            public Boolean call() {
                // The adapter is null until the list arrives, so it is checked before its count.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
            }
        });
    }

    private AudioActivity playAudioRow(int row) throws Exception {
        AppTestSupport.storeAlbum(13);
        // The album screen is built only to get the intent of a tapped row.
        AudioActivity audio = Robolectric.buildActivity(AudioActivity.class, tapAlbumRow(13, row)).setup().get();
        waitForState(3);
        awaitPlayList(audio);
        return audio;
    }

    /** Plays the current track to its end by the player's clock. */
    private static void playToTheEnd() {
        // 100 seconds of looper clock is longer than any track here (30, 40 or 95 seconds), so the
        // current track always ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
    }

    @Test
    public void singleLoopReplaysTheTrackAndListLoopGoesOnToTheNext() throws Exception {
        AudioActivity audio = playAudioRow(2);
        // One tap on the loop button turns single loop on.
        audio.findViewById(R.id.ivLoop).performClick();
        assertTrue(AppContext.getInstance().isSingleLoop());
        playToTheEnd();
        waitForState(3);
        // With single loop, the track that ended plays again under the same title.
        assertEquals("三只小猪（听）", ((TextView) audio.findViewById(R.id.audio_title)).getText().toString());

        // A second tap leaves single loop, so the track's end now moves on to the next.
        audio.findViewById(R.id.ivLoop).performClick();
        playToTheEnd();
        waitFor("the next track", title(audio, R.id.audio_title, "小红帽（听）"));
    }

    @Test
    public void audioPlaysOnInTheBackgroundAndTheDiskIconReturnsToIt() throws Exception {
        AppTestSupport.storeAlbum(13);
        AlbumMediaActivity album = Robolectric.buildActivity(AlbumMediaActivity.class,
                new Intent().putExtra("albumId", 13)).setup().get();
        // The audio screen is built from a row of this album screen, so the album screen is still
        // there to show the disk icon.
        ActivityController<AudioActivity> first = Robolectric.buildActivity(AudioActivity.class, tapRow(album, 2)).setup();
        waitForState(3);
        // The audio screen is destroyed while it is playing; playback goes on without it.
        first.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // The album screen shows its disk icon while audio plays in the background.
        assertEquals(View.VISIBLE, album.findViewById(R.id.album_media_disk).getVisibility());
        album.findViewById(R.id.album_media_disk).performClick();
        final AudioActivity again = Robolectric.buildActivity(AudioActivity.class,
                shadowOf(album).getNextStartedActivity()).setup().get();
        // The reopened screen shows the track that kept playing, not a new one.
        assertEquals("三只小猪（听）", ((TextView) again.findViewById(R.id.audio_title)).getText().toString());
        awaitPlayList(again);
        // The next track's title appears on the reopened screen, so it follows the background
        // player.
        playToTheEnd();
        waitFor("the next track on the screen", title(again, R.id.audio_title, "小红帽（听）"));
    }

    private ScanActivity scanScreen() {
        // Camera permission is granted so that the scan screen's setup does not stop to ask for
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(ScanActivity.class).setup().get();
    }

    @Test
    public void aScannedQrCodePlaysItsAlbumsFirstVideo() throws Exception {
        final ScanActivity scan = scanScreen();
        // What the camera would deliver: the code's text, on the files host the screen accepts.
        scan.onScanQRCodeSuccess("http://files.example/qr?id=1001");
        waitFor("the scan player", new Callable<Boolean>() {
            public Boolean call() {
                // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity
                // below can still take it.
                return shadowOf(scan).peekNextStartedActivity() != null;
            }
        });
        Intent started = shadowOf(scan).getNextStartedActivity();
        assertEquals(MediaPlayScanActivity.class.getName(), started.getComponent().getClassName());
        MediaPlayScanActivity player = Robolectric.buildActivity(MediaPlayScanActivity.class, started).setup().get();
        waitForState(3);
        // 95000 ms is 1 minute 35 seconds, which the total label shows as 01:35.
        assertEquals(95000, MediaPlayManager.getInstance(null).getPlayer().getDuration());
        // While it plays, its time labels move on with it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        String shown = ((TextView) player.findViewById(R.id.currentPosition)).getText() + " / "
                + ((TextView) player.findViewById(R.id.totalDuration)).getText();
        // After 5 seconds of clock the position label shows 00:04 or 00:05, depending on when its
        // count began, so both are accepted.
        assertTrue("shown: " + shown, shown.matches("00:0[45] / 01:35"));
        playToTheEnd();
        // At the end the replay button is shown, and tapping it plays again to state 3.
        assertEquals(View.VISIBLE, player.findViewById(R.id.app_replay).getVisibility());
        player.findViewById(R.id.app_replay).performClick();
        waitForState(3);
    }

    @Test
    public void anUnknownOrForeignQrCodeIsShownAsInvalid() throws Exception {
        ScanActivity scan = scanScreen();
        // Id 9999 is on the accepted files host but is unknown to the server, so the answer is the
        // invalid-code dialog.
        scan.onScanQRCodeSuccess("http://files.example/qr?id=9999");
        waitFor("the invalid code message", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog invalid = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("二维码无效", shadowOf(invalid).getMessage().toString());
        // The dialog is closed with its negative button before the next scan.
        invalid.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // A known id on another host is refused too: the dismissed dialog is not the latest, and
        // no screen starts.
        scan.onScanQRCodeSuccess("http://other.example/qr?id=1001");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != invalid);
        assertNull(shadowOf(scan).getNextStartedActivity());
    }

    @Test
    public void aQrDeepLinkOpensTheScanPlayerFromTheStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The deep link goes through the normal start, so permissions and the first run are set up
        // as for a launch.
        shadowOf(app).grantPermissions(AppTestSupport.PERMISSIONS);
        AppTestSupport.pastFirstRun(app);
        // The deep link carries the QR number in its qrNumber query parameter.
        Activity splash = StartJobsTest.open(screens, SplashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("qhapp://open?qrNumber=1001")));
        Activity main = StartJobsTest.next(screens, splash);
        // The splash opens the main screen, which then opens the scan player.
        assertTrue(StartJobsTest.next(screens, main) instanceof MediaPlayScanActivity);
        waitForState(3);
    }

    @Test
    public void theAudioScreenCollectsAndCachesItsTrackWhichThenPlaysFromItsFileOffline() throws Exception {
        AppTestSupport.storeAlbum(13);
        // The controller is kept so that the screen can be destroyed before the offline part.
        ActivityController<AudioActivity> screen = Robolectric.buildActivity(AudioActivity.class, tapAlbumRow(13, 2)).setup();
        final AudioActivity audio = screen.get();
        waitForState(3);

        audio.findViewById(R.id.ivCollection).performClick();
        // The screen marks the track collected once the server has taken it.
        waitFor("the track collected", new Callable<Boolean>() {
            public Boolean call() {
                // Track 120 is the audio on row 2.
                return AppContext.getInstance().getCollectedMedPubIds().contains(120);
            }
        });
        // A second tap takes the track out of the collected ids again.
        audio.findViewById(R.id.ivCollection).performClick();
        waitFor("the track uncollected", new Callable<Boolean>() {
            public Boolean call() {
                return !AppContext.getInstance().getCollectedMedPubIds().contains(120);
            }
        });

        // A device with 1 GB free (4 KB blocks).
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        // The storage registered above gives the download enough free space.
        audio.findViewById(R.id.ivDownload).performClick();
        // Not on Wi-Fi: the screen asks before it downloads over mobile data.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download dialog's tv_cache_cur view is tapped, which starts the download awaited
        // below for track 120.
        DownloadJobsTest.shown(audio, "AudioActivityDownloadDialog", R.id.tv_cache_cur).performClick();
        // Gone on to the next track while it downloads: that track, not downloaded, can still be downloaded.
        audio.findViewById(R.id.ivNext).performClick();
        waitFor("the track downloaded", new Callable<Boolean>() {
            public Boolean call() {
                // The wait ends when the database marks track 120 as downloaded.
                return GreenDaoManager.getInstance().isDownloaded(120);
            }
        });
        assertTrue("the download button of 小红帽（听）, not downloaded, is off", audio.findViewById(R.id.ivDownload).isEnabled());
        waitForState(3);
        // Back on the downloaded track, its button is off.
        audio.findViewById(R.id.ivLast).performClick();
        // Back on track 120, the download button is disabled because that track is already
        // downloaded.
        assertFalse(audio.findViewById(R.id.ivDownload).isEnabled());
        waitForState(3);
        audio.findViewById(R.id.ivPlayOrPause).performClick();
        // The track is paused before its screen is destroyed.
        waitForState(4);
        screen.pause().stop().destroy();

        server.stop();
        // With the server stopped and no active network, the screen below can play only what is on
        // the device.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        final AudioActivity offline = Robolectric.buildActivity(AudioActivity.class, tapAlbumRow(13, 0)).setup().get();
        waitForState(3);
        assertEquals("三只小猪（听）", ((TextView) offline.findViewById(R.id.audio_title)).getText().toString());
        // The offline audio screen plays the downloaded track, and its play list holds only that
        // one track.
        assertEquals(1, ((RecyclerView) offline.findViewById(R.id.audio_recyclerView)).getAdapter().getItemCount());
    }
}

/*
 * Exercises favourites, watch history and search through real screens under Robolectric against
 * StubServer. start() logs in an account with three purchases, goes from SplashActivity to
 * MainActivity's home tabs through StartJobsTest's helpers, and waits until the named albums'
 * medias are in the GreenDao cache. logInWithAlbums is the lighter path: it stores albums without
 * going through the start. screens collects the controllers that StartJobsTest.open creates, and
 * tearDown finishes them; opened() builds whichever activity the app started last. Row taps need
 * layOut first, and asynchronous results are awaited with waitFor or by idling the main looper.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import static com.qh.tesla.pad.qh_tesla_pad.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.qh.tesla.pad.qh_tesla_pad.AppTestSupport;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClientTest;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.History;
import com.qh.tesla.pad.qh_tesla_pad.bean.HomeTabVIPBean;
import com.qh.tesla.pad.qh_tesla_pad.bean.MediaPub;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.cache.HistoryManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import server.StubServer;

/** Favourites, watch history and search: the jobs from a saved login's start, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class CollectJobsTest {
    private StubServer server;
    private Application app;
    /**
     * Every screen opened through StartJobsTest.open ends up here; a test that finishes one itself
     * removes it first, so tearDown does not finish it twice.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetManagers();
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(AppTestSupport.PERMISSIONS);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        server.stop();
    }

    /** A saved login with 快乐版 201709 and 201710 and 月龄版9月龄 201709 starts to the home tab; waits until it has cached the albums named. */
    private MainActivity start(final int... albums) throws Exception {
        server.addAccount("13800000012", "secret12");
        server.recordPurchase("13800000012", "快乐版", "201709");
        server.recordPurchase("13800000012", "快乐版", "201710");
        server.recordPurchase("13800000012", "月龄版9月龄", "201709");
        ApiClientTest.logIn("13800000012", "secret12");
        // Marks the first run as done, so the splash goes on as it would for a returning user.
        AppTestSupport.pastFirstRun(app);
        // open builds SplashActivity, and next follows to the activity it starts, which is then
        // used as MainActivity.
        Activity main = StartJobsTest.next(screens, StartJobsTest.open(screens, SplashActivity.class, null));
        StartJobsTest.homeTabs(main);
        waitFor("the albums cached", new Callable<Boolean>() {
            public Boolean call() {
                // Every named album needs at least one cached media; with no ids given, the wait
                // passes at once.
                for (int id : albums) {
                    if (GreenDaoManager.getInstance().getMediasByAlbum(id).isEmpty()) {
                        return false;
                    }
                }
                return true;
            }
        });
        return (MainActivity) main;
    }

    /** Opens the screen the last one started. */
    private Activity opened() {
        // Takes the application's next started Intent and builds that activity with it, so its
        // extras reach the new screen; an unknown class name fails the test.
        Intent intent = shadowOf(app).getNextStartedActivity();
        try {
            return StartJobsTest.open(screens, Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void layOut(View view) {
        // Measures and lays out at exactly 1280×2000, so a RecyclerView creates the child views
        // that getChildAt reads; without this the row lookups find no children.
        view.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1280, 2000);
    }

    /** Waits for the view to be on the screen. */
    @SuppressWarnings("unchecked")
    static <T extends View> T shown(final Activity screen, final int id) throws Exception {
        waitFor("view " + id, new Callable<Boolean>() {
            public Boolean call() {
                // Requires both presence and isShown, since a view can be in the tree but hidden
                // itself or under a hidden parent.
                return screen.findViewById(id) != null && screen.findViewById(id).isShown();
            }
        });
        return (T) screen.findViewById(id);
    }

    /** The user's favourites on the server. */
    public static String collection() throws Exception {
        // Asks the server for the favourites and returns the raw body, which tests match as text.
        ApiClientTest.Answer answer = new ApiClientTest.Answer();
        ApiClient.getCollectionMedias(answer);
        return answer.await().body;
    }

    /** Taps row i of album albumId's screen, as a person would, and opens the player it starts. */
    private Activity playAlbumRow(int albumId, int row) {
        // The album id goes in as the "albumId" extra; the rows come from what start cached.
        AlbumMediaActivity album = StartJobsTest.open(screens, AlbumMediaActivity.class, new Intent().putExtra("albumId", albumId));
        RecyclerView rows = (RecyclerView) album.findViewById(R.id.album_recyclerView);
        layOut(rows);
        rows.getChildAt(row).performClick();
        return opened();
    }

    private static void waitForHistory(final int size) throws Exception {
        waitFor(size + " watched", new Callable<Boolean>() {
            public Boolean call() {
                // Waits for an exact size, so an extra entry makes the wait time out just as a
                // missing one does.
                return GreenDaoManager.getInstance().getMediaPubHistory().size() == size;
            }
        });
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Logs in and stores albums as the app's album loads do: the album, then its medias. */
    public static void logInWithAlbums(StubServer server, int... albums) throws Exception {
        // The same account as start(), but with no purchases and no splash start; each album is
        // stored through AppTestSupport.storeAlbum.
        server.addAccount("13800000012", "secret12");
        ApiClientTest.logIn("13800000012", "secret12");
        for (int id : albums) {
            AppTestSupport.storeAlbum(id);
        }
    }

    /** Searches and returns the suggestion count and the result tabs' titles. */
    private static String searchFor(final SearchActivity screen, String keyword) throws Exception {
        EditText box = (EditText) screen.findViewById(R.id.et_search);
        box.setText("");
        box.setText(keyword);
        // Runs 100 ms of main-looper time, so the suggestions for the typed keyword are in place
        // before they are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int suggested = ((RecyclerView) screen.findViewById(R.id.filter_recyclerview)).getAdapter().getItemCount();
        // Each search puts a new pager in place, so a pager that is not this one means this
        // search's results have arrived.
        final View before = screen.findViewById(R.id.search_pager);
        screen.findViewById(R.id.search_btn).performClick();
        final ViewPager[] pager = new ViewPager[1];
        waitFor("the results", new Callable<Boolean>() {
            public Boolean call() {
                pager[0] = (ViewPager) screen.findViewById(R.id.search_pager);
                return pager[0] != null && pager[0] != before;
            }
        });
        // Gives for example "1 合集(1) 音乐/视频(1)": the suggestion count, then the titles of the two
        // result tabs.
        return suggested + " " + pager[0].getAdapter().getPageTitle(0) + " " + pager[0].getAdapter().getPageTitle(1);
    }

    @Test
    public void aTrackFavouredInThePlayerShowsInMyCollectionAndIsRemovedThere() throws Exception {
        MainActivity main = start(1);
        // Row 1 of album 1 is the track with medPubId 102, named 颜色歌, as the checks below show.
        Activity audio = playAlbumRow(1, 1);
        audio.findViewById(R.id.ivCollection).performClick();
        waitFor("the favourite", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Matches the reply as JSON text, so the key, quotes and colon must appear exactly
                // like this.
                return collection().contains("\"medPubId\":102");
            }
        });

        // Tab 2 holds the collection grid; shown waits until it is on screen.
        main.tabHost.getTabWidget().getChildAt(2).performClick();
        final RecyclerView grid = shown(main, R.id.collection_recyclerview);
        waitFor("my collection", new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getItemCount() == 1;
            }
        });
        layOut(grid);
        assertEquals("颜色歌", ((TextView) grid.getChildAt(0).findViewById(R.id.item_collection_tv)).getText().toString());
        // The right-hand text starts edit mode, the tap selects the only item, and delete removes
        // it on the server.
        main.findViewById(R.id.collection_right_txt).performClick();
        grid.getChildAt(0).performClick();
        main.findViewById(R.id.collection_delete).performClick();
        waitFor("the favourite removed", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return collection().equals("[]");
            }
        });
        // With nothing left, the count label shows its empty text.
        assertEquals("还未有收藏", ((TextView) main.findViewById(R.id.tv_collection_number)).getText().toString());
    }

    @Test
    public void theWatchHistoryListsWhatWasPlayedNewestFirstPlaysItAgainAndIsDeleted() throws Exception {
        MainActivity main = start(1);
        // Each play must add one history entry before the next play starts, so the order is fixed:
        // row 0 is 红黄蓝 and row 1 is 颜色歌, which is listed first as the newest.
        playAlbumRow(1, 0);
        waitForHistory(1);
        Activity audio = playAlbumRow(1, 1);
        waitForHistory(2);
        // 颜色歌 downloaded from its player
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        // The download is confirmed in the alert and then chosen in the player's download dialog;
        // waitDownloaded blocks until vid-102 is complete.
        audio.findViewById(R.id.ivDownload).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DownloadJobsTest.shown((FragmentActivity) audio, "AudioActivityDownloadDialog", R.id.tv_cache_cur).performClick();
        DownloadJobsTest.waitDownloaded("vid-102");

        // The main screen's right-hand text opens HistoryActivity.
        main.findViewById(R.id.right_txt).performClick();
        HistoryActivity history = (HistoryActivity) opened();
        RecyclerView list = (RecyclerView) history.findViewById(R.id.history_recyclerview);
        layOut(list);
        assertEquals("历史记录(2)", text(history, R.id.tv_history_number));
        assertEquals("颜色歌", ((TextView) list.getChildAt(0).findViewById(R.id.item_history_tv)).getText().toString());
        assertEquals("红黄蓝", ((TextView) list.getChildAt(1).findViewById(R.id.item_history_tv)).getText().toString());

        // Online, the 红黄蓝 row opens MediaPlayActivity.
        list.getChildAt(1).performClick();
        assertEquals(MediaPlayActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // offline, the downloaded 颜色歌 opens its player, 红黄蓝 is refused
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info, so it can be restored after the offline checks.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        list.getChildAt(0).performClick();
        assertEquals(AudioActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        list.getChildAt(1).performClick();
        assertEquals(app.getString(R.string.no_net_tag), ShadowToast.getTextOfLatestToast());
        shadowOf(network).setActiveNetworkInfo(online);

        // history_right_txt switches edit mode on; the list is laid out again before its rows are
        // tapped.
        history.findViewById(R.id.history_right_txt).performClick();
        layOut(list);
        list.getChildAt(1).performClick();
        // 红黄蓝 ticked, then select-all, then 红黄蓝 unticked: only 颜色歌 goes
        CheckBox all = (CheckBox) history.findViewById(R.id.history_all);
        all.setChecked(true);
        layOut(list);
        list.getChildAt(1).performClick();
        history.findViewById(R.id.history_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only one is selected: select-all ticked both rows, then the second tap on 红黄蓝 unticked
        // it, which leaves only 颜色歌.
        assertEquals("已选中1个文件，确定删除?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the deletion posted, so the header and list are up to date before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("历史记录(1)", text(history, R.id.tv_history_number));
        layOut(list);
        assertEquals("红黄蓝", ((TextView) list.getChildAt(0).findViewById(R.id.item_history_tv)).getText().toString());

        // leaving edit mode unticks select-all
        history.findViewById(R.id.history_right_txt).performClick();
        all.setChecked(true);
        history.findViewById(R.id.history_right_txt).performClick();
        assertFalse("select-all still ticked out of edit mode", all.isChecked());

        // With one entry left, select-all selects only 红黄蓝.
        history.findViewById(R.id.history_right_txt).performClick();
        all.setChecked(true);
        history.findViewById(R.id.history_delete).performClick();
        confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("已选中1个文件，确定删除?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the last entry is deleted, the header shows its empty text and the GreenDao
        // history is empty.
        assertEquals("还未有历史记录", text(history, R.id.tv_history_number));
        assertEquals(0, GreenDaoManager.getInstance().getMediaPubHistory().size());
    }

    @Test
    public void theSearchPageShowsItsAdsSuggestsMatchesAndPlaysAFoundMedia() throws Exception {
        MainActivity main = start(6);
        waitFor("the edition the home page chose", new Callable<Boolean>() {
            public Boolean call() {
                // The encrypt key is set once the home page has chosen its edition, which the
                // search page needs.
                return AppContext.getInstance().getEncryptKey() != null;
            }
        });
        main.findViewById(R.id.search_view).performClick();
        final SearchActivity search = (SearchActivity) opened();
        search.findViewById(R.id.iv_guide).performClick();
        shown(search, R.id.search_ad3);
        shown(search, R.id.search_round_ad2);
        ((EditText) search.findViewById(R.id.et_search)).setText("爬");
        // The single typed character must bring up exactly one suggestion.
        final RecyclerView suggestions = shown(search, R.id.filter_recyclerview);
        waitFor("the suggestions", new Callable<Boolean>() {
            public Boolean call() {
                return suggestions.getAdapter().getItemCount() == 1;
            }
        });
        search.findViewById(R.id.search_btn).performClick();
        final ViewPager pager = shown(search, R.id.search_pager);
        // One album and one media match; each tab title carries its count.
        assertEquals("合集(1)", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("音乐/视频(1)", pager.getAdapter().getPageTitle(1).toString());
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // After idling made page 1 current, instantiateItem hands back the fragment the adapter
        // already holds for it.
        RecyclerView medias = (RecyclerView) ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView().findViewById(R.id.recyclerview);
        layOut(medias);
        medias.getChildAt(0).performClick();
        assertEquals(MediaPlayActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The search also stored 爬 as the newest history entry.
        assertEquals("爬", HistoryManager.getInstance(app).getAll().get(0).getContent());
    }

    @Test
    public void searchingALabelTabsNameListsItsAlbumWithItsMediasAndPlaysOne() throws Exception {
        // the home page keeps the medias of its label tabs under their albums (idPrefix + tab id), beside the months' albums
        start(1, Integer.parseInt(AppContext.idPrefix + "1"));
        SearchActivity search = StartJobsTest.open(screens, SearchActivity.class, null);
        searchFor(search, "歌");
        ViewPager pager = (ViewPager) search.findViewById(R.id.search_pager);
        RecyclerView albums = (RecyclerView) ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView().findViewById(R.id.recyclerview);
        layOut(albums);
        // Looks for the 儿歌 album among the album tab's rows; tapping it shows a popup of its
        // medias, and picking item 0 opens AudioActivity.
        for (int i = 0; i < albums.getChildCount(); i++) {
            if ("儿歌".equals(((TextView) albums.getChildAt(i).findViewById(R.id.item_search_album_name_tv)).getText().toString())) {
                albums.getChildAt(i).performClick();
                ListView medias = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.album_popup_list);
                medias.performItemClick(null, 0, 0);
                assertEquals(AudioActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
                return;
            }
        }
        // Reached only if no row was 儿歌.
        throw new AssertionError("no 儿歌 in 合集");
    }

    @Test
    public void theSearchHistoryKeepsTheLastFiveKeywordsOnceEachAndIsClearedAndAnEmptySearchIsRefused() throws Exception {
        logInWithAlbums(server);
        SearchActivity screen = StartJobsTest.open(screens, SearchActivity.class, null);
        // A search with an empty box is refused with a toast.
        screen.findViewById(R.id.search_btn).performClick();
        assertEquals("请输入内容进行搜索", ShadowToast.getTextOfLatestToast());
        // After 一 to 六 the newest five are 六 五 四 三 二; searching 三 again changes nothing, because a
        // keyword already stored keeps its place instead of moving to the front.
        for (String keyword : new String[]{"一", "二", "三", "四", "五", "六", "三"}) {
            searchFor(screen, keyword);
        }
        ListView history = (ListView) screen.findViewById(R.id.lv);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < history.getAdapter().getCount(); i++) {
            shown.add(((History) history.getAdapter().getItem(i)).getContent());
        }
        assertEquals(Arrays.asList("六", "五", "四", "三", "二"), shown);

        // Clearing asks for confirmation; after idling, both the list and HistoryManager's store
        // are empty.
        screen.findViewById(R.id.clear_history).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, history.getAdapter().getCount());
        assertEquals(0, HistoryManager.getInstance(app).getAll().size());

        // leaving the page before a search's result comes: the late result is dropped
        ((EditText) screen.findViewById(R.id.et_search)).setText("一");
        screen.findViewById(R.id.search_btn).performClick();
        screen.getSupportFragmentManager().executePendingTransactions();
        // The controller is removed before it is destroyed, so tearDown does not destroy it again;
        // the 500 ms that follow let the late result reach the finished screen.
        screens.remove(0).pause().stop().destroy();
        AppTestSupport.runFor(500);
    }

    @Test
    public void theNextStagesAlbumsAndMediasAreHiddenUnlessTheUserTypeIsE() throws Exception {
        logInWithAlbums(server, 1, 2);
        // Sets the current edition, month and user type directly on AppContext.
        AppContext.getInstance().pageTag = "快乐版";
        AppContext.getInstance().subTag = "201709";
        AppContext.getInstance().userType = "A";
        SearchActivity screen = StartJobsTest.open(screens, SearchActivity.class, null);
        // With type A, albums 1 and 2 yield no suggestion and no result; with type E, one of each
        // is found.
        assertEquals("0 合集(0) 音乐/视频(0)", searchFor(screen, "颜色"));
        AppContext.getInstance().userType = "E";
        assertEquals("1 合集(1) 音乐/视频(1)", searchFor(screen, "颜色"));
    }

    @Test
    public void aLabelTracksFavouriteGoesUnderItsCatalogueIdAndASecondTapTakesItBack() throws Exception {
        logInWithAlbums(server);
        // A track of the 儿歌 label tab, re-homed and cached as HomeTabFragment does: ids with the prefix.
        String json = "{\"id\":102,\"medPubId\":10102,\"albumId\":100001,\"type\":1,"
                + "\"dataPath\":\"vid-102\",\"name\":\"颜色歌\",\"yearMonth\":\"\",\"version\":\"儿歌\"}";
        // The tab's id equals the track's albumId, so the two saves cache the track as part of
        // this label album.
        HomeTabVIPBean tab = JSON.parseObject("{\"id\":100001,\"name\":\"儿歌\",\"yearsMonth\":\"\"}", HomeTabVIPBean.class);
        tab.setMediaXLabels(new ArrayList<MediaPub>(Arrays.asList(JSON.parseObject(json, MediaPub.class))));
        GreenDaoManager.getInstance().saveHomeTabVip(tab);
        GreenDaoManager.getInstance().saveMediaPubsForAlbum(tab.getMediaXLabels(), "", "儿歌");
        // A separate parse gives the player its own MediaPub, apart from the cached one.
        MediaPub label = JSON.parseObject(json, MediaPub.class);
        AudioActivity audio = StartJobsTest.open(screens, AudioActivity.class,
                new Intent(app, AudioActivity.class).putExtra("MediaPub", label));
        // Held by reference, so the waits below see the player's changes to it.
        final List<Integer> collected = AppContext.getInstance().getCollectedMedPubIds();
        audio.findViewById(R.id.ivCollection).performClick();
        waitFor("the favourite", new Callable<Boolean>() {
            public Boolean call() {
                return collected.contains(10102);
            }
        });
        // Locally both the prefixed 10102 and the catalogue id 102 are marked, while the server
        // stores the favourite under 102; the trailing comma keeps a longer id that begins with
        // 102 from matching.
        assertTrue(collected.contains(102));
        assertTrue(collection().contains("\"medPubId\":102,"));

        // A second tap removes the favourite both from the local list and from the server.
        audio.findViewById(R.id.ivCollection).performClick();
        waitFor("the favourite taken back", new Callable<Boolean>() {
            public Boolean call() {
                return !collected.contains(10102);
            }
        });
        assertEquals("[]", collection());
    }
}

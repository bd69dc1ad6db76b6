/*
 * Drives the home screen from a cold start through BrowseScreens, with purchases recorded on the
 * server replacement deciding which sub-tabs, rounds and trials the account gets. Each test checks
 * what the tabs list or open: the titles in order, each tab's sections and albums, and what the
 * started player was given. Others cover the ads kept in CacheStore and shown on the search page,
 * the guest-only login prompt, the offline tab set, and the notice or welcome dialog after a login
 * through LoginActivity. Waits poll for asynchronous answers; taps on rows, popups and dialogs are
 * followed by next or played to read the screen started.
 */
package com.qh.tesla.pad.qh_tesla_pad.fragment;

import java.util.List;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;
import com.qh.tesla.pad.qh_tesla_pad.ui.ADPlayActivity;
import com.qh.tesla.pad.qh_tesla_pad.d.CacheStore;
import com.qh.tesla.pad.qh_tesla_pad.bean.HomeAd;
import android.view.MotionEvent;
import android.os.SystemClock;
import android.app.Activity;
import static com.qh.tesla.pad.qh_tesla_pad.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClientTest;
import com.qh.tesla.pad.qh_tesla_pad.api.MessageApi;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.MessageBean;
import com.qh.tesla.pad.qh_tesla_pad.ui.AlbumMediaActivity;
import com.qh.tesla.pad.qh_tesla_pad.ui.AudioActivity;
import com.qh.tesla.pad.qh_tesla_pad.ui.LoginActivity;
import com.qh.tesla.pad.qh_tesla_pad.ui.MainActivity;
import com.qh.tesla.pad.qh_tesla_pad.ui.StartJobsTest;
import com.qh.tesla.pad.qh_tesla_pad.ui.MediaPlayActivity;
import com.qh.tesla.pad.qh_tesla_pad.ui.MessageActivity;
import com.qh.tesla.pad.qh_tesla_pad.util.SharedPrefsUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;


/** Browsing the home tab's sub-tabs and its notices, from the start, against the server replacement. */
public class HomeJobsTest extends BrowseScreens {

    @Test
    public void aMemberBrowsesTheHomeTabsAndPlaysFromAnAlbum() throws Exception {
        // An edition month and a round category together give the full seven-tab order asserted
        // below.
        server.recordPurchase(MOBILE, "快乐版", "201709");
        server.recordPurchase(MOBILE, "周边版", "201710");
        MainActivity main = startLoggedIn();
        assertEquals(Arrays.asList("精选", "每月视频", "周边商品", "儿歌", "动画", "可爱巧虎岛", "体验专区"), StartJobsTest.homeTabs(main));

        // 每月视频: the bought month from the server, an album's popup plays a media
        View monthly = tab(main, "每月视频").getView();
        RecyclerView sections = rows(monthly, R.id.rv_main_content, 1);
        // The section title joins the edition and the bought month with two spaces.
        assertEquals("快乐版  2017年09月", text(sections.getChildAt(0), R.id.tv_home_round_title));
        RecyclerView albums = rows(sections.getChildAt(0), R.id.recycler_view_home_round, 1);
        albums.getChildAt(0).performClick();
        // The album tap opens a popup window; its list is reached through Robolectric's latest
        // popup, and its first item is tapped.
        ListView popup = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.album_popup_list);
        popup.performItemClick(popup.getChildAt(0), 0, 0);
        assertEquals("红黄蓝", played(MediaPlayActivity.class).getName());

        // 周边商品: the bought round category
        View round = rows(tab(main, "周边商品").getView(), R.id.rv_main_content, 1).getChildAt(0);
        assertEquals("周边版", text(round, R.id.tv_home_round_title));
        assertEquals("手工时间", text(rows(round, R.id.recycler_view_home_round, 1).getChildAt(0), R.id.tv_home_title));

        // 精选: the round ordered after the newest bought month's first day, in in fallback mode a popup of its saved medias
        View newest = rows(tab(main, "精选").getView(), R.id.recycler_view_top, 1).getChildAt(0);
        // With both purchases, 精选's first row is the round album 手工时间, and its popup's first item
        // plays 折纸.
        assertEquals("手工时间", text(newest, R.id.tv_home_title));
        newest.performClick();
        popup = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.album_popup_list);
        popup.performItemClick(popup.getChildAt(0), 0, 0);
        assertEquals("折纸", played(MediaPlayActivity.class).getName());

        // a label tab and 体验专区 show their medias; a tap plays
        rows(tab(main, "儿歌").getView(), R.id.recyclerview, 2).getChildAt(0).performClick();
        assertEquals("摇篮曲", played(AudioActivity.class).getName());
        View touristTab = tab(main, "体验专区").getView();
        final RecyclerView tourist = rows(touristTab, R.id.home_new_recyclerview, 2);
        // The adapter from before the pull is kept so the wait below can tell the pull put a new
        // one in place.
        final RecyclerView.Adapter shown = tourist.getAdapter();
        pull(touristTab);
        waitFor("the pulled list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both a new adapter and exactly two laid-out rows are required before the first
                // row is tapped.
                return tourist.getAdapter() != shown && tourist.getChildCount() == 2;
            }
        });
        tourist.getChildAt(0).performClick();
        assertEquals("小猫钓鱼", played(MediaPlayActivity.class).getName());
    }

    @Test
    public void aLabelTabsSongPlaysInTheLabelsAlbumAndNextPlaysTheLabelsNextSong() throws Exception {
        server.recordPurchase(MOBILE, "快乐版", "201709");
        MainActivity main = startLoggedIn();
        // the tab lists 摇篮曲 (a tourist album's) and 颜色歌 (the bought month's)
        rows(tab(main, "儿歌").getView(), R.id.recyclerview, 2).getChildAt(0).performClick();
        // Taken through next so the waits below can watch its title views as the label's album
        // loads.
        final AudioActivity audio = (AudioActivity) next();
        waitFor("the label's album", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "儿歌".equals(text(audio.getWindow().getDecorView(), R.id.audio_album_title));
            }
        });
        assertEquals("摇篮曲", text(audio.getWindow().getDecorView(), R.id.audio_title));
        // After 摇篮曲, next must play 颜色歌, which the comment above places in the bought month.
        audio.findViewById(R.id.ivNext).performClick();
        waitFor("the label's next song", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "颜色歌".equals(text(audio.getWindow().getDecorView(), R.id.audio_title));
            }
        });
    }

    @Test
    public void withNoRoundToShowTheSelectedPageFallsBackToTheNewestKeptEditionAndPlaysItsKeptMedias() throws Exception {
        server.recordPurchase(MOBILE, "快乐版", "201709");
        MainActivity main = startLoggedIn();
        rows(tab(main, "精选").getView(), R.id.recycler_view_top, 1).getChildAt(0).performClick();
        ListView popup = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.album_popup_list);
        // The child view and position 1 are passed together, so the popup's listener sees the
        // second kept media, expected to play as audio.
        popup.performItemClick(popup.getChildAt(1), 1, 1);
        assertEquals("颜色歌", played(AudioActivity.class).getName());
    }

    @Test
    public void aMemberOnTheExpiryTrialOpensTheTrialAlbumAndPlaysIt() throws Exception {
        // addAccount returns the new user's id, used below to derive the expected user type.
        String userId = server.addAccount("13800000022", "secret22");
        server.recordPurchase("13800000022", "快乐版", "201709", "G1");
        ApiClientTest.logIn("13800000022", "secret22");
        MainActivity main = start();
        // expireRule for the next month opened on a day that has passed: the trial's type
        AppContext context = AppContext.getInstance();
        // The expected type follows the id's last digit: even gives A, odd gives B; an id ending
        // in 7, for example, expects B.
        assertEquals(Integer.parseInt(userId.substring(userId.length() - 1)) % 2 == 0 ? "A" : "B", context.userType);
        assertEquals("快乐版", context.pageTag);
        assertEquals("201710", context.subTag);

        View selected = tab(main, "精选").getView();
        // The selected page takes the trial's title, and its first row opens AlbumMediaActivity
        // instead of a popup.
        assertEquals("到期试看", text(selected, R.id.tv_new_title));
        rows(selected, R.id.recycler_view_top, 1).getChildAt(0).performClick();
        AlbumMediaActivity album = (AlbumMediaActivity) next();
        assertEquals("好习惯", text(album.getWindow().getDecorView(), R.id.album_media_title));
        rows(album.getWindow().getDecorView(), R.id.album_recyclerView, 2).getChildAt(0).performClick();
        assertEquals("自己刷牙", played(MediaPlayActivity.class).getName());

        View sections = rows(tab(main, "每月视频").getView(), R.id.rv_main_content, 2);
        // 每月视频 shows at least two sections, with the trial's first.
        assertEquals("到期试看", text(((RecyclerView) sections).getChildAt(0), R.id.tv_home_round_title));
    }

    @Test
    public void anExpiryTrialNotYetOpenMakesTheUserTypeEWithoutTrialTabs() throws Exception {
        // Recorded with the same fourth argument as the trial purchase above, but for a month not
        // yet reached.
        server.recordPurchase(MOBILE, "学习版", "209901", "G1");
        MainActivity main = startLoggedIn();
        assertEquals("E", AppContext.getInstance().userType);
        assertEquals("", AppContext.getInstance().pageTag);
        // Besides the E type, pageTag stays empty and the selected page keeps the 最新 title.
        assertEquals("最新", text(tab(main, "精选").getView(), R.id.tv_new_title));
        RecyclerView editions = rows(tab(main, "每月视频").getView(), R.id.rv_main_top, 1);
        // The edition bar holds one entry, labelled with the edition and its age range.
        assertEquals(1, editions.getAdapter().getItemCount());
        assertEquals("学习版(5-6岁)", text(editions.getChildAt(0), R.id.tv_main_top));
    }

    @Test
    public void theHomeAndSearchAdsLoadAndAVideoAdCountsDownAndOpensItsLink() throws Exception {
        server.recordPurchase(MOBILE, "快乐版", "201709");
        server.recordPurchase(MOBILE, "周边版", "201710");
        MainActivity main = startLoggedIn();
        // the home ads of the bought edition and of the round category, kept in the ad cache
        waitFor("the home ads", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls CacheStore's "ad" key until the home ads have been written.
                return CacheStore.hasCache(app, "ad");
            }
        });
        List<HomeAd> home = JsonUtil.parseArray((String) CacheStore.read(app, "ad"), HomeAd.class);
        // The edition's ads come first, then the round category's, and the edition's entry holds
        // two ads.
        assertEquals(Arrays.asList("快乐版", "周边版"), Arrays.asList(home.get(0).getCbsNumber(), home.get(1).getCbsNumber()));
        assertEquals(2, home.get(0).getAds().size());

        // the search page: the edition's position 12, the round category's 6 and 7
        main.findViewById(R.id.search_view).performClick();
        final Activity search = next();
        waitFor("the search ads", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return search.findViewById(R.id.search_round_ad2).isShown() && search.findViewById(R.id.search_ad3).isShown();
            }
        });
        // Once the two later ads show, the first round ad must already be visible, so it is
        // asserted without a wait.
        assertTrue(search.findViewById(R.id.search_round_ad1).isShown());

        // the round video ad: played with its count-down; a tap opens its link
        search.findViewById(R.id.search_round_ad2).performClick();
        final Activity ad = next();
        assertEquals(ADPlayActivity.class, ad.getClass());
        waitFor("the count-down", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the count-down view reads the expected text, which shows the video
                // ad is playing.
                return text(ad.getWindow().getDecorView(), R.id.ad_countdown).equals("130");
            }
        });
        View surface = ad.findViewById(R.id.ad_surfaceView);
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point make a tap on the video surface.
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        // The tap is expected to start an intent whose data is the ad's link.
        assertEquals("https://www.example.org/r2", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void theTouristAdsAGuestHomeKeepsAreWhatTheNextGuestStartReadsAndReloads() throws Exception {
        // a logout (AppContext announces it as action.LOGOUT) turns the home to the tourist ads
        start();
        AppContext.getInstance().logout();
        // The tourist ads are kept under the "tad" key, and the tourist recommends later set the
        // 游客 preference.
        waitFor("the tourist ads kept", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CacheStore.hasCache(app, "tad");
            }
        });
        waitFor("the tourist recommends after them", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SharedPrefsUtil.getString2(app, "游客", "").equals("201707");
            }
        });
        // Clearing the preference lets the wait after the next start tell that this start wrote it
        // again.
        SharedPrefsUtil.putValue(app, "游客", "");
        // the next guest start reads the kept ads and asks for them again, then for the recommends
        start();
        waitFor("the next start's tourist recommends", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SharedPrefsUtil.getString2(app, "游客", "").equals("201707");
            }
        });
    }

    @Test
    public void theSubTabsFollowTheAccountAndOnlyAGuestIsAskedToLogInToPlay() throws Exception {
        MainActivity guest = start();
        rows(tab(guest, "可爱巧虎岛").getView(), R.id.home_new_recyclerview, 1).getChildAt(0).performClick();
        // A guest's tap on the island tab's first row brings up a login prompt instead of playing.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.load_hint), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after the positive button lets its handler run, after which LoginActivity is
        // expected among the started screens.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // no purchase: the guest's order; a tap plays
        MainActivity nonMember = startLoggedIn();
        // A logged-in account with no purchase gets five tabs in the guest's order and plays
        // without a prompt.
        assertEquals(Arrays.asList("精选", "体验专区", "可爱巧虎岛", "儿歌", "动画"), StartJobsTest.homeTabs(nonMember));
        rows(tab(nonMember, "可爱巧虎岛").getView(), R.id.home_new_recyclerview, 1).getChildAt(0).performClick();
        assertEquals("岛上的一天", played(MediaPlayActivity.class).getName());

        // a round category only: 周边商品 but no 每月视频, the labels before the tourist tabs
        server.recordPurchase(MOBILE, "周边版", "201710");
        assertEquals(Arrays.asList("精选", "周边商品", "儿歌", "动画", "可爱巧虎岛", "体验专区"), StartJobsTest.homeTabs(start()));

        // started offline: the offline tabs; back to the app with a network, the server's tabs again
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network makes the next start run offline.
        shadowOf(network).setActiveNetworkInfo(null);
        MainActivity offline = start();
        // Offline, the label tabs 儿歌 and 动画 are missing from the six-tab list asserted just
        // before.
        assertEquals(Arrays.asList("精选", "周边商品", "可爱巧虎岛", "体验专区"), StartJobsTest.homeTabs(offline));
        shadowOf(network).setActiveNetworkInfo(online);
        // Pausing and resuming the last opened screen, the offline MainActivity, passes it through
        // onResume with the network back.
        screens.get(screens.size() - 1).pause().resume();
        final ViewPager pager = (ViewPager) offline.findViewById(R.id.vp_home_new);
        waitFor("the server's tabs", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Six pages on the pager's adapter means the server's tabs have replaced the
                // offline four.
                return pager.getAdapter().getCount() == 6;
            }
        });
        assertEquals(Arrays.asList("精选", "周边商品", "儿歌", "动画", "可爱巧虎岛", "体验专区"), StartJobsTest.homeTabs(offline));

        // edition months bought too (学习版's trial not yet open: no 到期试看 tab), and the age package
        // the home picked while there were none: 每月视频's bar lists it, but only 快乐版's month has a section
        server.recordPurchase(MOBILE, "快乐版", "201709");
        server.recordPurchase(MOBILE, "学习版", "209901", "G1");
        View monthly = tab(start(), "每月视频").getView();
        RecyclerView sections = rows(monthly, R.id.rv_main_content, 1);
        assertEquals(Arrays.asList("学习版", "快乐版", "2-3岁体验版"), ((BaseQuickAdapter) rows(monthly, R.id.rv_main_top, 1).getAdapter()).getData());
        assertEquals(1, sections.getAdapter().getItemCount());
        assertEquals("快乐版  2017年09月", text(sections.getChildAt(0), R.id.tv_home_round_title));
    }

    @Test
    public void afterALoginTheHomeShowsTheEditionsVersionNotice() throws Exception {
        server.recordPurchase(MOBILE, "快乐版", "201709");
        // Found by tag once added; tapping its image is expected to open the notice link and set
        // the already_show flag.
        DialogFragment notice = dialog(logInThroughLoginActivity(), "HomeNoticeDialog");
        notice.getView().findViewById(R.id.iv_pop_notice).performClick();
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals("https://www.example.org/notice", link.getDataString());
        assertTrue(SharedPrefsUtil.getBoolean2(app, "already_show", false));
    }

    @Test
    public void withoutANoticeTheFirstUnreadMessageShowsOnceThenTheWelcome() throws Exception {
        server.recordPurchase(MOBILE, "成长版", "201709");
        DialogFragment notice = dialog(logInThroughLoginActivity(), "HomeNoticeDialog");
        // The dialog carries the shown message in its arguments under "message"; with no notice
        // for this edition it is the first unread one.
        MessageBean message = notice.getArguments().getParcelable("message");
        assertEquals("欢迎使用", message.getTitle());
        notice.getView().findViewById(R.id.iv_pop_notice).performClick();
        assertEquals(MessageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Marking it read on the server leaves nothing unread, so the next login is expected to
        // show WelcomeDialog instead.
        MessageApi.markRead(message);

        // the next login: nothing unread, so the welcome
        dialog(logInThroughLoginActivity(), "WelcomeDialog");
    }
}

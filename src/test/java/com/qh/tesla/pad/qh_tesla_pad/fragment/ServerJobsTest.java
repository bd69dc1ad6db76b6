/*
 * Runs MainActivity's member-service tab (tab 1) against the StubServer, using helpers and state
 * inherited from BrowseScreens. Purchases are recorded on the server before the logged-in start.
 * serverPage taps the tab and waits for the fragment under the current tab tag to be a
 * ServerFragment with a view; cards and month then wait on, or tap, rows inside that view. The
 * tests check which bought months and album cards appear, and what a token renewal or a refused
 * renewal leads to. They also check which age package loads without a purchase or after an age is
 * chosen in AgeSelectDialog.
 */
package com.qh.tesla.pad.qh_tesla_pad.fragment;

import static com.qh.tesla.pad.qh_tesla_pad.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.qh.tesla.pad.qh_tesla_pad.AppTestSupport;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.ui.AudioActivity;
import com.qh.tesla.pad.qh_tesla_pad.ui.LoginActivity;
import com.qh.tesla.pad.qh_tesla_pad.ui.MainActivity;
import com.qh.tesla.pad.qh_tesla_pad.util.SharedPrefsUtil;
import com.qh.tesla.pad.qh_tesla_pad.widget.AgeSelectDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

/** The member-service page (tab 1), from the start, against the server replacement. */
public class ServerJobsTest extends BrowseScreens {

    /** Tab 1 once its sync dialog has closed. */
    static View serverPage(final MainActivity main) throws Exception {
        main.tabHost.getTabWidget().getChildAt(1).performClick();
        waitFor("the member-service page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The page is polled until the tab's fragment is a ServerFragment and its view
                // exists, since the fragment is added after the tap.
                return page(main) instanceof ServerFragment && page(main).getView() != null;
            }
        });
        return page(main).getView();
    }

    static Fragment page(MainActivity main) {
        // Tab fragments are looked up by the current tab's tag, so this returns whichever page the
        // tab host shows now.
        return main.getSupportFragmentManager().findFragmentByTag(main.tabHost.getCurrentTabTag());
    }

    /** The album card names shown once the first is the given one. */
    static RecyclerView cards(View page, final String first) throws Exception {
        final RecyclerView cards = (RecyclerView) page.findViewById(R.id.recyclerView);
        waitFor("the card " + first, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares only the first attached card, so the wait also covers the list being
                // replaced after a month or mode change.
                return cards.getChildCount() > 0 && first.equals(text(cards.getChildAt(0), R.id.album_item_name));
            }
        });
        return cards;
    }

    /** Taps the month row with the given text. */
    static void month(View page, String text) throws Exception {
        RecyclerView months = rows(page, R.id.rvTrace, 2);
        // Only attached month rows are searched. A month not laid out fails with AssertionError,
        // just as a month that is absent would.
        for (int i = 0; i < months.getChildCount(); i++) {
            if (text.equals(text(months.getChildAt(i), R.id.tvAcceptTime))) {
                months.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no month " + text);
    }

    @Test
    public void aMemberBrowsesTheBoughtMonthsAndTheRoundCategory() throws Exception {
        server.recordPurchase(MOBILE, "快乐版", "201708");
        server.recordPurchase(MOBILE, "快乐版", "201709");
        server.recordPurchase(MOBILE, "快乐版", "201710");
        // Three 快乐版 months and one 周边版 month are bought; only some of them surface below.
        server.recordPurchase(MOBILE, "周边版", "201710");
        View page = serverPage(startLoggedIn());
        final ProgressDialog sync = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The sync dialog is the latest one once the page is open, and the test waits for it to
        // close before reading the page.
        assertEquals("数据同步中，预计1-2分钟\n在此期间请您不要重启应用", shadowOf(sync).getMessage().toString());
        waitFor("the sync", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !sync.isShowing();
            }
        });
        // the page reloads after the sync: its answers come in before a month is picked
        AppTestSupport.runFor(2000);
        // the bought months, none before 201709 (the home page may have sorted them in place), by school year
        assertEquals(new HashSet<String>(Arrays.asList("201709", "201710")),
                new HashSet<String>(AppContext.getInstance().getTagMap().get("快乐版")));
        // Only 快乐版 is a key in the tag map, although a 周边版 month was bought as well.
        assertEquals(1, AppContext.getInstance().getTagMap().size());
        // 201709 and 201710 fall in the 2017-2018 school year, which is why the month list holds
        // two rows.
        assertEquals("2017-2018", text(page, R.id.server_year));
        assertEquals(2, rows(page, R.id.rvTrace, 2).getAdapter().getItemCount());
        month(page, "10月");
        cards(page, "好习惯");
        // 10月 leads with the 好习惯 card and 09月 with 认识颜色. The second thumb of that first card plays
        // 颜色歌 in AudioActivity.
        month(page, "09月");
        RecyclerView cards = cards(page, "认识颜色");
        rows(cards.getChildAt(0), R.id.item_recyclerview, 2).getChildAt(1).findViewById(R.id.item_album_media_thumb).performClick();
        assertEquals("颜色歌", played(AudioActivity.class).getName());

        // the year list: one school year, its months
        page.findViewById(R.id.server_year).performClick();
        View years = shadowOf(app).getLatestPopupWindow().getContentView();
        // Picking the one school year in the popup keeps two month rows attached.
        rows(years, R.id.year_recyclerview, 1).getChildAt(0).findViewById(R.id.item_year_tv).performClick();
        assertEquals(2, rows(page, R.id.rvTrace, 2).getChildCount());

        // the round (周边) mode
        page.findViewById(R.id.server_round_iv).performClick();
        // The round mode lists 手工时间 first and hides the month list.
        cards(page, "手工时间");
        assertFalse(page.findViewById(R.id.rvTrace).isShown());
    }

    @Test
    public void afterATokenRenewalThePageLoadsAsWithAFreshToken() throws Exception {
        server.recordPurchase(MOBILE, "快乐版", "201709");
        MainActivity main = startLoggedIn();
        // The access tokens expire after the start, so the page's requests run with a token that
        // has to be renewed.
        server.expireAccessTokens();
        cards(serverPage(main), "认识颜色");
    }

    @Test
    public void aRefusedRenewalEndsTheLoginAndBackFromTheLoginPageTheFirstTabShowsGuestContent() throws Exception {
        server.recordPurchase(MOBILE, "快乐版", "201709");
        final MainActivity main = startLoggedIn();
        // The last screen built is MainActivity's controller, kept so it can be paused and resumed
        // around the login screen.
        ActivityController<?> mainScreen = screens.get(screens.size() - 1);
        // The guest value is cleared first, so the wait below can only end once something stores
        // it again.
        SharedPrefsUtil.putValue(app, "游客", "");
        server.expireAccessTokens();
        // With refresh tokens expired as well, the renewal is refused and opening the page leads
        // to LoginActivity.
        server.expireRefreshTokens();
        serverPage(main);
        mainScreen.pause();
        Activity login = next();
        assertEquals(LoginActivity.class, login.getClass());
        login.onBackPressed();
        mainScreen.resume();
        // Backing out of login returns to MainActivity on tab 0.
        assertEquals(0, main.tabHost.getCurrentTab());
        // the home page turned to the guest's content: the tourist recommends
        waitFor("the tourist recommends", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SharedPrefsUtil.getString2(app, "游客", "").equals("201707");
            }
        });
    }

    @Test
    public void withoutAPurchaseThePageShowsThePackageOfTheAgeTheCodeChose() throws Exception {
        MainActivity main = startLoggedIn();
        waitFor("the age package", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppContext.getInstance().getAgeSelect() != null;
            }
        });
        // With no purchase, the page's age package is 2-3岁体验版, and its first card is 体验：儿歌.
        assertEquals("2-3岁体验版", AppContext.getInstance().getAgeSelect().getAge());
        cards(serverPage(main), "体验：儿歌");
    }

    @Test
    public void theAgeChosenInAgeSelectDialogBringsItsExperiencePackage() throws Exception {
        final MainActivity main = startLoggedIn();
        waitFor("the age package the code chose", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppContext.getInstance().getAgeSelect() != null;
            }
        });
        // no code of the app opens the dialog: shown here as a screen would show it
        final AgeSelectDialog dialog = new AgeSelectDialog();
        dialog.show(main.getSupportFragmentManager(), "age");
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping OK with no age chosen only shows the toast asking for the baby's age. After
        // ll_five is chosen, OK closes the dialog.
        dialog.getView().findViewById(R.id.tv_ok).performClick();
        assertEquals("请选择宝宝的年龄", ShadowToast.getTextOfLatestToast());
        dialog.getView().findViewById(R.id.ll_five).performClick();
        dialog.getView().findViewById(R.id.tv_ok).performClick();
        waitFor("the chosen package", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getSupportFragmentManager().findFragmentByTag("age") == null;
            }
        });
        assertEquals("3-4岁体验版", AppContext.getInstance().getAgeSelect().getAge());
        // The choice reaches both AppContext and the server's data records, as ageGroup 3-4岁, and
        // the page then leads with 体验：故事.
        assertTrue(server.records("data").toString().contains("\"ageGroup\":\"3-4岁\""));
        cards(serverPage(main), "体验：故事");
    }
}

/*
 * Robolectric tests follow the app's start from SplashActivity through the privacy dialog,
 * permission request and guide to MainActivity's home tab, both as a guest and with a saved login
 * whose tokens may have to be renewed or are refused. They also cover MainActivity's log-in
 * prompts for guests and its parent lock. setUp starts a StubServer, grants PERMISSIONS and resets
 * the managers; tearDown resets them again and stops the server, so cached state is not shared
 * between tests. The static helpers open, next and homeTabs are also used by RegisterJobsTest.
 * next reads the intent a screen started and builds that screen from it, so a flow is followed one
 * screen at a time.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import static com.qh.tesla.pad.qh_tesla_pad.AppTestSupport.PERMISSIONS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.qh.tesla.pad.qh_tesla_pad.AppTestSupport;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClientTest;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.fragment.CacheFragment;
import com.qh.tesla.pad.qh_tesla_pad.fragment.HomeFragment;
import com.qh.tesla.pad.qh_tesla_pad.service.AliDownloadService;
import com.qh.tesla.pad.qh_tesla_pad.service.AppListener;
import com.qh.tesla.pad.qh_tesla_pad.util.SharedPrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import server.StubServer;

/** The start: SplashActivity to MainActivity's home tab, as a guest and with a saved login, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * Fresh for each test; the accounts, purchases and token expiry set in a test stay within it.
     */
    private StubServer server;
    /**
     * The Robolectric application; permissions and shared preferences are set on it.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // Granted by default; the first-run test denies them again so the splash has to ask.
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Run both here and in tearDown, so a test starts and leaves with managers reset.
        AppTestSupport.resetManagers();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetManagers();
        server.stop();
    }

    /**
     * The throwaway list means the controller is not kept anywhere a tearDown could close it.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return open(new ArrayList<ActivityController<?>>(), type, intent);
    }

    /** Opens the screen and keeps its controller in screens, for tests that pause or close it. */
    public static <T extends Activity> T open(List<ActivityController<?>> screens, Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, and makes it visible before
        // it is returned.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Waits until the screen starts another and opens that one. */
    static Activity next(final Activity from) throws Exception {
        return next(new ArrayList<ActivityController<?>>(), from);
    }

    public static Activity next(List<ActivityController<?>> screens, final Activity from) throws Exception {
        // Polls with peek, which leaves the recorded start in place for the read below.
        AppTestSupport.waitFor("the screen after " + from.getLocalClassName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        // getNextStartedActivity consumes the intent, so a later call on the same screen sees only
        // later starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The started class is taken from the intent's component and the same intent is passed on,
        // so the new screen receives its extras.
        return open(screens, Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Checks that MainActivity shows HomeFragment and waits for its sub-tabs; returns their titles. */
    public static List<String> homeTabs(Activity screen) throws Exception {
        MainActivity main = (MainActivity) screen;
        // Fails at once unless the current tab's fragment is HomeFragment.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(main.tabHost.getCurrentTabTag()) instanceof HomeFragment);
        final ViewPager pager = (ViewPager) main.findViewById(R.id.vp_home_new);
        AppTestSupport.waitFor("the home tabs", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the pager is shown and has an adapter with at least one page.
                return pager.isShown() && pager.getAdapter() != null && pager.getAdapter().getCount() > 0;
            }
        });
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // String.valueOf turns a null title into the text null instead of throwing.
            titles.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        }
        return titles;
    }

    @Test
    public void aGuestOnTheFirstRunGoesFromPrivacyPermissionsAndGuideToTheHomeTab() throws Exception {
        shadowOf(app).denyPermissions(PERMISSIONS);
        SplashActivity splash = open(SplashActivity.class, null);
        // The privacy dialog is looked up by its fragment tag 123.
        DialogFragment privacy = (DialogFragment) splash.getFragmentManager().findFragmentByTag("123");
        privacy.getView().findViewById(R.id.privacy_disagree).performClick();
        // Idling the main looper lets any work queued by the disagree tap run before the checks
        // that the dialog stays and no permission was asked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(privacy.isVisible());
        assertNull(shadowOf(splash).getLastRequestedPermission());

        privacy.getView().findViewById(R.id.privacy_agree).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(asked.requestedPermissions));
        // Consumes the permission screen's start so that next(splash) later finds the guide's
        // start.
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen
        assertFalse(splash.findViewById(R.id.btn_come_in).isShown());
        shadowOf(app).grantPermissions(PERMISSIONS);
        // The int array is zero-filled and PERMISSION_GRANTED is 0, so each result reads as
        // granted.
        splash.onRequestPermissionsResult(asked.requestCode, PERMISSIONS, new int[3]);
        assertTrue(splash.findViewById(R.id.vp_splash).isShown());
        splash.findViewById(R.id.btn_come_in).performClick();

        List<String> tabs = homeTabs(next(splash));
        assertEquals(Arrays.asList("精选", "体验专区", "可爱巧虎岛", "儿歌", "动画"), tabs);
        assertFalse(AppContext.getInstance().isLoggedIn());
        // The privacy preference defaults to true here, so the test passes only if the start
        // stored false.
        assertFalse(SharedPrefsUtil.getBoolean2(app, "showprivacy", true));
        // The start leaves a non-empty file at this path under external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DingTalk/encryptedApp.dat").length() > 0);
    }

    /** A user who logged in on an earlier run, past the privacy dialog and the guide. */
    private void savedLogin() throws Exception {
        // Two purchases in the same month, 201710, under two different names.
        server.addAccount("13800000007", "secret7");
        server.recordPurchase("13800000007", "快乐版", "201710");
        server.recordPurchase("13800000007", "周边版", "201710");
        ApiClientTest.logIn("13800000007", "secret7");
        // Marks the first run as done so the splash skips the privacy dialog and the guide.
        AppTestSupport.pastFirstRun(app);
    }

    @Test
    public void aSavedLoginStartsThroughThePurchaseHistoryToTheHomeTab() throws Exception {
        savedLogin();
        ApiClientTest.Answer answer = new ApiClientTest.Answer();
        ApiClient.addToCollection(101, answer);
        // Awaited, so the server has recorded item 101 as collected before the splash starts.
        answer.await();

        SplashActivity splash = open(SplashActivity.class, null);
        assertFalse(splash.findViewById(R.id.btn_come_in).isShown());
        // Both the purchased album and the guest album must be cached locally before the next
        // screen is followed.
        AppTestSupport.waitFor("the round and tourist albums", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !GreenDaoManager.getInstance().findAlbums("周边版", "201710").isEmpty()
                        && !GreenDaoManager.getInstance().findAlbums("游客", "201707").isEmpty();
            }
        });
        Activity main = next(splash);

        AppContext context = AppContext.getInstance();
        // Of the two purchases, only 快乐版 appears in the tag map, and 周边版 appears among the
        // selected ids.
        assertEquals(Collections.singletonMap("快乐版", Arrays.asList("201710")), context.getTagMap());
        assertEquals(Arrays.asList("周边版"), context.getSelectedIds());
        assertEquals(Arrays.asList(101), context.getCollectedMedPubIds());
        List<String> tabs = homeTabs(main);
        // Only the first three titles are checked, so any tabs after them can vary.
        assertEquals(Arrays.asList("精选", "每月视频", "周边商品"), tabs.subList(0, 3));
    }

    @Test
    public void anExpiredTokenIsRenewedOnTheWay() throws Exception {
        savedLogin();
        String expired = AppContext.getInstance().getAccessToken();
        server.expireAccessTokens();
        Activity main = next(open(SplashActivity.class, null));
        assertTrue(main instanceof MainActivity);
        // A new access token proves the renewal happened during the start.
        assertFalse(expired.equals(AppContext.getInstance().getAccessToken()));
        assertEquals(Arrays.asList("周边版"), AppContext.getInstance().getSelectedIds());
    }

    @Test
    public void aRefusedRenewalEndsTheLoginAtLoginActivity() throws Exception {
        savedLogin();
        server.expireAccessTokens();
        // With both tokens expired the renewal itself is refused.
        server.expireRefreshTokens();
        Activity login = next(open(SplashActivity.class, null));
        assertTrue(login instanceof LoginActivity);
        assertFalse(AppContext.getInstance().isLoggedIn());
        // the page is sized from the screen before any MainActivity has measured it
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.findViewById(R.id.btn_login).getWidth() > 0);
    }

    @Test
    public void theGuideComesBackToWhoSawItAtAnOlderVersion() throws Exception {
        SharedPrefsUtil.putValue(app, "showprivacy", false);
        SharedPrefsUtil.putValue(app, "isShowSplash", false);
        // A stored older version code brings the guide back even though the guide flag is already
        // false.
        SharedPrefsUtil.putValue(app, "saveVersionCode", 32100);
        SplashActivity splash = open(SplashActivity.class, null);
        assertTrue(splash.findViewById(R.id.btn_come_in).isShown());
        assertFalse(splash.findViewById(R.id.iv_splash).isShown());
    }

    @Test
    public void aGuestIsAskedToLogInForAllButTheHomeTab() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        int[] header = {R.id.search_view, R.id.right_txt, R.id.rl_msg, R.id.iv_scan};
        List<View> asks = new ArrayList<View>();
        // Starts at 1 to skip the home tab, which a guest may open.
        for (int i = 1; i < MainTab.values().length; i++) {
            asks.add(main.tabHost.getTabWidget().getChildAt(i));
        }
        for (int id : header) {
            asks.add(main.findViewById(id));
        }
        for (View view : asks) {
            view.performClick();
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(main.getString(R.string.load_hint), shadowOf(ask).getMessage().toString());
            ask.dismiss();
            // Reset so the next click's dialog is not confused with the one just dismissed.
            ShadowAlertDialog.reset();
        }
        // None of the refused taps changed the tab.
        assertEquals(0, main.tabHost.getCurrentTab());
        // getNextStartedService consumes in order, so AppListener must be started before
        // AliDownloadService.
        assertEquals(AppListener.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertEquals(AliDownloadService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theCacheTabOpensOnlyForTheParentLockAnswer() throws Exception {
        savedLogin();
        MainActivity main = open(MainActivity.class, null);
        main.tabHost.getTabWidget().getChildAt(1).performClick();
        // Tab 1 opens for a logged-in user without any lock.
        assertEquals(1, main.tabHost.getCurrentTab());
        main.tabHost.getTabWidget().getChildAt(3).performClick();
        // Tapping tab 3 shows the parent lock as a popup window instead of switching tabs.
        View lock = shadowOf(app).getLatestPopupWindow().getContentView();
        lock.findViewById(R.id.one).performClick();
        lock.findViewById(R.id.btn_parentlock_ok).performClick();
        // A wrong answer, one key and then ok, leaves the user on tab 1.
        assertEquals(1, main.tabHost.getCurrentTab());
        AppTestSupport.answerParentLock(lock);
        assertEquals(3, main.tabHost.getCurrentTab());
        shadowOf(Looper.getMainLooper()).idle();
        // Idling lets the fragment transaction commit before the tab's fragment is looked up.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(main.tabHost.getCurrentTabTag()) instanceof CacheFragment);
    }
}

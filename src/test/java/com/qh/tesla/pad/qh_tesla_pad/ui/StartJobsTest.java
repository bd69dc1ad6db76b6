package com.qh.tesla.pad.qh_tesla_pad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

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

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import server.StubServer;

/** The start: SplashActivity to MainActivity's home tab, as a guest and with a saved login. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    private StubServer server;
    private Application app;
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        // GreenDaoManager keeps the tables of the first database it met; each test has its own.
        Field dao = GreenDaoManager.class.getDeclaredField("instance");
        dao.setAccessible(true);
        dao.set(null, null);
    }

    @After
    public void tearDown() {
        // Destroyed screens let go of what they registered on the app-wide singletons.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        server.stop();
    }

    static <T extends Activity> T open(List<ActivityController<?>> screens, Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Waits until the screen starts another and opens that one. */
    static Activity next(List<ActivityController<?>> screens, final Activity from) throws Exception {
        AppTestSupport.waitFor("the screen after " + from.getLocalClassName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        return open(screens, Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Checks that MainActivity shows HomeFragment and waits for its sub-tabs; returns their titles. */
    static List<String> homeTabs(Activity screen) throws Exception {
        MainActivity main = (MainActivity) screen;
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(main.tabHost.getCurrentTabTag()) instanceof HomeFragment);
        final ViewPager pager = (ViewPager) main.findViewById(R.id.vp_home_new);
        AppTestSupport.waitFor("the home tabs", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.isShown() && pager.getAdapter() != null && pager.getAdapter().getCount() > 0;
            }
        });
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        }
        return titles;
    }

    @Test
    public void aGuestOnTheFirstRunGoesFromPrivacyPermissionsAndGuideToTheHomeTab() throws Exception {
        shadowOf(app).denyPermissions(PERMISSIONS);
        SplashActivity splash = open(screens, SplashActivity.class, null);
        DialogFragment privacy = (DialogFragment) splash.getFragmentManager().findFragmentByTag("123");
        privacy.getView().findViewById(R.id.privacy_disagree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(privacy.isVisible());
        assertNull(shadowOf(splash).getLastRequestedPermission());

        privacy.getView().findViewById(R.id.privacy_agree).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(asked.requestedPermissions));
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen
        assertFalse(splash.findViewById(R.id.btn_come_in).isShown());
        shadowOf(app).grantPermissions(PERMISSIONS);
        splash.onRequestPermissionsResult(asked.requestCode, PERMISSIONS, new int[3]);
        assertTrue(splash.findViewById(R.id.vp_splash).isShown());
        splash.findViewById(R.id.btn_come_in).performClick();

        List<String> tabs = homeTabs(next(screens, splash));
        assertEquals(Arrays.asList("精选", "体验专区", "可爱巧虎岛", "儿歌", "动画"), tabs);
        assertFalse(AppContext.getInstance().isLoggedIn());
        assertFalse(SharedPrefsUtil.getBoolean2(app, "showprivacy", true));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DingTalk/encryptedApp.dat").length() > 0);
    }

    /** A user who logged in on an earlier run, past the privacy dialog and the guide. */
    private void savedLogin() throws Exception {
        server.addAccount("13800000007", "secret7");
        server.recordPurchase("13800000007", "快乐版", "201710");
        server.recordPurchase("13800000007", "周边版", "201710");
        ApiClientTest.logIn("13800000007", "secret7");
        SharedPrefsUtil.putValue(app, "showprivacy", false);
        SharedPrefsUtil.putValue(app, "isShowSplash", false);
        SharedPrefsUtil.putValue(app, "saveVersionCode", 32200);
    }

    @Test
    public void aSavedLoginStartsThroughThePurchaseHistoryToTheHomeTab() throws Exception {
        savedLogin();
        ApiClientTest.Answer answer = new ApiClientTest.Answer();
        ApiClient.addToCollection(101, answer);
        answer.await();

        SplashActivity splash = open(screens, SplashActivity.class, null);
        assertFalse(splash.findViewById(R.id.btn_come_in).isShown());
        AppTestSupport.waitFor("the round and tourist albums", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !GreenDaoManager.getInstance().findAlbums("周边版", "201710").isEmpty()
                        && !GreenDaoManager.getInstance().findAlbums("游客", "201707").isEmpty();
            }
        });
        Activity main = next(screens, splash);

        AppContext context = AppContext.getInstance();
        assertEquals(Collections.singletonMap("快乐版", Arrays.asList("201710")), context.getTagMap());
        assertEquals(Arrays.asList("周边版"), context.getSelectedIds());
        assertEquals(Arrays.asList(101), context.getSelectedAges());
        List<String> tabs = homeTabs(main);
        assertEquals(Arrays.asList("精选", "每月视频", "周边商品"), tabs.subList(0, 3));
    }

    @Test
    public void anExpiredTokenIsRenewedOnTheWay() throws Exception {
        savedLogin();
        String expired = AppContext.getInstance().getAccessToken();
        server.expireAccessTokens();
        Activity main = next(screens, open(screens, SplashActivity.class, null));
        assertTrue(main instanceof MainActivity);
        assertFalse(expired.equals(AppContext.getInstance().getAccessToken()));
        assertEquals(Arrays.asList("周边版"), AppContext.getInstance().getSelectedIds());
    }

    @Test
    public void aRefusedRenewalEndsTheLoginAtLoginActivity() throws Exception {
        savedLogin();
        server.expireAccessTokens();
        server.expireRefreshTokens();
        Activity login = next(screens, open(screens, SplashActivity.class, null));
        assertTrue(login instanceof LoginActivity);
        assertFalse(AppContext.getInstance().isLoggedIn());
    }

    @Test
    public void theGuideComesBackToWhoSawItAtAnOlderVersion() throws Exception {
        SharedPrefsUtil.putValue(app, "showprivacy", false);
        SharedPrefsUtil.putValue(app, "isShowSplash", false);
        SharedPrefsUtil.putValue(app, "saveVersionCode", 32100);
        SplashActivity splash = open(screens, SplashActivity.class, null);
        assertTrue(splash.findViewById(R.id.btn_come_in).isShown());
        assertFalse(splash.findViewById(R.id.iv_splash).isShown());
    }

    /** Answers the update check with a newer version than the installed 3.2.2. */
    private HttpServer updateServer(final String isForced) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/apps/3/latest", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                byte[] body = ("{\"version\":\"3.3.0\",\"appUrl\":\"http://127.0.0.1/files/app/3.apk\",\"isForced\":\""
                        + isForced + "\"}").getBytes("UTF-8");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        http.start();
        System.setProperty("qh.api.base", "http://127.0.0.1:" + http.getAddress().getPort() + "/");
        return http;
    }

    /** Starts the splash past the guide and waits for the popup after the one given. */
    private View updatePopup(final View before) throws Exception {
        SharedPrefsUtil.putValue(app, "showprivacy", false);
        SharedPrefsUtil.putValue(app, "isShowSplash", false);
        SharedPrefsUtil.putValue(app, "saveVersionCode", 32200);
        open(screens, SplashActivity.class, null);
        AppTestSupport.waitFor("the update popup", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PopupWindow popup = shadowOf(app).getLatestPopupWindow();
                return popup != null && popup.isShowing() && popup.getContentView() != before;
            }
        });
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    @Test
    public void aNewerVersionAsksForTheForcedOrTheOptionalUpdate() throws Exception {
        HttpServer http = updateServer("1");
        View forced = updatePopup(null);
        assertTrue(forced.findViewById(R.id.btn_update).isShown());
        assertFalse(forced.findViewById(R.id.btn_cancel).isShown());
        http.stop(0);

        http = updateServer("2");
        View optional = updatePopup(forced);
        optional.findViewById(R.id.btn_cancel).performClick();
        assertTrue(next(screens, (Activity) optional.getContext()) instanceof MainActivity);
        http.stop(0);
    }

    @Test
    public void aGuestIsAskedToLogInForAllButTheHomeTab() throws Exception {
        MainActivity main = open(screens, MainActivity.class, null);
        int[] header = {R.id.search_view, R.id.right_txt, R.id.rl_msg, R.id.iv_scan};
        List<View> asks = new ArrayList<View>();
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
            ShadowAlertDialog.reset();
        }
        assertEquals(0, main.tabHost.getCurrentTab());
        assertEquals(AppListener.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertEquals(AliDownloadService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theCacheTabOpensOnlyForTheParentLockAnswer() throws Exception {
        savedLogin();
        MainActivity main = open(screens, MainActivity.class, null);
        main.tabHost.getTabWidget().getChildAt(1).performClick();
        assertEquals(1, main.tabHost.getCurrentTab());
        main.tabHost.getTabWidget().getChildAt(3).performClick();
        View lock = shadowOf(app).getLatestPopupWindow().getContentView();
        lock.findViewById(R.id.one).performClick();
        lock.findViewById(R.id.btn_parentlock_ok).performClick();
        assertEquals(1, main.tabHost.getCurrentTab());
        String[] question = ((EditText) lock.findViewById(R.id.edittext)).getText().toString().split(" ");
        int[] keys = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine};
        for (char digit : String.valueOf(Integer.parseInt(question[0]) * Integer.parseInt(question[2])).toCharArray()) {
            lock.findViewById(keys[digit - '0']).performClick();
        }
        lock.findViewById(R.id.btn_parentlock_ok).performClick();
        assertEquals(3, main.tabHost.getCurrentTab());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(main.tabHost.getCurrentTabTag()) instanceof CacheFragment);
    }
}

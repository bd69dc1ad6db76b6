package com.qh.tesla.pad.qh_tesla_pad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.qh.tesla.pad.qh_tesla_pad.AppTestSupport;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClientTest;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.fragment.HomeFragment;
import com.qh.tesla.pad.qh_tesla_pad.util.SharedPrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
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
    private StubServer server;
    private Application app;
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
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
    public void aGuestOnTheFirstRunGoesFromPrivacyAndGuideToTheHomeTab() throws Exception {
        SplashActivity splash = open(screens, SplashActivity.class, null);
        DialogFragment privacy = (DialogFragment) splash.getFragmentManager().findFragmentByTag("123");
        privacy.getView().findViewById(R.id.privacy_disagree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(privacy.isVisible());
        assertFalse(splash.findViewById(R.id.btn_come_in).isShown());

        privacy.getView().findViewById(R.id.privacy_agree).performClick();
        assertTrue(splash.findViewById(R.id.vp_splash).isShown());
        splash.findViewById(R.id.btn_come_in).performClick();

        List<String> tabs = homeTabs(next(screens, splash));
        assertEquals(Arrays.asList("精选", "体验专区", "可爱巧虎岛", "儿歌", "动画"), tabs);
        assertFalse(AppContext.getInstance().isLoggedIn());
        assertFalse(SharedPrefsUtil.getBoolean2(app, "showprivacy", true));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DingTalk/encryptedApp.dat").length() > 0);
    }

    @Test
    public void aSavedLoginStartsThroughThePurchaseHistoryToTheHomeTab() throws Exception {
        server.addAccount("13800000007", "secret7");
        server.recordPurchase("13800000007", "快乐版", "201710");
        server.recordPurchase("13800000007", "周边版", "201710");
        ApiClientTest.logIn("13800000007", "secret7");
        ApiClientTest.Answer answer = new ApiClientTest.Answer();
        ApiClient.addToCollection(101, answer);
        answer.await();
        SharedPrefsUtil.putValue(app, "showprivacy", false);
        SharedPrefsUtil.putValue(app, "isShowSplash", false);
        SharedPrefsUtil.putValue(app, "saveVersionCode", 32200);

        SplashActivity splash = open(screens, SplashActivity.class, null);
        assertFalse(splash.findViewById(R.id.btn_come_in).isShown());
        Activity main = next(screens, splash);

        AppContext context = AppContext.getInstance();
        assertEquals(Collections.singletonMap("快乐版", Arrays.asList("201710")), context.getTagMap());
        assertEquals(Arrays.asList("周边版"), context.getSelectedIds());
        assertEquals(Arrays.asList(101), context.getSelectedAges());
        List<String> tabs = homeTabs(main);
        assertEquals(Arrays.asList("精选", "每月视频", "周边商品"), tabs.subList(0, 3));
    }
}

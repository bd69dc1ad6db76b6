/*
 * Base class for Robolectric tests that walk the app's screens as a user would. Each test starts
 * with a fresh server replacement holding one account, permissions granted and the first-run steps
 * marked done. Screens are built by hand from the intents the app starts: next takes the latest
 * started intent, builds and sets up that activity, and records its controller so close can later
 * pause, stop and destroy it. Helpers find a home tab's fragment, wait for a list to fill,
 * simulate a downward pull, and read what a started player was given.
 */
package com.qh.tesla.pad.qh_tesla_pad.fragment;

import static com.qh.tesla.pad.qh_tesla_pad.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qh.tesla.pad.qh_tesla_pad.AppTestSupport;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClientTest;
import com.qh.tesla.pad.qh_tesla_pad.bean.MediaPub;
import com.qh.tesla.pad.qh_tesla_pad.ui.LoginActivity;
import com.qh.tesla.pad.qh_tesla_pad.ui.MainActivity;
import com.qh.tesla.pad.qh_tesla_pad.ui.SplashActivity;
import com.qh.tesla.pad.qh_tesla_pad.ui.StartJobsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.StubServer;

/**
 * What the browsing job tests share: the server replacement, the start from SplashActivity or
 * LoginActivity to MainActivity, and finding the home tabs, their lists and the screens started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BrowseScreens {
    static final String MOBILE = "13800000021";
    StubServer server;
    Application app;
    /**
     * Controllers of every screen a test opened; close runs through them and empties the list, so
     * each start begins with none open.
     */
    List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        server.addAccount(MOBILE, "secret21");
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(AppTestSupport.PERMISSIONS);
        AppTestSupport.resetManagers();
        AppTestSupport.pastFirstRun(app);
    }

    @After
    public void tearDown() throws Exception {
        // Screens are closed before the server stops, so nothing still running sends it requests
        // afterwards.
        close();
        server.stop();
        AppTestSupport.resetManagers();
    }

    /** Leaves every open screen once the answers on their way have reached it, so that none acts later. */
    void close() throws Exception {
        if (!screens.isEmpty()) {
            // A second of looping lets answers already on their way arrive before their screens
            // are destroyed; it is skipped when nothing is open.
            AppTestSupport.runFor(1000);
        }
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
        // Drains Robolectric's queue of started intents so a later next does not pick up one left
        // over from a closed screen.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the closed screens started
        }
    }

    /** Opens the screen that the app started last. */
    Activity next() throws Exception {
        // Blocks until some intent is queued; peek leaves it in place for getNextStartedActivity
        // below to take.
        waitFor("a started screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The class is loaded by the intent's component name and built with that same intent, so
        // the new activity sees the extras the app sent.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The start from SplashActivity (privacy and guide already seen) to MainActivity. */
    MainActivity start() throws Exception {
        close();
        // StartJobsTest.open builds SplashActivity and StartJobsTest.next follows its chain of
        // started screens; the cast requires that chain to end in MainActivity.
        return (MainActivity) StartJobsTest.next(screens, StartJobsTest.open(screens, SplashActivity.class, null));
    }

    MainActivity startLoggedIn() throws Exception {
        // Logs the shared account in before the start, so the home is built for a logged-in user.
        ApiClientTest.logIn(MOBILE, "secret21");
        return start();
    }

    static Fragment tab(MainActivity main, String title) throws Exception {
        // Selects the page by its title's position in StartJobsTest.homeTabs, then asks the
        // pager's adapter for the fragment at that position.
        int index = StartJobsTest.homeTabs(main).indexOf(title);
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_home_new);
        pager.setCurrentItem(index);
        return (Fragment) pager.getAdapter().instantiateItem(pager, index);
    }

    /** The list once it shows at least the given number of rows. */
    static RecyclerView rows(View root, int id, final int count) throws Exception {
        final RecyclerView list = (RecyclerView) root.findViewById(id);
        waitFor("rows of " + root.getResources().getResourceEntryName(id), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // All three checks are needed: an adapter, enough items in it, and enough laid-out
                // child views, because callers read rows through getChildAt.
                return list.getAdapter() != null && list.getAdapter().getItemCount() >= count && list.getChildCount() >= count;
            }
        });
        return list;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A finger pulling the page down. */
    static void pull(View page) {
        // Every event shares one down time. The moves step y from 10 to 400 in steps of 10, each y
        // milliseconds after the down, and the up lands at y 400, 500 ms after the down.
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
        for (int y = 10; y <= 400; y += 10) {
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    /** What the last started screen was handed to play. */
    MediaPub played(Class<?> screen) throws Exception {
        Activity started = next();
        // Fails the test if the app started a different screen from the expected player.
        assertEquals(screen, started.getClass());
        return (MediaPub) started.getIntent().getSerializableExtra("MediaPub");
    }

    /** A password login through LoginActivity, whose post-login chain ends in MainActivity. */
    MainActivity logInThroughLoginActivity() throws Exception {
        close();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        screens.add(login);
        login.get().showAccountLogin();
        // Idling the main looper runs anything showAccountLogin queued, so its fragment is present
        // before the search.
        shadowOf(Looper.getMainLooper()).idle();
        View page = null;
        for (Fragment f : login.get().getSupportFragmentManager().getFragments()) {
            // Keeps the view of the last AccountLoginFragment found among the manager's fragments.
            page = f instanceof AccountLoginFragment ? f.getView() : page;
        }
        ((TextView) page.findViewById(R.id.et_account)).setText(MOBILE);
        ((TextView) page.findViewById(R.id.et_passwd)).setText("secret21");
        ((CheckBox) page.findViewById(R.id.checkbox_login)).setChecked(true);
        // The remember box is ticked before the click; next then takes the screen the login chain
        // started last and casts it to MainActivity.
        page.findViewById(R.id.btn_login).performClick();
        return (MainActivity) next();
    }

    static DialogFragment dialog(final MainActivity main, final String tag) throws Exception {
        waitFor(tag, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls the fragment manager until a fragment with this tag is added; the cast
                // below requires it to be a DialogFragment.
                return main.getSupportFragmentManager().findFragmentByTag(tag) != null;
            }
        });
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }
}

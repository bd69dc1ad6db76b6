/*
 * Drives the app from its splash screen under Robolectric against a local stub server and checks
 * the main screen's header and personal tab. setUp starts a fresh server, grants permissions,
 * resets the managers and marks the first run as done. start then optionally registers an account,
 * records a purchase and logs in before opening the splash. Every activity controller opened
 * through StartJobsTest lands in screens, so tearDown can take each one down before the server
 * stops. Server answers arrive later, so results are polled through waitFor rather than asserted
 * at once.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import static com.qh.tesla.pad.qh_tesla_pad.AppTestSupport.startServer;
import static com.qh.tesla.pad.qh_tesla_pad.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.qh.tesla.pad.qh_tesla_pad.AppTestSupport;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClientTest;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.util.AppConstants;
import com.qh.tesla.pad.qh_tesla_pad.util.SharedPrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.StubServer;

/** The header's unread badge, help icon and ear-health cap, and the personal tab, from the start. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    private StubServer server;
    private Application app;
    /**
     * Controllers in the order their screens opened: index 0 is the splash and index 1 the screen
     * opened after it, which the badge test pauses and resumes.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        server = startServer();
        app = RuntimeEnvironment.getApplication();
        // Granting every permission up front lets start-up run without a permission request
        // stopping it.
        shadowOf(app).grantPermissions(AppTestSupport.PERMISSIONS);
        AppTestSupport.resetManagers();
        // With the first-run steps marked done, the splash goes straight on to the next screen.
        AppTestSupport.pastFirstRun(app);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            // Each screen goes through pause, stop and destroy in order before the server is
            // stopped.
            screen.pause().stop().destroy();
        }
        server.stop();
    }

    /** The app started from SplashActivity, with the login of a purchase saved when a mobile is given. */
    private MainActivity start(String mobile, String edition) throws Exception {
        // With no mobile the app starts as a guest: no account, no purchase and no login.
        if (mobile != null) {
            server.addAccount(mobile, "secret");
            // A purchase is recorded only when an edition is given, so a logged-in account can
            // also be tested without one.
            if (edition != null) {
                server.recordPurchase(mobile, edition, "201801");
            }
            // The login happens before the splash opens, so the app starts with a saved session.
            ApiClientTest.logIn(mobile, "secret");
        }
        // The splash hands over to the next screen, which is cast to MainActivity.
        return (MainActivity) StartJobsTest.next(screens, StartJobsTest.open(screens, SplashActivity.class, null));
    }

    private void waitForText(final TextView view, final String text) throws Exception {
        waitFor(text, new Callable<Boolean>() {
            public Boolean call() {
                // isShown is required as well as the text, so a matching text on a hidden badge
                // does not end the wait.
                return view.isShown() && text.equals(view.getText().toString());
            }
        });
    }

    @Test
    public void theUnreadBadgeCountsDownAsMessagesAreRead() throws Exception {
        MainActivity main = start("13800000025", null);
        TextView badge = (TextView) main.findViewById(R.id.tv_msg_no);
        // The stub server holds three unread messages, so the badge first shows 3.
        waitForText(badge, "3");

        main.findViewById(R.id.rl_msg).performClick();
        MessageActivity messages = (MessageActivity) StartJobsTest.next(screens, main);
        final ListView list = (ListView) messages.findViewById(R.id.message_list);
        waitFor("the messages", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 3;
            }
        });
        // Tapping the first row opens that message, which sends its read state to the server.
        list.performItemClick(null, 0, 0);
        waitFor("the read state", new Callable<Boolean>() {
            public Boolean call() {
                return !server.records("message/record").isEmpty();
            }
        });
        // Pausing and resuming the main screen makes it load the count again: 3 unread minus the
        // one read gives 2.
        screens.get(1).pause();
        screens.get(1).resume();
        waitForText(badge, "2");
    }

    @Test
    public void thePersonalTabShowsTheNameTheMemberBadgeAndThePurchasedEdition() throws Exception {
        MainActivity main = start("13800000026", "快乐版");
        // With the edition purchased, the second home tab carries the title "每月视频".
        assertEquals("每月视频", StartJobsTest.homeTabs(main).get(1));
        // Tab index 4 is the personal tab; idling the looper runs its posted work so its views are
        // filled before they are read.
        main.tabHost.setCurrentTab(4);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(AppContext.getInstance().getNickName(), ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        ImageView member = (ImageView) main.findViewById(R.id.tv_member);
        assertEquals(View.VISIBLE, member.getVisibility());
        // The member icon is checked by the resource id its drawable was created from.
        assertEquals(R.drawable.icon_huiyuan, shadowOf(member.getDrawable()).getCreatedFromResId());
        assertEquals("快乐版", ((TextView) main.findViewById(R.id.tv_pay_version)).getText().toString());
        // The latest dialog is captured before the tap so the check afterwards can show that no
        // new dialog opened.
        Dialog before = ShadowDialog.getLatestDialog();
        main.findViewById(R.id.rl_pay_version).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theHelpIconOpensTheServersHelpWithItsLink() throws Exception {
        // No login here: the help icon is tested for a guest.
        final MainActivity main = start(null, null);
        waitFor("the help icon", new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.iv_help).isShown();
            }
        });
        main.findViewById(R.id.iv_help).performClick();
        // The looper is not run and the image load is stopped: once the help image arrives, its
        // scaling asks the GPU for its texture limit (EGL), which the JVM can't load.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(main).getNextStartedActivity())
                .create().start().resume().get();
        Glide.with(help).pauseRequests();
        Button link = (Button) help.findViewById(R.id.btn);
        assertEquals("使用帮助", link.getText().toString());
        link.performClick();
        Intent browser = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The link comes from the server's help answer.
        assertEquals("https://www.example.org/help/main", browser.getDataString());
        // The looper is not idled here, so the server's record is polled with real sleeps for up
        // to 5 seconds.
        long end = System.currentTimeMillis() + 5000;
        while (server.records("record/help").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // The record names the help image's URL on the stub server's own port.
        assertEquals("http://127.0.0.1:" + server.port() + "/files/pic/help3.png",
                ((JSONObject) server.records("record/help").get(0)).getString("originUrl"));

        // Started while the server is out of reach, no help answer comes: the icon opens help without its link.
        server.stop();
        // This second main screen starts after the server has stopped, so its help request gets no
        // answer.
        MainActivity offline = StartJobsTest.open(screens, MainActivity.class, null);
        offline.findViewById(R.id.iv_help).performClick();
        HelpActivity empty = StartJobsTest.open(screens, HelpActivity.class, shadowOf(offline).getNextStartedActivity());
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.btn).getVisibility());
    }

    @Test
    public void theEarHealthSettingCapsALoudVolume() throws Exception {
        // The account is logged in with no purchase.
        start("13800000027", null);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The music stream is set to its maximum before the app is told the volume changed.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        shadowOf(Looper.getMainLooper()).idle();
        // With ear health off, a loud volume shows no toast.
        assertNull(ShadowToast.getLatestToast());

        // Ear health is switched on by writing its preference directly, with no screen involved.
        SharedPrefsUtil.putValue(app, AppConstants.earHealthPage, true);
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        shadowOf(Looper.getMainLooper()).idle();
        // The same broadcast now shows the ear-health toast.
        assertEquals("您已开启了护耳模式", ShadowToast.getTextOfLatestToast());
    }
}

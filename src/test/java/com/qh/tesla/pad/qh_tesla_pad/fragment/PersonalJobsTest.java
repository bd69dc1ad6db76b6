/*
 * Shows MyFragment and MyLeftFragment in a bare FragmentActivity under Robolectric, against a
 * StubServer holding a freshly signed-in account. The tests check the personal page's time limit,
 * cache size, download switch, purchase and version rows, and the sidebar's page switching.
 * Fragments are added with commitNow so their views exist at once. Taps go through
 * AppTestSupport.click, dialogs are read from ShadowDialog's latest dialog, and virtual time moves
 * with the main looper's idleFor. The time-limit test also drives MediaPlayManager's player
 * directly, after an app restart, to check the saved limit.
 */
package com.qh.tesla.pad.qh_tesla_pad.fragment;

import static com.qh.tesla.pad.qh_tesla_pad.AppTestSupport.click;
import static com.qh.tesla.pad.qh_tesla_pad.AppTestSupport.startServer;
import static com.qh.tesla.pad.qh_tesla_pad.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aliyun.player.source.VidAuth;
import com.qh.tesla.pad.qh_tesla_pad.AppTestSupport;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClientTest;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.AiyunPlay;
import com.qh.tesla.pad.qh_tesla_pad.d.MediaPlayManager;
import com.qh.tesla.pad.qh_tesla_pad.ui.CopyRightActivity;
import com.qh.tesla.pad.qh_tesla_pad.ui.DevActivity;
import com.qh.tesla.pad.qh_tesla_pad.ui.PrivacyActivity;
import com.qh.tesla.pad.qh_tesla_pad.ui.dialog.ConfirmDialog;
import com.qh.tesla.pad.qh_tesla_pad.util.AppConstants;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.SharedPrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import server.StubServer;

/** The personal page and the settings pages. */
@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {
    private StubServer server;
    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        AppTestSupport.resetManagers();
        // The account is added to the server before logIn signs in with it.
        server.addAccount("13800000024", "secret24");
        ApiClientTest.logIn("13800000024", "secret24");
        // A bare FragmentActivity hosts the fragments, so no tab host or other screen runs next to
        // them.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private <T extends Fragment> T show(T fragment) {
        // commitNow runs the transaction synchronously, so the fragment's views can be found as
        // soon as show returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private void pick(int row) {
        ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.picker_list);
        // Clicks the given list position as both position and id, then confirms with the picker
        // dialog's own button.
        rows.performItemClick(null, row, row);
        ShadowDialog.getLatestDialog().findViewById(R.id.picker_confirm).performClick();
    }

    private String nextScreen() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next screen
        // started since the previous call.
        return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }

    private void idle(int seconds) {
        // idleFor moves the main looper's clock forward and runs every delayed post that falls due
        // within those seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void theTimeLimitPickedOnThePersonalPageEndsPlayAfterANewStart() throws Exception {
        show(new MyFragment());
        click(host, R.id.rl_look_time);
        // Row 1 of the picker is the 5-minute limit: the row shows 5分钟 and the value 5 is stored
        // under sp_time_limit.
        pick(1);
        assertEquals("5分钟", ((TextView) host.findViewById(R.id.tv_time_limit)).getText().toString());
        assertEquals(5, SharedPrefsUtil.getInt2(host, "sp_time_limit", 0));
        // the saved limit applies after a new start too
        AppTestSupport.restart();

        // a 180 s audio, played twice: the limit of 300 s falls 120 s into the second play
        ApiClientTest.Answer answer = new ApiClientTest.Answer();
        ApiClient.getMediaPlayInfo("vid-113", answer);
        VidAuth source = new VidAuth();
        source.setVid("vid-113");
        // The play auth from the server's play-info answer is set on a VidAuth source. The player
        // is then initialised, given listeners and prepared in that order before it starts.
        source.setPlayAuth(JsonUtil.fromJson(answer.await().body, AiyunPlay.class).getPlayAuth().getPlayAuth());
        final MediaPlayManager manager = MediaPlayManager.getInstance(host);
        manager.initPlayer();
        manager.setListeners();
        manager.getPlayer().setDataSource(source);
        manager.getPlayer().prepare();
        idle(1);
        manager.getPlayer().start();
        // After 1 s of prepare and 181 s of play, the first 180 s play has ended. replay adds 119
        // s for 299 s in all, still under 300, so play continues. Two more seconds pass the limit,
        // which pauses the player and sets the limit flag.
        idle(181);
        assertEquals(6, manager.getState());
        manager.replay();
        idle(119);
        assertEquals(3, manager.getState());
        idle(2);
        assertEquals(4, manager.getState());
        assertTrue(SharedPrefsUtil.getBoolean2(host, AppConstants.KEY_TIME_LIMIT_FLAG, false));

        // each later start is paused at once, until the limit is set again
        manager.getPlayer().start();
        idle(1);
        // One second after a new start, the state is still the paused one, because the set flag
        // stops each start.
        assertEquals(4, manager.getState());
        click(host, R.id.rl_look_time);
        pick(0);
        // The default of true shows that picking row 0 stored false, not merely that the flag was
        // missing.
        assertFalse(SharedPrefsUtil.getBoolean2(host, AppConstants.KEY_TIME_LIMIT_FLAG, true));
        manager.getPlayer().start();
        idle(30);
        // With the flag cleared, 30 s of play keep the player in the playing state.
        assertEquals(3, manager.getState());
    }

    @Test
    public void thePersonalPageSettings() throws Exception {
        // Writes 3 MiB of zeros under watchcache/<userId> before the page is shown, so its first
        // reading is 3.00M.
        File cache = new File(host.getFilesDir(), "watchcache/" + AppContext.getInstance().getUserId());
        cache.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(cache, "part"));
        out.write(new byte[3 * 1024 * 1024]);
        out.close();
        MyFragment page = show(new MyFragment());
        ImageView member = (ImageView) host.findViewById(R.id.tv_member);
        assertEquals(R.drawable.icon_feihuiyuan, shadowOf(member.getDrawable()).getCreatedFromResId());
        assertTrue(member.isShown());
        assertEquals("暂无订购版本", ((TextView) host.findViewById(R.id.tv_pay_version)).getText().toString());
        click(host, R.id.rl_pay_version);
        // With no purchase, the version row reads 暂无订购版本, and tapping it opens an AlertDialog
        // whose message begins 如您已订购.
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("如您已订购"));

        click(host, R.id.button_access_download);
        // The switch is stored under allow_download_monet and also read back through
        // AppContext.isDownloadAllowed.
        assertTrue(SharedPrefsUtil.getBoolean2(host, "allow_download_monet", false));
        assertTrue(AppContext.getInstance().isDownloadAllowed());

        TextView used = (TextView) host.findViewById(R.id.tv_Cache);
        assertEquals("已使用3.00M", used.getText().toString());
        click(host, R.id.rl_clean_cache);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button is clicked and the looper idled, so the cleaning is done before the
        // directory and the text are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cache.exists());
        assertEquals("已使用0M", used.getText().toString());
        // shown again (the tab host detaches and attaches it), it shows the limit picked on the 设置 page and the cache grown since
        SharedPrefsUtil.putValue(host, "sp_time_limit", 30);
        cache.mkdirs();
        out = new FileOutputStream(new File(cache, "part"));
        out.write(new byte[1024 * 1024]);
        out.close();
        // A detach then attach of the same fragment, each committed at once, is how the page is
        // shown again here.
        host.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        assertEquals("30分钟", ((TextView) host.findViewById(R.id.tv_time_limit)).getText().toString());
        assertEquals("已使用1.00M", used.getText().toString());

        // the server's latest version is the installed one: no red dot, and the check says so
        waitFor("the version check", new Callable<Boolean>() {
            public Boolean call() {
                // The check is asynchronous, so the test polls until the red dot is GONE. Only
                // then does tapping the version row give a ConfirmDialog.
                return host.findViewById(R.id.iv_update_red).getVisibility() == View.GONE;
            }
        });
        click(host, R.id.rl_version);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);

        click(host, R.id.rl_agreement);
        // Each agreement row starts its own activity, read in turn off the started-activity queue.
        assertEquals(CopyRightActivity.class.getName(), nextScreen());
        click(host, R.id.rl_privice_agreement);
        assertEquals(PrivacyActivity.class.getName(), nextScreen());
    }

    private View page(Class<?> type) {
        // Returns the view of the first added fragment of the given type, or null when none has
        // been added.
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    @Test
    public void theSidebarShowsItsPages() throws Exception {
        show(new MyLeftFragment());
        // The information page shows at once, before any tap.
        shadowOf(Looper.getMainLooper()).idle();
        View information = page(InformationFragment.class);
        assertTrue("the information page at once", information != null && information.isShown());
        click(host, R.id.me_setting);
        // The developer row lives on the settings page, so me_setting is tapped first to reach it.
        click(host, R.id.rl_dev);
        assertEquals(DevActivity.class.getName(), nextScreen());

        click(host, R.id.me_version);
        // Choosing the version page hides the settings page, which is still added but not shown.
        assertFalse(page(SettingFragment.class).isShown());
        assertEquals("当前版本：3.2.2", ((TextView) page(VersionFragment.class).findViewById(R.id.tv_version_name)).getText().toString());

        click(host, R.id.me_information);
        // The information page again shows 暂无订购版本 for this account with no purchase.
        assertEquals("暂无订购版本", ((TextView) page(InformationFragment.class).findViewById(R.id.me_version)).getText().toString());
        click(host, R.id.me_back_message);
        assertTrue(page(FeedBackFragment.class).isShown());
        assertFalse(page(InformationFragment.class).isShown());
    }
}

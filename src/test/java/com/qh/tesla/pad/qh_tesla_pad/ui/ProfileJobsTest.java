/*
 * Exercises profile changes for a logged-in user from MainActivity: the nickname, the avatar, the
 * ear-health switch, a password change and two ways of logging out. setUp starts the stub server,
 * registers and logs in one account, and opens MainActivity. Helpers switch to the my tab (index
 * 4) or the settings tab (index 5) and find the fragment or alert dialog it shows. returnResult
 * hands a finished child screen's result back to main as the system would. Screens opened through
 * StartJobsTest are kept in screens and taken down in tearDown after a short run of pending work.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import static com.qh.tesla.pad.qh_tesla_pad.AppTestSupport.click;
import static com.qh.tesla.pad.qh_tesla_pad.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qh.tesla.pad.qh_tesla_pad.AppTestSupport;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClientTest;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadManager;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadTask;
import com.qh.tesla.pad.qh_tesla_pad.fragment.InformationFragment;
import com.qh.tesla.pad.qh_tesla_pad.fragment.MyFragment;
import com.qh.tesla.pad.qh_tesla_pad.fragment.SettingFragment;
import com.qh.tesla.pad.qh_tesla_pad.ui.dialog.LoadingDialog;
import com.qh.tesla.pad.qh_tesla_pad.util.SharedPrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.StubServer;

/** For a logged-in user: change password, nickname, avatar, log out, from MainActivity's "my" tab and its settings tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ProfileJobsTest {
    private static final String MOBILE = "13800000011";

    private StubServer server;
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
    /**
     * The main screen opened in setUp; the helpers below tap its tabs and read its fragments.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        server.addAccount(MOBILE, "secret11");
        AppTestSupport.resetManagers();
        ApiClientTest.logIn(MOBILE, "secret11");
        main = StartJobsTest.open(screens, MainActivity.class, null);
        StartJobsTest.homeTabs(main);
    }

    @After
    public void tearDown() throws Exception {
        // answers in flight (the my tab's version check) arrive while their screens still live
        AppTestSupport.runFor(300);
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        server.stop();
    }

    private MyFragment myTab() {
        // Tab 4 is the my tab; idling shows its fragment, which is then found under the current
        // tab's tag.
        main.tabHost.getTabWidget().getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (MyFragment) main.getSupportFragmentManager().findFragmentByTag(main.tabHost.getCurrentTabTag());
    }

    /** The page that the settings tab (MyLeftFragment) shows for the button tapped. */
    private <T extends Fragment> T settingsPage(int button, Class<T> type) {
        // Tab 5 is the settings tab; the button tapped there decides which page becomes visible.
        main.tabHost.getTabWidget().getChildAt(5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(main, button);
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            // Only a visible page counts, since an earlier page of the same type may still be held
            // by the manager.
            if (type.isInstance(page) && page.isVisible()) {
                return type.cast(page);
            }
        }
        // The search fails the test when no visible page of the type is found.
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private InformationFragment information() {
        return settingsPage(R.id.me_information, InformationFragment.class);
    }

    private static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /** The alert dialog the screen shows (the home tab may show its own meanwhile). */
    private static AlertDialog dialogOf(Activity screen) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            // The dialog's context is unwrapped until it is the screen itself or is no longer a
            // ContextWrapper, so dialogs of other screens are skipped.
            while (context instanceof ContextWrapper && context != screen) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            // The first dialog that is an alert, is showing and belongs to the screen is returned;
            // with none, the test fails.
            if (dialog instanceof AlertDialog && dialog.isShowing() && context == screen) {
                return (AlertDialog) dialog;
            }
        }
        throw new AssertionError("no dialog on " + screen);
    }

    private static void confirm(Activity screen) {
        dialogOf(screen).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the confirmation posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the screen to finish with a result, and hands the result back as the system would. */
    private void returnResult(final Activity screen, Intent request) throws Exception {
        waitFor("the result", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The screen finishing marks that its result has been set.
                return screen.isFinishing();
            }
        });
        // The request intent, result code and result data are passed to main as an activity
        // result.
        shadowOf(main).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int imageOf(ImageView view) {
        // Images are compared by the resource id their drawable was created from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aNewNicknameIsShownInMyTabAndInInformationAndAfterANewStart() throws Exception {
        MyFragment my = myTab();
        assertEquals("用户0011", text(my, R.id.tv_name));
        click(my, R.id.rl_user_name);
        Intent request = shadowOf(main).getNextStartedActivity();
        NickNameActivity nickname = StartJobsTest.open(screens, NickNameActivity.class, request);
        ((EditText) nickname.findViewById(R.id.et_nickname)).setText("小老虎");
        click(nickname, R.id.btn_nickname_ok);
        assertEquals("新用户名长度应为5-25个字符", shadowOf(dialogOf(nickname)).getMessage().toString());
        dialogOf(nickname).dismiss();

        // a name another account has is refused: the loading dialog closes and 修改失败 shows
        server.addAccount("13800000022", "secret22");
        ((EditText) nickname.findViewById(R.id.et_nickname)).setText("用户0022");
        click(nickname, R.id.btn_nickname_ok);
        // The confirmation dialog must be accepted before the request goes to the server.
        confirm(nickname);
        final NickNameActivity screen = nickname;
        waitFor("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first alert dialog on the screen is the loading dialog until the server's
                // refusal replaces it.
                return !(dialogOf(screen) instanceof LoadingDialog);
            }
        });
        assertEquals("修改失败", shadowOf(dialogOf(nickname)).getMessage().toString());
        dialogOf(nickname).dismiss();
        // After the refusal the stored nickname is unchanged.
        assertEquals("用户0011", AppContext.getInstance().getNickName());

        ((EditText) nickname.findViewById(R.id.et_nickname)).setText("小老虎乐乐");
        click(nickname, R.id.btn_nickname_ok);
        confirm(nickname);
        returnResult(nickname, request);

        // Both name views of the my tab show the new name once main has the result.
        assertEquals("小老虎乐乐", text(my, R.id.tv_name));
        assertEquals("小老虎乐乐", text(my, R.id.tv_name1));
        assertEquals("小老虎乐乐", text(information(), R.id.my_nickname));

        // a new start loads the user from the database, and the header shows the new name
        AppTestSupport.restart();
        MainActivity again = StartJobsTest.open(screens, MainActivity.class, null);
        assertEquals("小老虎乐乐", ((TextView) again.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void theSettingsTabChangesTheAvatarAndCapsTheVolume() throws Exception {
        InformationFragment info = information();
        click(info, R.id.rl_avator);
        Intent request = shadowOf(main).getNextStartedActivity();
        SelectAvatorActivity select = StartJobsTest.open(screens, SelectAvatorActivity.class, request);
        RecyclerView grid = (RecyclerView) select.findViewById(R.id.avator_recyclerView);
        // Child 3 is the fourth avatar; it is stored as index 3 and shown as headphoto4.
        grid.getChildAt(3).findViewById(R.id.item_avatar).performClick();
        click(select, R.id.btn_avator_post);
        returnResult(select, request);

        // The choice is saved under settings_avator as its index, 3.
        assertEquals(3, SharedPrefsUtil.getInt2(main, "settings_avator", 0));
        assertEquals(R.drawable.headphoto4, imageOf((ImageView) info.getView().findViewById(R.id.iv_avatar)));
        // The header and the settings tab's avatar change as well as the information page.
        assertEquals(R.drawable.headphoto4, imageOf((ImageView) main.findViewById(R.id.iv_avatar)));
        assertEquals(R.drawable.headphoto4, imageOf((ImageView) main.findViewById(R.id.me_iv_avatar)));

        // with ear health on, a loud volume is capped by MainActivity
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        main.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        shadowOf(Looper.getMainLooper()).idle();
        // Before the switch is turned on, a loud volume shows no ear-health toast.
        assertFalse(ShadowToast.showedToast("您已开启了护耳模式"));
        // The switch is tapped on the setting page of the settings tab.
        click(settingsPage(R.id.me_setting, SettingFragment.class), R.id.my_switch_ear);
        main.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("您已开启了护耳模式"));
    }

    @Test
    public void aWrongOldPasswordIsRefusedAndANewOneLogsOutToLogin() throws Exception {
        click(myTab(), R.id.rl_change_pwd);
        // The change-password screen is the one opened next from main.
        ChangePwdActivity change = (ChangePwdActivity) StartJobsTest.next(screens, main);
        ((EditText) change.findViewById(R.id.change_et_old)).setText("not-my-password");
        ((EditText) change.findViewById(R.id.change_et_newpwd)).setText("secret12");
        ((EditText) change.findViewById(R.id.change_et_repwd)).setText("secret12");
        click(change, R.id.btn_change_ok);
        waitFor("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "原密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A refused old password leaves the user logged in.
        assertTrue(AppContext.getInstance().isLoggedIn());

        ((EditText) change.findViewById(R.id.change_et_old)).setText("secret11");
        // a confirmation that differs is refused before the server is asked
        ((EditText) change.findViewById(R.id.change_et_repwd)).setText("secret13");
        click(change, R.id.btn_change_ok);
        // The mismatch is caught on the device, so its toast is there at once without waiting.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        ((EditText) change.findViewById(R.id.change_et_repwd)).setText("secret12");
        click(change, R.id.btn_change_ok);
        // A successful change opens MainActivity and then LoginActivity from the change screen.
        assertEquals(MainActivity.class, StartJobsTest.next(screens, change).getClass());
        assertEquals(LoginActivity.class, StartJobsTest.next(screens, change).getClass());
        assertFalse(AppContext.getInstance().isLoggedIn());
        // the screens open before are closed, this one too
        assertTrue(main.isFinishing() && change.isFinishing());
        ApiClientTest.logIn(MOBILE, "secret12");
    }

    /** A download the user stopped, in the queue. */
    private DownloadManager oneDownload() {
        DownloadManager downloads = DownloadManager.getInstance(main);
        DownloadTask task = new DownloadTask();
        task.setVid("vid-101");
        // A task with only a vid is added and stopped, so it stays in the queue without running.
        downloads.addTask(task, 0);
        downloads.stopDownload(task);
        // The task must be queued before logging out, so that the check on getTasks afterwards
        // shows the queue was emptied.
        assertTrue(downloads.getTasks().contains(task));
        return downloads;
    }

    @Test
    public void loggingOutFromMyTabClearsTheSessionAndDownloadsAndRestartsAsAGuest() throws Exception {
        DownloadManager downloads = oneDownload();
        click(myTab(), R.id.tv_logout);
        // The log-out confirmation is an alert dialog on main itself.
        confirm(main);

        assertFalse(AppContext.getInstance().isLoggedIn());
        assertNull(AppContext.getInstance().getUserId());
        // Logging out empties the download queue as well as the session.
        assertTrue(downloads.getTasks().isEmpty());
        assertTrue(main.isFinishing());
        // Main finishes and starts itself again, now as a guest.
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The statistics preference gains a sign-out entry.
        assertTrue(SharedPrefsUtil.getString2(main, "statistics", "").contains("sign-out"));
    }

    @Test
    public void loggingOutFromInformationClearsTheSessionAndDownloads() throws Exception {
        DownloadManager downloads = oneDownload();
        click(information(), R.id.rl_loginout);
        // Logging out from the information page goes through the same confirmation on main.
        confirm(main);

        assertFalse(AppContext.getInstance().isLoggedIn());
        assertNull(AppContext.getInstance().getAccessToken());
        assertTrue(downloads.getTasks().isEmpty());
        // The purchased order versions are cleared along with the access token.
        assertTrue(AppContext.getInstance().getOrderVersions().isEmpty());
    }
}

/*
 * Drives LoginActivity's SMS-code and password pages against a StubServer: field checks, the
 * failure count, the captcha gate and the post-login chain that ends in MainActivity. setUp zeroes
 * LoadingManager's failCount and resets the managers before building the activity, since that
 * count decides when the captcha is demanded. tearDown destroys the activity and restores
 * AppContext.captchaId, which some tests change so the captcha check fails. page switches pages
 * and finds the page fragment by class; passwordPage fills the password page and its agreement
 * box.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import static com.qh.tesla.pad.qh_tesla_pad.AppTestSupport.click;
import static com.qh.tesla.pad.qh_tesla_pad.AppTestSupport.waitFor;
import static com.qh.tesla.pad.qh_tesla_pad.AppTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.qh.tesla.pad.qh_tesla_pad.AppTestSupport;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.util.LoadingManager;
import com.qh.tesla.pad.qh_tesla_pad.util.SharedPrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import server.StubServer;

/** Logging in from LoginActivity's two pages, then its post-login chain, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private static final String MOBILE = "13800000001";

    private StubServer server;
    /**
     * The id the server gave the new account; a successful login must leave it as AppContext's
     * user id.
     */
    private String userId;
    private ActivityController<LoginActivity> screen;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        userId = server.addAccount(MOBILE, "secret1");
        LoadingManager.getInstance().failCount.set(0);
        AppTestSupport.resetManagers();
        screen = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = screen.get();
    }

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
        // Puts back the captcha id that the successful logins below run with, since tests set
        // another value to force a refusal.
        AppContext.captchaId = "qh-captcha-id";
        server.stop();
    }

    /** The ViewPager page at the index: 0 the SMS code page, 1 the password page. */
    private Fragment page(int index) {
        // Index 0 shows the phone page and any other index the account page; idling the main
        // looper lets the switch finish before the fragments are searched.
        if (index == 0) {
            activity.showPhoneLogin();
        } else {
            activity.showAccountLogin();
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Compared by exact class, so a subclass of either page would not match and the method
            // would throw.
            if (f.getClass() == (index == 0 ? com.qh.tesla.pad.qh_tesla_pad.fragment.PhoneLoginFragment.class
                    : com.qh.tesla.pad.qh_tesla_pad.fragment.AccountLoginFragment.class)) {
                return f;
            }
        }
        throw new AssertionError("no page " + index);
    }

    private static void type(Fragment page, int id, String text) {
        ((EditText) page.getView().findViewById(id)).setText(text);
    }

    /**
     * agreed false lets a test reach the consent refusal with otherwise valid fields.
     */
    private Fragment passwordPage(String password, boolean agreed) {
        Fragment page = page(1);
        type(page, R.id.et_account, MOBILE);
        type(page, R.id.et_passwd, password);
        ((CheckBox) page.getView().findViewById(R.id.checkbox_login)).setChecked(agreed);
        return page;
    }

    @Test
    public void aPasswordLoginRunsThePostLoginChainAndEndsInMainActivity() throws Exception {
        // With a recorded purchase, the chain turns its edition into a pending task and stores its
        // month in the buy_history preference keyed by the user id.
        server.recordPurchase(MOBILE, "快乐版", "201709");
        click(passwordPage("secret1", true), R.id.btn_login);

        Intent main = waitForStart(activity, MainActivity.class);
        // MainActivity is started with FLAG_ACTIVITY_CLEAR_TASK, so the login screen does not stay
        // beneath it.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(userId, AppContext.getInstance().getUserId());
        assertEquals(userId, AppContext.getInstance().getDaoSession().getTbUserDao().loadAll().get(0).getSub());
        assertTrue(AppContext.getInstance().getPendingTasks().contains("快乐版"));
        assertTrue(SharedPrefsUtil.getString2(activity, "buy_history" + userId, "").contains("201709"));
        // Exactly one login record is posted per successful login.
        assertEquals(1, server.records("record/login").size());
    }

    @Test
    public void anSmsCodeLoginSendsTheCodeCountsDownAndEndsInMainActivity() throws Exception {
        final Fragment page = page(0);
        type(page, R.id.et_phone, MOBILE);
        click(page, R.id.code_bt_getcode);
        // a second into the count-down the server's answer (its subactivecode) is in
        waitFor("the count-down", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "59秒后重新获取".equals(((TextView) page.getView().findViewById(R.id.code_bt_getcode)).getText().toString());
            }
        });
        // The code button stays disabled while the countdown runs.
        assertFalse(page.getView().findViewById(R.id.code_bt_getcode).isEnabled());
        type(page, R.id.et_msg_code, server.lastCode(MOBILE));
        ((CheckBox) page.getView().findViewById(R.id.checkbox_login)).setChecked(true);
        click(page, R.id.btn_login);

        waitForStart(activity, MainActivity.class);
        assertEquals(userId, AppContext.getInstance().getUserId());
        // no purchases: the chain asked for the experience packages and took the first age
        assertEquals("2-3岁体验版", AppContext.getInstance().getAgeSelect().getAge());
    }

    @Test
    public void theFieldChecksRefuseWithTheirMessages() throws Exception {
        // Refusals in order: missing consent, a five-character password, then an empty account
        // name. The consent refusal leaves failCount at 0, the other two bring it to 2, and none
        // of them starts an activity.
        Fragment page = passwordPage("secret1", false);
        click(page, R.id.btn_login);
        assertEquals("请阅读并同意隐私政策和用户协议", ShadowToast.getTextOfLatestToast());
        assertEquals(0, LoadingManager.getInstance().failCount.get());

        page = passwordPage("12345", true);
        click(page, R.id.btn_login);
        assertEquals("请输入大于6位密码", ShadowToast.getTextOfLatestToast());
        type(page, R.id.et_account, "");
        click(page, R.id.btn_login);
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        assertEquals(2, LoadingManager.getInstance().failCount.get());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the SMS page refuses a malformed phone without asking the server, its button ready again
        page = page(0);
        // A seven-digit number fails the format check. The button is enabled again at once, but
        // the toast shows only after runFor has advanced a second.
        type(page, R.id.et_phone, "1380000");
        ((CheckBox) page.getView().findViewById(R.id.checkbox_login)).setChecked(true);
        click(page, R.id.btn_login);
        assertTrue(page.getView().findViewById(R.id.btn_login).isEnabled());
        AppTestSupport.runFor(1000);
        assertEquals("手机号格式有误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void threeWrongPasswordsBringTheCaptchaWhichTheServerChecks() throws Exception {
        Fragment page = passwordPage("wrong-password", true);
        for (int i = 1; i <= 3; i++) {
            // Each wrong password is refused by the server with an error dialog; waiting for
            // failCount to equal i shows that reply was handled, and the dialog is dismissed
            // before the next try.
            click(page, R.id.btn_login);
            final int failures = i;
            waitFor("failure " + i, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return LoadingManager.getInstance().failCount.get() == failures;
                }
            });
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("用户名或密码不正确", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.dismiss();
        }

        // the fourth try goes to the captcha first; a token for another captcha id is refused
        type(page, R.id.et_passwd, "secret1");
        // With a different captchaId the captcha token fails the server's check, so the login is
        // refused with a toast and no session starts.
        AppContext.captchaId = "another-captcha";
        click(page, R.id.btn_login);
        waitFor("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "验证失败，请重新验证".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(AppContext.getInstance().isLoggedIn());

        // With the expected id restored the captcha passes, and the same click logs in.
        AppContext.captchaId = "qh-captcha-id";
        click(page, R.id.btn_login);
        waitForStart(activity, MainActivity.class);
        assertEquals(userId, AppContext.getInstance().getUserId());
    }

    @Test
    public void afterThreeFailuresTheSmsCodeIsSentOnlyAfterTheCaptcha() throws Exception {
        // the two pages share the count: three tries without an account name on the password page
        Fragment account = passwordPage("secret1", true);
        type(account, R.id.et_account, "");
        // Each click with an empty account name is refused on the page, yet raises failCount,
        // reaching three without a server call.
        for (int i = 0; i < 3; i++) {
            click(account, R.id.btn_login);
        }
        Fragment page = page(0);
        type(page, R.id.et_phone, MOBILE);
        AppContext.captchaId = "another-captcha";
        click(page, R.id.code_bt_getcode);
        waitFor("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Four toasts: the three empty-account refusals plus the captcha refusal, after
                // which no code has been sent.
                return ShadowToast.shownToastCount() == 4;
            }
        });
        assertNull(server.lastCode(MOBILE));

        AppContext.captchaId = "qh-captcha-id";
        // Once the captcha passes, the code request goes through and the stub records a code.
        click(page, R.id.code_bt_getcode);
        waitFor("the code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.lastCode(MOBILE) != null;
            }
        });
    }
}

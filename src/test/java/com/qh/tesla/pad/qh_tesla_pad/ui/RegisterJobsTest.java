/*
 * Robolectric tests drive two flows against a StubServer started fresh for each test: registration
 * (RegisterActivity to PassWordActivity to RegisterOkActivity, then MainActivity or LoginActivity)
 * and password reset (ResetPasswordActivity to NewPassWordActivity to LoginActivity). Every screen
 * is opened through StartJobsTest.open, which stores its controller in screens, so tearDown can
 * close them all before the server stops. Captchas and SMS codes are read back from the server
 * with lastCaptcha and lastCode instead of being known in advance. Asynchronous results such as
 * images, toasts and started screens are polled with waitFor.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import static com.qh.tesla.pad.qh_tesla_pad.AppTestSupport.click;
import static com.qh.tesla.pad.qh_tesla_pad.AppTestSupport.runFor;
import static com.qh.tesla.pad.qh_tesla_pad.AppTestSupport.waitFor;
import static com.qh.tesla.pad.qh_tesla_pad.AppTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qh.tesla.pad.qh_tesla_pad.AppTestSupport;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClientTest;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.StubServer;

/** Registering and resetting a forgotten password, from their screens, and the agreement links. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class RegisterJobsTest {
    /**
     * Replaced in every setUp, so no captcha, code or account carries over from one test to the
     * next.
     */
    private StubServer server;
    /**
     * Controllers of every screen a test opened, in opening order; RegisterJobsTest opens each
     * screen with this list so tearDown can reach them all.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        // Started before anything else, because screens contact the server as soon as they are set
        // up.
        server = AppTestSupport.startServer();
        // the screens size themselves from the screen width that MainActivity keeps on start
        AppContext.getInstance().setScreenWidth(RuntimeEnvironment.getApplication().getResources().getConfiguration().screenWidthDp);
    }

    @After
    public void tearDown() {
        // Each screen is paused, stopped and destroyed first; only then is the server stopped.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        server.stop();
    }

    /**
     * Sets the text directly, with no key events, and casts the view, so the id must name an
     * EditText.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Checks only the latest toast, so this returns at once when the latest toast already shows
     * that text.
     */
    private static void waitForToast(final String text) throws Exception {
        waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** RegisterActivity with the phone typed and the focus moved on to the captcha field. */
    private RegisterActivity registerWith(String mobile) throws Exception {
        // A null intent starts the screen with no extras.
        final RegisterActivity register = StartJobsTest.open(screens, RegisterActivity.class, null);
        register.findViewById(R.id.et_phone).requestFocus();
        type(register, R.id.et_phone, mobile);
        // The captcha image is awaited only after focus leaves the phone field for the captcha
        // field.
        register.findViewById(R.id.et_valicate).requestFocus();
        waitFor("the captcha image", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) register.findViewById(R.id.iv_valicate)).getDrawable() != null;
            }
        });
        // Lets half a second of pending work run before the agreement box is ticked.
        runFor(500);
        ((CheckBox) register.findViewById(R.id.register_agreement)).setChecked(true);
        // Returned with the agreement ticked and the captcha field still empty; each caller types
        // the captcha it needs.
        return register;
    }

    @Test
    public void registeringWithTheImageCaptchaAndTheResentCodeEndsInRegisterOk() throws Exception {
        RegisterActivity register = registerWith("13800000005");
        type(register, R.id.et_valicate, server.lastCaptcha());
        // Typing the captcha the server last issued lets this tap pass the captcha check and move
        // on to PassWordActivity.
        click(register, R.id.btn_next);

        final PassWordActivity password = StartJobsTest.open(screens, PassWordActivity.class,
                waitForStart(register, PassWordActivity.class));
        // The code sent when the password screen was reached; it is kept so the wait below can
        // tell when a resend replaces it.
        final String first = server.lastCode("13800000005");
        assertNotNull(first);
        click(password, R.id.bt_getcode);
        // Polls until the server's latest code for this number differs from first, which proves
        // the tap sent a new one.
        waitFor("the resent code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !first.equals(server.lastCode("13800000005"));
            }
        });
        // The resent code goes into et_pwd, and the final log-in shows it serves as the account's
        // first password.
        type(password, R.id.et_pwd, server.lastCode("13800000005"));
        click(password, R.id.btn_compelete);

        final RegisterOkActivity ok = StartJobsTest.open(screens, RegisterOkActivity.class,
                waitForStart(password, RegisterOkActivity.class));
        // The expected name ends in 0005, the last four digits of 13800000005.
        assertEquals("注册成功，欢迎你 用户0005！", ((TextView) ok.findViewById(R.id.regok_tips)).getText().toString());
        // the tourist notice: a tap on it opens its page
        waitFor("the notice", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The tap sits inside the poll, so it is repeated until the notice is ready and a
                // start has been recorded.
                ok.findViewById(R.id.big_iv).performClick();
                return shadowOf(ok).peekNextStartedActivity() != null;
            }
        });
        // getNextStartedActivity consumes that intent, so the waits below see only the starts
        // caused by the two buttons.
        assertEquals("https://www.example.org/register-gift", shadowOf(ok).getNextStartedActivity().getDataString());
        click(ok, R.id.btn_left);
        // Passing 0 as the default means a start with no tab extra fails this check; only an
        // explicit 3 passes.
        assertEquals(3, waitForStart(ok, MainActivity.class).getIntExtra("tab", 0));
        click(ok, R.id.btn_right);
        waitForStart(ok, LoginActivity.class);
        // the activation code is the account's first password
        ApiClientTest.logIn("13800000005", server.lastCode("13800000005"));
    }

    @Test
    public void aTakenNumberTheUntickedAgreementAndAWrongCaptchaAreRefused() throws Exception {
        server.addAccount("13800000006", "secret6");
        RegisterActivity register = registerWith("13800000006");
        type(register, R.id.et_valicate, server.lastCaptcha());
        click(register, R.id.btn_next);
        // A number the server already holds is refused in an alert dialog, not with a toast.
        assertEquals("手机号已注册", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Dismissed so the dialog does not linger over the second RegisterActivity opened next.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        register = registerWith("13800000007");
        String shown = server.lastCaptcha();
        // Types whichever of 0000 and 1111 differs from the shown captcha, so the typed value can
        // never match.
        type(register, R.id.et_valicate, shown.equals("0000") ? "1111" : "0000");
        ((CheckBox) register.findViewById(R.id.register_agreement)).setChecked(false);
        // With the box unticked the refusal is a toast shown at once, and the test reads it
        // without waiting.
        click(register, R.id.btn_next);
        assertEquals("请勾选协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) register.findViewById(R.id.register_agreement)).setChecked(true);
        click(register, R.id.btn_next);
        // The wrong captcha is refused by the server, so this toast comes later and must be waited
        // for.
        waitForToast("图片验证码错误");
        assertNull(shadowOf(register).getNextStartedActivity());
        runFor(500);
        // The 500 ms lets the refused captcha be replaced by a fresh one from the server.
        assertNotEquals("a new captcha after the refusal", shown, server.lastCaptcha());
    }

    @Test
    public void aResetCodeSetsTheNewPasswordAndLeadsToLogin() throws Exception {
        server.addAccount("13800000008", "secret8");
        ResetPasswordActivity reset = StartJobsTest.open(screens, ResetPasswordActivity.class, null);
        type(reset, R.id.et_reset_phone, "13800000008");
        // Taken before the tap, so the elapsed seconds computed below are never less than the
        // countdown's real age, which keeps the lower bound lenient.
        long start = System.currentTimeMillis();
        click(reset, R.id.reset_bt_getcode);
        waitFor("the reset code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.lastCode("13800000008") != null;
            }
        });
        // one tap, one countdown: a second a step, the button disabled all along
        TextView getCode = (TextView) reset.findViewById(R.id.reset_bt_getcode);
        // Six checks half a second apart cover about three seconds of the countdown.
        for (int i = 0; i < 6; i++) {
            runFor(500);
            long seconds = (System.currentTimeMillis() - start) / 1000;
            String label = getCode.getText().toString();
            assertFalse(label, getCode.isEnabled());
            // The label reads N秒后重新获取; with the suffix stripped, N must be at least 59 minus the
            // elapsed seconds. For example, after 2 s it must read 57 or more.
            assertTrue(label + " after " + seconds + " s", Integer.parseInt(label.replace("秒后重新获取", "")) >= 59 - seconds);
        }
        type(reset, R.id.reset_et_messager, server.lastCode("13800000008"));
        // The next button is enabled once the reset code is typed.
        assertTrue(reset.findViewById(R.id.reset_btn_next).isEnabled());
        click(reset, R.id.reset_btn_next);

        NewPassWordActivity newPassword = StartJobsTest.open(screens, NewPassWordActivity.class,
                waitForStart(reset, NewPassWordActivity.class));
        type(newPassword, R.id.et_newpwd, "newpass8");
        type(newPassword, R.id.et_repassword, "newpass9");
        click(newPassword, R.id.btn_ok);
        // A mismatched pair is refused before the format is checked.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(newPassword, R.id.et_newpwd, "new-pass");
        type(newPassword, R.id.et_repassword, "new-pass");
        click(newPassword, R.id.btn_ok);
        // A matching pair that holds a hyphen still fails the letters-and-digits rule.
        assertEquals("密码格式不正确，请输入6-16位字母和数字", ShadowToast.getTextOfLatestToast());

        type(newPassword, R.id.et_newpwd, "newpass8");
        type(newPassword, R.id.et_repassword, "newpass8");
        click(newPassword, R.id.btn_ok);
        waitForStart(newPassword, LoginActivity.class);
        // Logging in with the new password proves the server stored it.
        ApiClientTest.logIn("13800000008", "newpass8");
    }
}

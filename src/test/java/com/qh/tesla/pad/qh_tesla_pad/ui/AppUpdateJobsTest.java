/*
 * Checks the app update from the server's answer to the installer: StubServer advertises a latest
 * version and whether it is forced. SplashActivity checks it at start and shows a PopupWindow, and
 * MyFragment's version row offers the same update through an alert dialog. setUp clears
 * FileProvider's cached roots, grants permissions, skips the first-run screens, allows package
 * installs and gives the installed app a signature. archive then sets what the package manager
 * reports for the file downloaded to apk, so each test chooses whether the download matches the
 * app's package and signer. Every flow continues asynchronously, so results are read through
 * waitFor.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import static com.qh.tesla.pad.qh_tesla_pad.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.PopupWindow;

import com.qh.tesla.pad.qh_tesla_pad.AppTestSupport;
import com.qh.tesla.pad.qh_tesla_pad.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import server.StubServer;

/** The app update: SplashActivity's check at start and MyFragment's version row. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateJobsTest {
    /**
     * The download target, inside the storage folder of the current test.
     */
    private String apk;
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        apk = Environment.getExternalStorageDirectory() + "/qh_tv/qh_tesla_pad.apk";
        // FileProvider keeps the roots it found first, but each test has its own storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static map, so it can only be reached through reflection with
        // setAccessible.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        shadowOf(app).grantPermissions(AppTestSupport.PERMISSIONS);
        AppTestSupport.pastFirstRun(app);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.setCanRequestPackageInstalls(true);
        // The installed app's signature; a downloaded archive is accepted only when archive()
        // gives it this same package name and signature.
        pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("0a0b")};
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetManagers();
        server.stop();
    }

    /**
     * Waits until the latest popup is showing, then returns that popup object, which a later test
     * compares by identity.
     */
    private PopupWindow updatePopup() throws Exception {
        waitFor("the update popup", new Callable<Boolean>() {
            public Boolean call() {
                PopupWindow p = shadowOf(app).getLatestPopupWindow();
                return p != null && p.isShowing();
            }
        });
        return shadowOf(app).getLatestPopupWindow();
    }

    private void archive(String packageName, String signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[]{new Signature(signature)};
        // The info is tied to the apk path, so it describes exactly the file the update writes
        // there.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk, info);
    }

    @Test
    public void aForcedUpdateDownloadsThePackageAndHandsItToTheInstaller() throws Exception {
        // true marks the update as forced.
        server.setLatestApp("3.3.0", true);
        archive(app.getPackageName(), "0a0b");
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        PopupWindow popup = updatePopup();
        // A forced update hides the cancel button, so the start cannot go on without updating.
        assertFalse(popup.getContentView().findViewById(R.id.btn_cancel).isShown());
        popup.getContentView().findViewById(R.id.btn_update).performClick();
        waitFor("the installer", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(splash).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(splash).getNextStartedActivity();
        // The installer is started with ACTION_VIEW and the package-archive MIME type, and the
        // full 4096-byte file must be on disk.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(4096, new File(apk).length());
        // After handing the package to the installer, a forced update kills the app's own process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void aPackageOfAnotherSignerOrPackageIsRefusedAndDeleted() throws Exception {
        server.setLatestApp("3.3.0", true);
        // One archive has the right package but another signature, the other has the right
        // signature but another package; both must be refused.
        String[][] archives = {{app.getPackageName(), "0c0d"}, {"com.example.other", "0a0b"}};
        for (String[] archive : archives) {
            archive(archive[0], archive[1]);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            PopupWindow popup = updatePopup();
            popup.getContentView().findViewById(R.id.btn_update).performClick();
            waitFor("the refusal", new Callable<Boolean>() {
                public Boolean call() {
                    return "安装包校验失败，请稍候再试".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
                }
            });
            // A refused file is deleted, no installer is started, and the popup stays showing.
            assertFalse(new File(apk).exists());
            assertNull(shadowOf(splash).getNextStartedActivity());
            assertTrue(popup.isShowing());
            // Dismissing the popup and clearing the toasts keeps this round from satisfying the
            // next round's waits.
            popup.dismiss();
            ShadowToast.reset();
        }
    }

    @Test
    public void anOptionalUpdateCanBeSkippedAndNoNewerVersionAsksNothing() throws Exception {
        // 3.2.10 is offered while 3.2.2 further down is not, so versions compare part by part as
        // numbers: compared as text, 3.2.10 would sort before 3.2.2.
        server.setLatestApp("3.2.10", false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        PopupWindow popup = updatePopup();
        popup.getContentView().findViewById(R.id.btn_cancel).performClick();
        // Cancelling an optional update goes on to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        server.setLatestApp("3.2.2", true);
        final SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("the start going on", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(again).peekNextStartedActivity() != null;
            }
        });
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // The latest popup is still the first one, so no popup was shown for 3.2.2.
        assertSame(popup, shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void myPagesVersionRowOffersTheNewerVersionAndInstallsIt() throws Exception {
        server.setLatestApp("3.3.0", false);
        // Signs in through DownloadJobsTest's helper, so MainActivity starts with a user.
        DownloadJobsTest.signIn(server);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens tab 4, where a red dot must appear because 3.3.0 is newer.
        main.tabHost.getTabWidget().getChildAt(4).performClick();
        waitFor("the red dot", new Callable<Boolean>() {
            public Boolean call() {
                View dot = main.findViewById(R.id.iv_update_red);
                return dot != null && dot.isShown();
            }
        });
        main.findViewById(R.id.rl_version).performClick();
        // Confirming the dialog leads to the download and then the installer.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the installer", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        assertEquals("application/vnd.android.package-archive", shadowOf(main).getNextStartedActivity().getType());
        assertEquals(4096, new File(apk).length());
    }
}

/*
 * Drives the app from launch to its home screen inside Robolectric on a 1280x800 landscape tablet,
 * doing only what a device's user or system would. start() brings up the stub server and builds
 * SplashActivity from the package's launch intent. In order, it handles the privacy dialog, the
 * permission request and the guide pager, then waits for the splash to start its next activity and
 * builds MainActivity from that intent. It then runs the services MainActivity asked for and waits
 * for the home pager to fill. Each stop calls screen(), which uses the folder and count fields to
 * number the PNGs in the order they are taken.
 */
package com.qh.tesla.pad.qh_tesla_pad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.qh.tesla.pad.qh_tesla_pad.ui.MainActivity;
import com.qh.tesla.pad.qh_tesla_pad.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import server.StubServer;

/**
 * The README's start command (not a test; surefire's default includes skip it):
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the server replacement, launches SplashActivity with the base URL pointed at it and does
 * the host's part only (grants the permissions asked for, agrees to the privacy dialog, pages through the
 * guide and taps its button) until MainActivity shows; prints each screen and draws it to screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartApp {
    /**
     * Relative to the working directory; start() creates it with mkdirs before the first screen is
     * written.
     */
    private final File folder = new File("screens");
    /**
     * Incremented before each file name is built, so the first PNG is 01-..., the second 02-...,
     * and names sort in capture order.
     */
    private int count;

    @Test
    public void start() throws Exception {
        StubServer server = AppTestSupport.startServer();
        System.out.println("[start] server replacement on " + System.getProperty("qh.api.base"));
        // The finally block stops the server even when a wait times out or a cast or lookup fails.
        try {
            Application app = RuntimeEnvironment.getApplication();
            folder.mkdirs();
            final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                    app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
            // Lets the splash's scheduled work run before the code looks for what it shows.
            AppTestSupport.runFor(500);
            // Null when the splash did not add the dialog; the agree step is then skipped.
            DialogFragment privacy = (DialogFragment) splash.getFragmentManager().findFragmentByTag("123");
            if (privacy != null) {
                screen(splash, "privacy dialog");
                // Clicks through the real button, so the splash's own handler decides what happens
                // next.
                privacy.getView().findViewById(R.id.privacy_agree).performClick();
                AppTestSupport.runFor(500);
            }
            // Null when the splash asked for no permission.
            ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
            if (asked != null) {
                System.out.println("[start] the host grants " + Arrays.toString(asked.requestedPermissions));
                // Robolectric records the permission request as a started activity; taking it off
                // the queue here keeps the wait below from mistaking it for the screen after the
                // splash.
                shadowOf(splash).getNextStartedActivity(); // the system's permission screen
                shadowOf(app).grantPermissions(asked.requestedPermissions);
                // Robolectric does not call back by itself, so the result is delivered by hand.
                // The new int array is all zeros, which is PackageManager.PERMISSION_GRANTED for
                // each permission.
                splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                        new int[asked.requestedPermissions.length]);
                AppTestSupport.runFor(500);
            }
            final ViewPager guide = (ViewPager) splash.findViewById(R.id.vp_splash);
            // isShown is false when the pager or any parent is hidden, which is how a start
            // without the guide is detected.
            if (guide.isShown()) {
                for (int page = 0; page < guide.getAdapter().getCount(); page++) {
                    // Passing false turns off the smooth scroll, so the page is current at once;
                    // the runFor after it lets the page draw before the capture.
                    guide.setCurrentItem(page, false);
                    AppTestSupport.runFor(300);
                    screen(splash, "guide page " + (page + 1) + " of " + guide.getAdapter().getCount());
                }
                splash.findViewById(R.id.btn_come_in).performClick();
            }
            screen(splash, "splash image, update check");
            // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the
            // next line can take the same intent.
            AppTestSupport.waitFor("the screen after the splash", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return shadowOf(splash).peekNextStartedActivity() != null;
                }
            });
            Intent next = shadowOf(splash).getNextStartedActivity();
            // setup() runs the activity through create, start and resume, as a launch would.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // The host runs the services the screen starts, and reports MainActivity as the top task.
            ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
            top.topActivity = next.getComponent();
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
            // Each getNextStartedService call removes one intent, so the loop drains the services
            // MainActivity started and ends on null.
            for (Intent service = shadowOf(main).getNextStartedService(); service != null; service = shadowOf(main).getNextStartedService()) {
                // asSubclass throws if the started component is not a Service.
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                // Creates the service and then delivers one start command (flags 0, start id 1),
                // the order a real start follows.
                Robolectric.buildService(type, service).create().startCommand(0, 1);
                System.out.println("[start] service running: " + type.getSimpleName());
            }
            final ViewPager home = (ViewPager) main.findViewById(R.id.vp_home_new);
            AppTestSupport.waitFor("the home tabs", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // A set adapter with at least one page means the tab titles have arrived.
                    return home.getAdapter() != null && home.getAdapter().getCount() > 0;
                }
            });
            // The home sync dialog closes after 4 s; the pages load meanwhile.
            AppTestSupport.runFor(5000);
            StringBuilder tabs = new StringBuilder();
            for (int i = 0; i < home.getAdapter().getCount(); i++) {
                // Only items after the first get a separator, e.g. "A, B, C".
                tabs.append(i == 0 ? "" : ", ").append(home.getAdapter().getPageTitle(i));
            }
            // The fragment is looked up under the current tab's tag, so a fragment must be
            // registered under that same tag.
            screen(main, "tab " + main.tabHost.getCurrentTabTag() + " (" + main.getSupportFragmentManager()
                    .findFragmentByTag(main.tabHost.getCurrentTabTag()).getClass().getSimpleName() + "), sub-tabs " + tabs);
        } finally {
            server.stop();
        }
    }

    /** Prints the screen and draws its window, with any dialog shown over it, to a PNG. */
    private void screen(Activity activity, String what) throws Exception {
        // The decor view covers the whole window, bars included, so the PNG shows what the screen
        // shows.
        View decor = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor; createBitmap rejects a width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        // getShownDialogs includes dialogs already dismissed; isShowing keeps only those still up.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View window = dialog.getWindow().getDecorView();
                // Dims everything drawn so far with half-transparent black (alpha 128 of 255)
                // before each dialog is drawn on top.
                canvas.drawColor(Color.argb(128, 0, 0, 0));
                canvas.save();
                // Centres the dialog: in a 1280-wide window, a 600-wide dialog is shifted right by
                // 340. save and restore undo the shift before the next dialog.
                canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
        }
        // %02d pads the number, e.g. count 3 gives 03-SplashActivity.png.
        File file = new File(folder, String.format("%02d-%s.png", ++count, activity.getClass().getSimpleName()));
        OutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("[start] screen " + count + ": " + activity.getClass().getSimpleName() + ", " + what + " -> " + file.getPath());
    }
}

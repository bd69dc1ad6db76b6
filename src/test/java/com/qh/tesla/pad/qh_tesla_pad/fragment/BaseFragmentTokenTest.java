/*
 * Checks how BaseFragment handles a request that fails because the access token has expired, using
 * a small fragment subclass that counts its successful loads and its retries. Each test logs in
 * against the server replacement and attaches the fragment to a bare FragmentActivity. It then
 * makes the server expire tokens, calls load, and lets the event loop run for two seconds before
 * reading the counters and AppContext's token state.
 */
package com.qh.tesla.pad.qh_tesla_pad.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import b.a.a.a.e_2;

import com.c.a.a.x;
import com.qh.tesla.pad.qh_tesla_pad.AppTestSupport;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClientTest;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.ui.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** BaseFragment's answer to a 401 "expired": renew the token and retry, or end the login. */
@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTokenTest {

    /** Loads the favourites; a failure goes to handleRequestError with retry type 7. */
    public static class FavouritesFragment extends BaseFragment {
        /**
         * Raised once for each call of the three-argument override; the tests expect it to end at
         * exactly 0 or 1.
         */
        int loaded;
        int retried;

        void load() {
            ApiClient.getCollectionMedias(new x() {
                @Override
                public void a(int statusCode, e_2[] headers, String responseString) {
                    loaded++;
                }

                @Override
                public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
                    // Sends the failure into BaseFragment's shared error handling; the two tests
                    // show this leads either to onRetry or to the login ending.
                    handleRequestError(statusCode, responseString, 7);
                }
            });
        }

        @Override
        protected void onRetry(int code) {
            retried++;
            load();
        }
    }

    private StubServer server;
    private FragmentActivity activity;
    private FavouritesFragment fragment;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        server.addAccount("13800000003", "secret3");
        ApiClientTest.logIn("13800000003", "secret3");
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new FavouritesFragment();
        // commitNow attaches the fragment synchronously, so it is already added when a test calls
        // load.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "favourites").commitNow();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anExpiredTokenIsRenewedAndTheCallRetriedOnce() throws Exception {
        // Kept from before the expiry so the last assertion can prove renewal produced a different
        // token.
        String expired = AppContext.getInstance().getAccessToken();
        server.expireAccessTokens();

        fragment.load();
        AppTestSupport.runFor(2000);

        assertEquals(1, fragment.retried);
        assertEquals(1, fragment.loaded);
        assertNotEquals(expired, AppContext.getInstance().getAccessToken());
    }

    @Test
    public void aRefusedRenewalEndsTheLogin() throws Exception {
        server.expireAccessTokens();
        // With refresh tokens expired too, renewal is refused, so neither a retry nor a successful
        // load should happen.
        server.expireRefreshTokens();

        fragment.load();
        AppTestSupport.runFor(2000);

        assertEquals(0, fragment.retried);
        assertEquals(0, fragment.loaded);
        assertFalse(AppContext.getInstance().isLoggedIn());
        assertNull(AppContext.getInstance().getAccessToken());
        // Ending the login is expected to start LoginActivity from the fragment's host activity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}

package com.qh.tesla.pad.qh_tesla_pad.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import b.a.a.a.e_2;

import com.c.a.a.x;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.api.LoopbackServer;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.LoginUserBean;
import com.qh.tesla.pad.qh_tesla_pad.ui.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** BaseFragment's answer to a 401 "expired": renew the token and retry, or end the login. */
@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTokenTest {

    private static final String EXPIRED = "{\"error\":\"invalid_token\",\"error_description\":\"Access token expired: access-1\"}";

    /** Loads the favourites; on failure it hands the answer to handleRequestError with retry type 7. */
    public static class FavouritesFragment extends BaseFragment {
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

    private LoopbackServer server;
    private FragmentActivity activity;
    private FavouritesFragment fragment;

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
        LoginUserBean user = new LoginUserBean();
        user.setSub("10086");
        user.setAccess_token("access-1");
        user.setRefresh_token("refresh-1");
        AppContext.getInstance().saveLoginUser(user);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new FavouritesFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "favourites").commitNow();
        server.answer("collection/medias", 401, EXPIRED);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void idleUntil(int calls, String path) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (server.calls(path).size() < calls && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void anExpiredTokenIsRenewedAndTheCallRetriedOnce() throws Exception {
        server.answer("collection/medias", 200, "[]");
        server.answer("oauth/token", 200, "{\"access_token\":\"access-2\",\"refresh_token\":\"refresh-1\"}");

        fragment.load();
        idleUntil(2, "collection/medias");

        List<LoopbackServer.Call> refresh = server.calls("oauth/token");
        assertEquals(1, refresh.size());
        assertTrue(refresh.get(0).body.contains("grant_type=refresh_token"));
        assertTrue(refresh.get(0).body.contains("refresh_token=refresh-1"));
        List<LoopbackServer.Call> calls = server.calls("collection/medias");
        assertEquals(2, calls.size());
        assertEquals("Bearer access-2", calls.get(1).authorization);
        assertEquals(1, fragment.retried);
        assertEquals(1, fragment.loaded);
        assertEquals("access-2", AppContext.getInstance().getAccessToken());
    }

    @Test
    public void aRefusedRenewalEndsTheLogin() throws Exception {
        server.answer("oauth/token", 401,
                "{\"error\":\"invalid_token\",\"error_description\":\"Invalid refresh token (expired): refresh-1\"}");

        fragment.load();
        idleUntil(1, "oauth/token");

        assertEquals(0, fragment.retried);
        assertFalse(AppContext.getInstance().isLoggedIn());
        assertNull(AppContext.getInstance().getAccessToken());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}

package com.qh.tesla.pad.qh_tesla_pad.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import b.a.a.a.e_2;

import com.alibaba.fastjson.JSON;
import com.c.a.a.x;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.LoginUserBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/** The HTTP client's token modes and bodies, through ApiClient, against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private LoopbackServer server;
    private final AtomicInteger answers = new AtomicInteger();
    private final x counting = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            answers.incrementAndGet();
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            answers.incrementAndGet();
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
        LoginUserBean user = new LoginUserBean();
        user.setSub("10086");
        user.setAccess_token("access-1");
        user.setRefresh_token("refresh-1");
        user.setNickname("nick");
        AppContext.getInstance().saveLoginUser(user);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void await(AtomicInteger count, int expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (count.get() < expected && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(expected, count.get());
    }

    @Test
    public void userCallsCarryTheAccessTokenAndTouristCallsTheClientCredentials() throws Exception {
        ApiClient.getCollectionMedias(counting);
        await(answers, 1);
        ApiClient.getTouristAlbums(counting);
        await(answers, 2);
        ApiClient.getMediaPlayUrl("v1", counting);
        await(answers, 3);

        LoopbackServer.Call user = server.calls("collection/medias").get(0);
        assertEquals("GET", user.method);
        assertEquals("Bearer access-1", user.authorization);
        LoopbackServer.Call tourist = server.calls("tourist/albums").get(0);
        assertEquals("Basic cWgtdGVzbGEtYXBwOg==", tourist.authorization);
        // clearAccessToken: the next call goes without a token
        LoopbackServer.Call cleared = server.calls("media/v1/play/V2").get(0);
        assertEquals("POST", cleared.method);
        assertNull(cleared.authorization);
    }

    @Test
    public void loginSendsAFormAndCollectSendsJson() throws Exception {
        ApiClient.loginWithPassword("13800000000", "secret", counting);
        await(answers, 1);
        ApiClient.addToCollection(42, counting);
        await(answers, 2);

        LoopbackServer.Call login = server.calls("oauth/token").get(0);
        assertEquals("POST", login.method);
        assertTrue(login.contentType.startsWith("application/x-www-form-urlencoded"));
        assertTrue(login.body.contains("grant_type=password"));
        assertTrue(login.body.contains("username=13800000000"));
        assertTrue(login.body.contains("client_id=qh-tesla-app"));
        assertEquals("Basic cWgtdGVzbGEtYXBwOg==", login.authorization);

        LoopbackServer.Call collect = server.calls("collection").get(0);
        assertEquals("POST", collect.method);
        assertEquals("application/json", collect.contentType);
        assertEquals(42, JSON.parseObject(collect.body).getIntValue("medPubId"));
        assertEquals("Bearer access-1", collect.authorization);
    }
}

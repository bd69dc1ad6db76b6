/*
 * Checks which Authorization header ApiClient sends for user, tourist and play-URL calls, and that
 * the choice follows the sending thread. LoopbackServer records each request. Answer gathers the
 * client's callbacks, and its await() blocks until one more answer has arrived. logIn() logs in
 * through the real client and stores the user; DownloadManagerTest also uses it.
 */
package com.qh.tesla.pad.qh_tesla_pad.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import b.a.a.a.e_2;

import com.c.a.a.x;
import com.qh.tesla.pad.qh_tesla_pad.AppTestSupport;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.bean.LoginUserBean;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;


/** The HTTP client's token modes, through ApiClient, each chosen on the thread that sends. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /** Keeps the last answer. */
    public static class Answer extends x {
        /**
         * Total answers so far; await() watches it rise to detect a new one.
         */
        public int count;
        public int status;
        public String body;

        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            status = statusCode;
            body = responseString;
            count++;
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            // The failure callback forwards to the success one, so failed answers also count and
            // keep their status and body.
            a(statusCode, headers, responseString);
        }

        public Answer await() throws Exception {
            // The target is one more than the count when await is called, so each await waits for
            // the next answer.
            final int expected = count + 1;
            AppTestSupport.waitFor("an answer", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return count >= expected;
                }
            });
            // Fails if more than one answer came in while waiting.
            assertEquals(expected, count);
            return this;
        }
    }

    /** Logs in through ApiClient (a form to oauth/token) and keeps the user as LoginActivity does. */
    public static void logIn(String mobile, String password) throws Exception {
        Answer login = new Answer();
        ApiClient.loginWithPassword(mobile, password, login);
        assertEquals(200, login.await().status);
        LoginUserBean user = JsonUtil.fromJson(login.body, LoginUserBean.class);
        // The user is stored both in memory and in the database.
        AppContext.getInstance().saveLoginUser(user);
        GreenDaoManager.getInstance().saveLoginUser(user);
    }

    @Test
    public void userCallsCarryTheAccessTokenAndTouristCallsTheClientCredentials() throws Exception {
        // The constructor points qh.api.base at the loopback port.
        LoopbackServer server = new LoopbackServer();
        LoginUserBean user = new LoginUserBean();
        user.setSub("10086");
        user.setAccess_token("access-1");
        AppContext.getInstance().saveLoginUser(user);
        final Answer answer = new Answer();
        // The token is chosen on the thread that sends (HomeMainBodyFragment sends from a worker):
        // a worker's tourist call between the main thread's choice and its call leaves the choice.
        ImageLoadHelper.prepareRequest();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                ApiClient.getTouristAlbums(answer);
            }
        });
        worker.start();
        // join makes the worker's tourist call go out before the main thread sends its own.
        worker.join();
        answer.await();
        ImageLoadHelper.get("collection/medias", answer);
        answer.await();
        ApiClient.getMediaPlayUrl("v1", answer);
        answer.await();
        // The recorded calls stay readable after the server stops.
        server.stop();

        LoopbackServer.Call userCall = server.calls("collection/medias").get(0);
        assertEquals("GET", userCall.method);
        // The user call made on the main thread must carry the saved access token.
        assertEquals("Bearer access-1", userCall.authorization);
        assertEquals("Basic cWgtdGVzbGEtYXBwOg==", server.calls("tourist/albums").get(0).authorization);
        LoopbackServer.Call cleared = server.calls("media/v1/play/V2").get(0);
        assertEquals("POST", cleared.method);
        // The play-URL request goes out with no Authorization header at all.
        assertNull(cleared.authorization);
    }
}

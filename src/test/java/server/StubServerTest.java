package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The server replacement through its HTTP interface. */
public class StubServerTest {
    private static final String LOGIN = "grant_type=password&client_id=qh-tesla-app&isAutoLogin=0&username=13800000001&password=";
    private StubServer server;

    @Before
    public void startServer() throws IOException {
        server = StubServer.start(0);
        server.addAccount("13800000001", "secret1");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void wrongPasswordIsRefusedAndAnExpiredTokenIsRefreshed() throws IOException {
        Object[] wrong = call("POST", "oauth/token", null, LOGIN + "nope");
        assertEquals(400, wrong[0]);
        assertEquals("invalid_grant", json(wrong).getString("error"));

        JSONObject login = json(call("POST", "oauth/token", null, LOGIN + "secret1"));
        Object[] history = call("GET", "user/newHistoryVersion", login.getString("access_token"), null);
        assertEquals(200, history[0]);
        assertTrue(json(history).getJSONObject("historyVersions").isEmpty());

        server.expireAccessTokens();
        Object[] expired = call("GET", "user/newHistoryVersion", login.getString("access_token"), null);
        assertEquals(401, expired[0]);
        assertTrue(json(expired).getString("error_description").contains("expired"));

        JSONObject refreshed = json(call("POST", "oauth/token", null,
                "grant_type=refresh_token&client_id=qh-tesla-app&refresh_token=" + login.getString("refresh_token")));
        assertEquals(200, call("GET", "user/newHistoryVersion", refreshed.getString("access_token"), null)[0]);
    }

    @Test
    public void editionAlbumsFollowTheMonthsAskedForAndBought() throws IOException {
        String token = json(call("POST", "oauth/token", null, LOGIN + "secret1")).getString("access_token");
        String path = "category/" + URLEncoder.encode("快乐版", "UTF-8") + "/albums/multi/version?yearMonths=201709,%20201710";
        assertTrue(json(call("GET", path, token, null)).getJSONArray("albumXMedias").isEmpty());

        server.recordPurchase("13800000001", "快乐版", "201709");
        JSONArray albums = json(call("GET", path, token, null)).getJSONArray("albumXMedias");
        assertEquals(1, albums.size());
        assertEquals("认识颜色", albums.getJSONObject(0).getString("name"));
        assertEquals("vid-101", albums.getJSONObject(0).getJSONArray("medias").getJSONObject(0).getString("dataPath"));
    }

    /** {status, body} of one request; form (if any) is sent form-encoded. */
    private Object[] call(String method, String path, String token, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        int status = c.getResponseCode();
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new Object[] {status, new String(out.toByteArray(), "UTF-8")};
    }

    private static JSONObject json(Object[] answer) {
        return JSON.parseObject((String) answer[1]);
    }
}

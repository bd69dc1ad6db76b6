package com.qh.tesla.pad.qh_tesla_pad.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.CookieManager;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.util.LoadingManager;

import java.io.UnsupportedEncodingException;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicHeader;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * The app's HTTP client (not an image helper): a static facade over one AsyncHttpClient that keeps
 * the server's cookies. Paths are relative to the base URL, the system property qh.api.base.
 * prepareRequest/prepare/enableAuthHeader, useTouristToken and clearAccessToken choose the token
 * of the next call only; setContentType sets the body type of the next call only.
 */
public class ImageLoadHelper {

    public static final String DEFAULT_BASE_URL = "https://auth.example/";
    private static final String CLIENT_ID = "qh-tesla-app";

    private static final int TOKEN_NONE = 0;
    private static final int TOKEN_USER = 1;
    private static final int TOKEN_TOURIST = 2;

    private static AsyncHttpClient client;
    private static PersistentCookieStore cookieStore;
    // per thread: HomeMainBodyFragment sends from a worker thread while the screens send from the main one
    private static final ThreadLocal<Integer> nextToken = new ThreadLocal<Integer>() {
        @Override
        protected Integer initialValue() {
            return TOKEN_NONE;
        }
    };
    private static final ThreadLocal<String> nextContentType = new ThreadLocal<String>();

    public static String getBaseUrl() {
        return System.getProperty("qh.api.base", DEFAULT_BASE_URL);
    }

    private static synchronized AsyncHttpClient getClient() {
        if (client == null) {
            // Each call gets its own context over the shared one (the cookie store): sharing one, a call could
            // take another's connection, released meanwhile, and fail unretried ("Connection has been shut down").
            client = new AsyncHttpClient() {
                @Override
                protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext httpContext, HttpUriRequest request,
                                                               String contentType, ResponseHandlerInterface handler, Context context) {
                    return super.newAsyncHttpRequest(httpClient, new BasicHttpContext(httpContext), request, contentType, handler, context);
                }
            };
            cookieStore = new PersistentCookieStore(AppContext.getInstance());
            client.setCookieStore(cookieStore);
        }
        return client;
    }

    /** The next call carries the user's access token. */
    public static void prepareRequest() {
        nextToken.set(TOKEN_USER);
    }

    public static void prepare() {
        prepareRequest();
    }

    public static void enableAuthHeader() {
        prepareRequest();
    }

    /** The next call carries the tourist (client) credentials instead of the user's token. */
    public static void useTouristToken() {
        nextToken.set(TOKEN_TOURIST);
    }

    /** The next call carries no token. */
    public static void clearAccessToken() {
        nextToken.set(TOKEN_NONE);
    }

    public static void setContentType(String contentType) {
        nextContentType.set(contentType);
    }

    /** Drops the per-request state set for a call that was not made. */
    public static void clear() {
        nextToken.set(TOKEN_NONE);
        nextContentType.set(null);
    }

    public static void hideLoading() {
        LoadingManager.getInstance().dismiss();
    }

    /** Hands the session cookies of the HTTP client on to the web views. */
    public static void syncCookies() {
        getClient();
        CookieManager cookieManager = CookieManager.getInstance();
        for (Cookie cookie : cookieStore.getCookies()) {
            cookieManager.setCookie(getBaseUrl(), cookie.getName() + "=" + cookie.getValue());
        }
    }

    // GET; the token chosen before the call
    public static void request(String url, ResponseHandlerInterface handler) {
        get(url, handler);
    }

    // POST form to the token endpoint, with the client credentials
    public static void request(String url, RequestParams params, ResponseHandlerInterface handler) {
        nextToken.set(TOKEN_TOURIST);
        post(url, params, handler);
    }

    // POST body without a token
    public static void request(String url, HttpEntity entity, ResponseHandlerInterface handler) {
        nextToken.set(TOKEN_NONE);
        post(url, entity, handler);
    }

    // DELETE with the user's token
    public static void deleteWithUserToken(String url, ResponseHandlerInterface handler) {
        getClient().delete(null, absolute(url), headers(TOKEN_USER), handler);
    }

    // PUT body with the user's token
    public static void putWithUserToken(String url, HttpEntity entity, ResponseHandlerInterface handler) {
        getClient().put(null, absolute(url), headers(TOKEN_USER), entity, contentType(entity), handler);
    }

    public static void get(String url, ResponseHandlerInterface handler) {
        get(url, (RequestParams) null, handler);
    }

    public static void get(int id, ResponseHandlerInterface handler) {
        get("tourist/content/" + id, handler);
    }

    public static void get(String url, RequestParams params, ResponseHandlerInterface handler) {
        getClient().get(null, absolute(url), headers(nextToken.get()), params, handler);
    }

    // a body is sent, so this is a POST
    public static void get(String url, HttpEntity entity, ResponseHandlerInterface handler) {
        post(url, entity, handler);
    }

    public static void post(String url, ResponseHandlerInterface handler) {
        post(url, (RequestParams) null, handler);
    }

    public static void post(String url, RequestParams params, ResponseHandlerInterface handler) {
        Header[] headers = headers(nextToken.get());
        getClient().post(null, absolute(url), headers, params, contentType(null), handler);
    }

    public static void post(String url, HttpEntity entity, ResponseHandlerInterface handler) {
        Header[] headers = headers(nextToken.get());
        getClient().post(null, absolute(url), headers, entity, contentType(entity), handler);
    }

    // POST with the user's token
    public static void send(String url, HttpEntity entity, ResponseHandlerInterface handler) {
        nextToken.set(TOKEN_USER);
        post(url, entity, handler);
    }

    public static void send(String url, RequestParams params, ResponseHandlerInterface handler) {
        nextToken.set(TOKEN_USER);
        post(url, params, handler);
    }

    /** Sends a raw JSON body to the statistics endpoint. */
    public static void send(String json, ResponseHandlerInterface handler) {
        ByteArrayEntity entity = null;
        try {
            entity = new ByteArrayEntity(json.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        send("data", entity, handler);
    }

    /** A JSON body (application/json). */
    static ByteArrayEntity json(JSONObject body) {
        ByteArrayEntity entity = null;
        try {
            entity = new ByteArrayEntity(body.toJSONString().getBytes("UTF-8"));
            entity.setContentType("application/json");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return entity;
    }

    static String absolute(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return getBaseUrl() + url;
    }

    static String touristAuthorization() {
        return "Basic " + Base64.encodeToString((CLIENT_ID + ":").getBytes(), Base64.NO_WRAP);
    }

    // the token header of this call; the per-call choice is used up here
    private static Header[] headers(int token) {
        nextToken.set(TOKEN_NONE);
        String accessToken = AppContext.getInstance().getAccessToken();
        if (token == TOKEN_USER && !TextUtils.isEmpty(accessToken)) {
            return new Header[]{new BasicHeader("Authorization", "Bearer " + accessToken)};
        }
        if (token == TOKEN_TOURIST) {
            return new Header[]{new BasicHeader("Authorization", touristAuthorization())};
        }
        return new Header[0];
    }

    private static String contentType(HttpEntity entity) {
        String type = nextContentType.get();
        nextContentType.set(null);
        if (type == null && entity != null && entity.getContentType() != null) {
            type = entity.getContentType().getValue();
        }
        return type;
    }
}

/*
 * Holds one OkHttpClient whose interceptor adds the user's bearer token to any request that
 * carries no Authorization header. Retrofit and the two service interfaces are built lazily on
 * first use. resetSession and refreshToken drive the same client directly: they drop pooled
 * connections and renew the access token. The new token is written into AppContext, where the
 * interceptor reads it for every later request.
 */
package com.qh.tesla.pad.qh_tesla_pad.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit side of the server API, on the same base URL as ImageLoadHelper. Every call that
 * names no other credentials carries the user's access token when there is one.
 */
public class RemoteApi {

    private static RemoteApi instance;

    /**
     * Final and built once, so every Retrofit service and the token refresh share one connection
     * pool and the one interceptor.
     */
    private final OkHttpClient client;
    private Retrofit retrofit;
    private PublishService mediaApi;
    private UserApi userApi;

    private RemoteApi() {
        client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // Read on each request, not when the client is built, so a token renewed by
                // refreshToken applies from the next call on.
                String token = AppContext.getInstance().getAccessToken();
                // An explicit header wins: refreshToken sets the tourist Basic credentials, and
                // the interceptor leaves them in place.
                if (request.header("Authorization") == null && !TextUtils.isEmpty(token)) {
                    request = request.newBuilder().header("Authorization", "Bearer " + token).build();
                }
                return chain.proceed(request);
            }
        }).build();
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized RemoteApi getInstance() {
        if (instance == null) {
            instance = new RemoteApi();
        }
        return instance;
    }

    /**
     * The base URL is read once, when Retrofit is first built; a later change of the property does
     * not reach it.
     */
    private synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(ImageLoadHelper.getBaseUrl())
                    .client(client)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public synchronized PublishService getMediaApi() {
        if (mediaApi == null) {
            mediaApi = getRetrofit().create(PublishService.class);
        }
        return mediaApi;
    }

    public synchronized UserApi getUserApi() {
        if (userApi == null) {
            userApi = getRetrofit().create(UserApi.class);
        }
        return userApi;
    }

    /**
     * Called before a failed call is retried: drops the open connections and, for a logged-in
     * user, renews the access token, so the retry goes out afresh. Throws when the renewal fails.
     */
    public void resetSession() {
        // Closes the pooled idle connections, so the retry opens a fresh one.
        client.connectionPool().evictAll();
        // A guest has no refresh token, so for a guest only the connections are dropped.
        if (!TextUtils.isEmpty(AppContext.getInstance().getRefreshToken())) {
            try {
                refreshToken();
            } catch (IOException e) {
                // Rethrown unchecked, so resetSession declares no exception, and the failure still
                // stops the retry.
                throw new IllegalStateException(e);
            }
        }
    }

    /** Renews the access token with the refresh token (oauth/token), on the calling thread. */
    public void refreshToken() throws IOException {
        FormBody body = new FormBody.Builder()
                .add("grant_type", "refresh_token")
                .add("refresh_token", AppContext.getInstance().getRefreshToken())
                .add("client_id", "qh-tesla-app")
                .build();
        Request request = new Request.Builder()
                .url(ImageLoadHelper.getBaseUrl() + "oauth/token")
                .header("Authorization", ImageLoadHelper.touristAuthorization())
                .post(body)
                .build();
        // execute blocks until the answer, so this must not run on the Android main thread, which
        // forbids network access.
        Response response = client.newCall(request).execute();
        try {
            // The body is read before the status check, so a refusal's message can carry the
            // server's text.
            String answer = response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException("token refresh refused: " + response.code() + " " + answer);
            }
            // Only the access token is replaced; the refresh token field keeps its value.
            AppContext.getInstance().setAccessToken(JSONObject.parseObject(answer).getString("access_token"));
        } finally {
            // Closing in finally releases the connection even when reading or parsing throws.
            response.close();
        }
    }
}

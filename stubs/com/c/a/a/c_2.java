// Stands in for com.loopj.android.http.AsyncHttpResponseHandler (obfuscated name com.c.a.a.c_2):
// a(int, e_2[], byte[]) is onSuccess, a(int, e_2[], byte[], Throwable) is onFailure.
package com.c.a.a;

import android.os.Looper;

import b.a.a.a.e_2;
import com.loopj.android.http.AsyncHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

public abstract class c_2 extends AsyncHttpResponseHandler {

    /**
     * Made on a thread without a looper (the app reports from worker threads), the handler answers
     * on the HTTP pool's thread, as older loopj releases did; loopj 1.4.9 would refuse the request
     * with an IllegalArgumentException.
     */
    public c_2() {
        setUsePoolThread(Looper.myLooper() == null);
    }

    public abstract void a(int statusCode, e_2[] headers, byte[] responseBody);

    public abstract void a(int statusCode, e_2[] headers, byte[] responseBody, Throwable error);

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        a(statusCode, e_2.wrap(headers), responseBody);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        a(statusCode, e_2.wrap(headers), responseBody, error);
    }
}

// Stands in for com.loopj.android.http.TextHttpResponseHandler (obfuscated name com.c.a.a.x). It extends
// c_2 (the code widens x to c_2), decodes the body as loopj's TextHttpResponseHandler does, and hands it
// to a(int, headers, String) (onSuccess) / a(int, headers, String, Throwable) (onFailure), declared with
// both header names the callers use (e_2[] and e[]).
package com.c.a.a;

import b.a.a.a.e;
import b.a.a.a.e_2;
import com.loopj.android.http.TextHttpResponseHandler;

public abstract class x extends c_2 {

    @Override
    public void a(int statusCode, e_2[] headers, byte[] responseBody) {
        String response = TextHttpResponseHandler.getResponseString(responseBody, getCharset());
        a(statusCode, headers, response);
        a(statusCode, (e[]) headers, response);
    }

    @Override
    public void a(int statusCode, e_2[] headers, byte[] responseBody, Throwable error) {
        String response = TextHttpResponseHandler.getResponseString(responseBody, getCharset());
        a(statusCode, headers, response, error);
        a(statusCode, (e[]) headers, response, error);
    }

    public void a(int statusCode, e_2[] headers, String responseString) {
    }

    public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
    }

    public void a(int statusCode, e[] headers, String responseString) {
    }

    public void a(int statusCode, e[] headers, String responseString, Throwable throwable) {
    }
}

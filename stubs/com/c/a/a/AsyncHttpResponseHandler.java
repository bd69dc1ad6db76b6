// Stands in for com.loopj.android.http.AsyncHttpResponseHandler under the obfuscated package, with
// b.a.a.a.Header in its callbacks; it is a c_2, so it goes wherever c_2 is expected.
package com.c.a.a;

import b.a.a.a.Header;
import b.a.a.a.e_2;

public abstract class AsyncHttpResponseHandler extends c_2 {

    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

    @Override
    public void a(int statusCode, e_2[] headers, byte[] responseBody) {
        onSuccess(statusCode, headers, responseBody);
    }

    @Override
    public void a(int statusCode, e_2[] headers, byte[] responseBody, Throwable error) {
        onFailure(statusCode, headers, responseBody, error);
    }
}

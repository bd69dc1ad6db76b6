// Stands in for com.loopj.android.http.TextHttpResponseHandler under the obfuscated package, with
// b.a.a.a.Header in its callbacks; it is an x, so it goes wherever x or c_2 is expected.
package com.c.a.a;

import b.a.a.a.Header;
import b.a.a.a.e_2;

public abstract class TextHttpResponseHandler extends x {

    public abstract void onSuccess(int statusCode, Header[] headers, String responseString);

    public abstract void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);

    @Override
    public void a(int statusCode, e_2[] headers, String responseString) {
        onSuccess(statusCode, headers, responseString);
    }

    @Override
    public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
        onFailure(statusCode, headers, responseString, throwable);
    }
}

// Stands in for com.loopj.android.http.RequestParams (obfuscated name com.c.a.a.r).
package com.c.a.a;

import com.loopj.android.http.RequestParams;

public class r extends RequestParams {
}

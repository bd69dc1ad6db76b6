package com.qh.tesla.pad.qh_tesla_pad.api;

import b.a.a.a.e;
import b.a.a.a.e_2;

import com.c.a.a.x;

/**
 * The answer handler of the MessageApi calls. A text answer reaches both callback pairs:
 * onSuccess/onFailure (headers as e_2[]) and handleSuccess/handleFailure (headers as e[]), so a
 * subclass overrides the pair it uses.
 */
public abstract class MessageCallback extends x {

    @Override
    public void a(int statusCode, e_2[] headers, String responseString) {
        onSuccess(statusCode, headers, responseString);
    }

    @Override
    public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
        onFailure(statusCode, headers, responseString, throwable);
    }

    @Override
    public void a(int statusCode, e[] headers, String responseString) {
        handleSuccess(statusCode, headers, responseString);
    }

    @Override
    public void a(int statusCode, e[] headers, String responseString, Throwable throwable) {
        handleFailure(statusCode, headers, responseString, throwable);
    }

    public void onSuccess(int statusCode, e_2[] headers, String responseString) {
    }

    public void onFailure(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
    }

    public void handleSuccess(int statusCode, e[] headers, String responseString) {
    }

    public void handleFailure(int statusCode, e[] headers, String responseString, Throwable throwable) {
    }
}

/*
 * Opens the login screen by starting an explicit intent for LoginActivity from whatever context
 * the caller passes.
 */
package com.qh.tesla.pad.qh_tesla_pad.util;

import android.content.Context;
import android.content.Intent;

import com.qh.tesla.pad.qh_tesla_pad.ui.LoginActivity;

public class LoginNavigator {
    public static void startLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }
}

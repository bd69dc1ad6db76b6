package com.qh.tesla.pad.qh_tesla_pad.widget;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

import com.qh.tesla.pad.qh_tesla_pad.util.LoginNavigator;

/**
 * The "登录" in the register screen's tip (for users who already have an account): a tap opens
 * the login screen.
 */
public class RegisterTipSpan extends ClickableSpan {
    private final Context context;

    public RegisterTipSpan(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        LoginNavigator.startLoginActivity(context);
    }
}

package com.qh.tesla.pad.qh_tesla_pad.util;

import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;

/**
 * Whether a user is logged in, as AppContext records it.
 */
public class LoginChecker {

    public static boolean isLogin() {
        return AppContext.getInstance().isLoggedIn();
    }

    public static boolean checkLogin() {
        return isLogin();
    }
}

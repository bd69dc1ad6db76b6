// Stand-in for the NetEase Yidun captcha SDK (com.netease.nis.captcha), which no public Maven registry
// serves. Only the members the app calls, written from its callers: no verification page is shown.
package com.netease.nis.captcha;

public interface CaptchaListener {
    /** validate: the token the app's server checks (empty when the check failed). */
    void onValidate(String result, String validate, String message);

    void onError(int code, String message);

    void onReady();

    void onClose();
}

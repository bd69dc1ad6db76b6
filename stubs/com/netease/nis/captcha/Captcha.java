// Stand-in for the NetEase Yidun captcha SDK (com.netease.nis.captcha), which no public Maven registry
// serves. Only the members the app calls, written from its callers: no verification page is shown.
package com.netease.nis.captcha;

import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * The verification service. validate() stands for the user passing the check: the configured
 * listener gets onReady, then onValidate with the token "ntes:<captchaId>:<random>", on the main
 * looper. The app's server (the server replacement) accepts each token once.
 */
public class Captcha {
    private static final Captcha INSTANCE = new Captcha();
    private static final SecureRandom RANDOM = new SecureRandom();
    private CaptchaConfiguration configuration;

    public static Captcha getInstance() {
        return INSTANCE;
    }

    public Captcha init(CaptchaConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    public void validate() {
        final CaptchaConfiguration config = configuration;
        if (config == null || config.listener == null) {
            return;
        }
        final String token = "ntes:" + config.captchaId + ":" + String.format(Locale.ROOT, "%016x", RANDOM.nextLong());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                config.listener.onReady();
                config.listener.onValidate("true", token, "");
            }
        });
    }
}

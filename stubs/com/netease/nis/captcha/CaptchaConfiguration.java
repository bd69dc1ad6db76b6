// Stand-in for the NetEase Yidun captcha SDK (com.netease.nis.captcha), which no public Maven registry
// serves. Only the members the app calls, written from its callers: no verification page is shown.
package com.netease.nis.captcha;

import android.content.Context;

/** Which captcha (captchaId) to run and who hears the result. */
public class CaptchaConfiguration {
    final Context context;
    final String captchaId;
    final CaptchaListener listener;
    final boolean debug;

    private CaptchaConfiguration(Builder builder, Context context) {
        this.context = context;
        this.captchaId = builder.captchaId;
        this.listener = builder.listener;
        this.debug = builder.debug;
    }

    public static class Builder {
        private String captchaId;
        private CaptchaListener listener;
        private boolean debug;

        public Builder captchaId(String captchaId) {
            this.captchaId = captchaId;
            return this;
        }

        public Builder listener(CaptchaListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public CaptchaConfiguration build(Context context) {
            return new CaptchaConfiguration(this, context);
        }
    }
}

/*
 * Keeps the time of the last back press and compares each new press against it.
 */
package com.qh.tesla.pad.qh_tesla_pad.util;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.Toast;

/**
 * Press back twice within two seconds to leave; the first press only shows a hint.
 */
public class BackKeyHandler {
    private static final long INTERVAL = 2000;

    private final Activity activity;
    private long lastPressTime;

    public BackKeyHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns true for back so the caller consumes the key, and false for any other key so the
     * activity handles it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        long now = System.currentTimeMillis();
        // lastPressTime starts at 0, so the first press shows the hint. A hint at time t followed
        // by a press at t+1500 finishes the activity; a press at t+2500 shows the hint again and
        // restarts the window.
        if (now - lastPressTime > INTERVAL) {
            lastPressTime = now;
            Toast.makeText(activity, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        } else {
            activity.finish();
        }
        return true;
    }
}

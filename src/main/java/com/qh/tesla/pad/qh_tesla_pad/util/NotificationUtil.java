/*
 * Sets up the app's single notification channel, reads whether notifications are allowed, and
 * sends that switch to the server through ApiClient, whose response is only logged.
 */
package com.qh.tesla.pad.qh_tesla_pad.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

import com.c.a.a.x;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;

import b.a.a.a.e_2;

/**
 * The app's notification channel, whether the user allows notifications, and the daily report of
 * that switch.
 */
public class NotificationUtil {
    private static final String CHANNEL_ID = "qh_tesla_pad";

    public static void init(Context context) {
        // Channels exist only from Android 8 on; earlier versions post without one, so nothing is
        // created there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not duplicate it, so init can run on
            // every start.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息通知",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** "0" when notifications are on, "1" when off (op notification-status). */
    public static void reportNotificationState(String status) {
        // Both overrides only write the response text to the log under statistics_new; nothing is
        // retried or returned to the caller.
        ApiClient.statisticNotificationStatus(status, new x() {
            @Override
            public void a(int statusCode, e_2[] headers, String responseString) {
                LogUtil.log("statistics_new", "通知开关状态统计onSuccess" + responseString);
            }

            @Override
            public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
                LogUtil.log("statistics_new", "通知开关状态统计onFailure" + responseString);
            }
        });
    }
}

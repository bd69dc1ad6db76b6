// Stand-in for the JAnalytics Android SDK (cn.jiguang.analytics.android.api), which no public Maven
// registry serves. Only the members the app calls, written from its callers: nothing is sent anywhere.
package cn.jiguang.analytics.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Keeps in memory the identified account; page views are not kept. */
public class JAnalyticsInterface {
    private static Account account;

    /** Nothing to start. */
    public static void init(Context context) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }

    /** Records the account and answers success (code 0) on the main looper. */
    public static void identifyAccount(Context context, Account account, final AccountCallback callback) {
        synchronized (JAnalyticsInterface.class) {
            JAnalyticsInterface.account = account;
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.callback(0, "success");
                }
            });
        }
    }

    /** For tests: the account last identified, or null. */
    public static synchronized Account getIdentifiedAccount() {
        return account;
    }
}

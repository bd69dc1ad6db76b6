// Stand-in for the JAnalytics Android SDK (cn.jiguang.analytics.android.api), which no public Maven
// registry serves. Only the members the app calls, written from its callers: nothing is sent anywhere.
package cn.jiguang.analytics.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Keeps in memory the pages being viewed and the identified account. */
public class JAnalyticsInterface {
    private static final Set<String> openPages = new LinkedHashSet<>();
    private static Account account;

    /** Nothing to start: the events stay in memory. */
    public static void init(Context context) {
    }

    public static synchronized void onPageStart(Context context, String pageName) {
        openPages.add(pageName);
    }

    public static synchronized void onPageEnd(Context context, String pageName) {
        openPages.remove(pageName);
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

    /** For tests: the pages started and not yet ended, in start order. */
    public static synchronized List<String> getOpenPages() {
        return new ArrayList<>(openPages);
    }

    /** For tests: the account last identified, or null. */
    public static synchronized Account getIdentifiedAccount() {
        return account;
    }
}

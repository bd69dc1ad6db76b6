// Stand-in for the JAnalytics Android SDK (cn.jiguang.analytics.android.api), which no public Maven
// registry serves. Only the members the app calls, written from its callers: nothing is sent anywhere.
package cn.jiguang.analytics.android.api;

public interface AccountCallback {
    /** code 0 = success. */
    void callback(int code, String msg);
}

package com.qh.tesla.pad.qh_tesla_pad.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.Toast;

import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;

/**
 * Device facts for layout and analytics: dp to px, screen width, network state, model and OS.
 */
public class DeviceUtil {
    /** getNetworkType: no connection. */
    public static final int NETWORK_NONE = 0;
    /** getNetworkType: Wi-Fi or any other unmetered link. */
    public static final int NETWORK_WIFI = 1;
    /** getNetworkType: 2G or 3G mobile data. */
    public static final int NETWORK_MOBILE = 2;
    /** getNetworkType: 4G or newer mobile data. */
    public static final int NETWORK_MOBILE_FAST = 3;

    /** Rounds to the nearest pixel, e.g. 20 dp at density 1.5 gives 30 px. */
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    /** The layout sizes the screens compute in dp, turned into pixels. */
    public static int scale(int dp) {
        return dpToPx(dp);
    }

    public static int scaleSize(int dp) {
        return dpToPx(dp);
    }

    public static int adaptSize(int dp) {
        return dpToPx(dp);
    }

    /** Width of the screen in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork(AppContext.getInstance());
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable();
    }

    public static boolean isOnline() {
        return isNetworkAvailable();
    }

    public static boolean hasInternet() {
        return isNetworkAvailable();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** One of NETWORK_NONE, NETWORK_WIFI, NETWORK_MOBILE and NETWORK_MOBILE_FAST. */
    public static int getNetworkType() {
        NetworkInfo info = activeNetwork(AppContext.getInstance());
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_WIFI;
        }
        int subtype = info.getSubtype();
        return subtype == TelephonyManager.NETWORK_TYPE_LTE || subtype == TelephonyManager.NETWORK_TYPE_NR
                ? NETWORK_MOBILE_FAST : NETWORK_MOBILE;
    }

    public static void showNetworkTip(Context context) {
        Toast.makeText(context, "网络连接已断开，请检查网络设置", Toast.LENGTH_SHORT).show();
    }

    /** Full-screen window, as the app's other screens use; call before setContentView. */
    public static void setup(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void setupActivity(Activity activity) {
        setup(activity);
    }

    public static void setupWindow(Activity activity) {
        setup(activity);
    }
}

package com.qh.tesla.pad.qh_tesla_pad.util;

import android.content.Context;

/**
 * Boolean flags of the trace list ("游客": the tourist entry is still new). They live in a file of
 * their own: SharedPrefsUtil's file holds a String under the same key "游客" (the tourist
 * year-month), and one file cannot hold both.
 */
public class SpUtils {
    private static final String FILE_NAME = "share_data";

    public static void put(Context context, String key, boolean value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    public static Object get(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }
}

/*
 * Reads and writes single values in one private preferences file named by settingsName, and falls
 * back to the application context when the caller's context is null. Writes use commit, so they
 * finish before the method returns. A reader must use the same type the key was stored with, and a
 * Double is stored as text, so it reads back only through getString2.
 */
package com.qh.tesla.pad.qh_tesla_pad.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;

public class SharedPrefsUtil {

    /**
     * Public and mutable: changing it sends every later read and write to a different file, and
     * values in the old file are no longer seen.
     */
    public static String settingsName = "app_setting";

    public static void putValue(Context context, String key, Object object) {
        Context appContext;
        // A null context falls back to the app singleton, so callers without a component can still
        // write.
        if (context == null) {
            appContext = AppContext.getInstance().getApplicationContext();
        } else {
            appContext = context;
        }
        SharedPreferences sp = appContext.getApplicationContext().getSharedPreferences(settingsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Double) {
            // SharedPreferences has no double setter, so the value is saved as its String.valueOf
            // text; for example, 2.5 becomes "2.5".
            editor.putString(key, String.valueOf(((Double) object).doubleValue()));
        } else if (object instanceof Integer) {
            editor.putInt(key, ((Integer) object).intValue());
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, ((Boolean) object).booleanValue());
        } else if (object instanceof Float) {
            editor.putFloat(key, ((Float) object).floatValue());
        } else if (object instanceof Long) {
            editor.putLong(key, ((Long) object).longValue());
        } else {
            // Any other type, including null (instanceof is false for null), is rejected before
            // anything is written.
            throw new IllegalArgumentException("not support type");
        }

        // commit writes synchronously on the calling thread, and its boolean result is not
        // checked.
        editor.commit();
    }

    /**
     * Unlike putValue, a null context or an empty key makes this return silently instead of
     * falling back to the app context.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        if (context == null || TextUtils.isEmpty(key))
            return;
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(settingsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Returns defaultVal when the key is absent. A key stored as another type makes
     * SharedPreferences throw ClassCastException.
     */
    public static String getString2(Context context, String key, String defaultVal) {
        Context appContext;
        if (context == null) {
            appContext = AppContext.getInstance().getApplicationContext();
        } else {
            appContext = context;
        }
        return appContext.getApplicationContext().getSharedPreferences(settingsName,
                Context.MODE_PRIVATE).getString(key, defaultVal);
    }

    public static int getInt2(Context context, String key, int defaultVal) {
        Context appContext;
        if (context == null) {
            appContext = AppContext.getInstance().getApplicationContext();
        } else {
            appContext = context;
        }
        return appContext.getApplicationContext().getSharedPreferences(settingsName,
                Context.MODE_PRIVATE).getInt(key, defaultVal);
    }

    public static boolean getBoolean2(Context context, String key, boolean defaultVal) {
        Context appContext;
        if (context == null) {
            appContext = AppContext.getInstance().getApplicationContext();
        } else {
            appContext = context;
        }
        return appContext.getApplicationContext().getSharedPreferences(settingsName,
                Context.MODE_PRIVATE).getBoolean(key, defaultVal);
    }

    public static long getLong2(Context context, String key, long defaultVal) {
        Context appContext;
        if (context == null) {
            appContext = AppContext.getInstance().getApplicationContext();
        } else {
            appContext = context;
        }
        return appContext.getApplicationContext().getSharedPreferences(settingsName,
                Context.MODE_PRIVATE).getLong(key, defaultVal);
    }
    

}

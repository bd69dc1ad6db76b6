package com.qh.tesla.pad.qh_tesla_pad.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists of strings (the months of an edition still marked new) kept in a preferences file of
 * their own, named after the edition. init(context, name) picks the file that the following
 * getList and saveList calls use.
 */
public class RecordUtil {
    private static SharedPreferences prefs;

    public static void init(Context context, String name) {
        prefs = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static List<String> getList(String key) {
        List<String> list = JSON.parseArray(prefs.getString(key, "[]"), String.class);
        return list == null ? new ArrayList<String>() : list;
    }

    public static void saveList(String key, List<String> list) {
        prefs.edit().putString(key, JSON.toJSONString(list)).commit();
    }

    /** Picks the file named name; the same as init. */
    public static void addRecord(Context context, String name) {
        init(context, name);
    }

    public static void addRecordYearsMonths(String key, List<String> list) {
        saveList(key, list);
    }

    /** Picks the file named name and empties it. */
    public static void clearRecords(Context context, String name) {
        init(context, name);
        prefs.edit().clear().commit();
    }

    public static void saveRecords(String key, List<String> list) {
        saveList(key, list);
    }
}

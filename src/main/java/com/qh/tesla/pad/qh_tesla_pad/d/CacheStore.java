/*
 * Saves and loads Serializable objects with Java object streams, one file per key directly under
 * the app's cache directory. The key is used as the file name.
 */
package com.qh.tesla.pad.qh_tesla_pad.d;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serializable objects kept on disk by key, one file per key in the app's cache directory.
 */
public class CacheStore {

    /**
     * Only checks that the file exists, so read may still return null for a file that cannot be
     * deserialized.
     */
    public static boolean hasCache(Context context, String key) {
        return new File(context.getCacheDir(), key).exists();
    }

    /**
     * Null when nothing readable is stored under the key.
     */
    public static Serializable read(Context context, String key) {
        try {
            FileInputStream fis = new FileInputStream(new File(context.getCacheDir(), key));
            try {
                return (Serializable) new ObjectInputStream(fis).readObject();
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Overwrites any earlier object under the key. Failures are printed and swallowed, so callers
     * get no sign that the save failed.
     */
    public static void save(Context context, Serializable data, String key) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getCacheDir(), key)));
            try {
                out.writeObject(data);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Static helpers report whether external storage is mounted and how much space is free on external
 * and data storage, in KB. Both free-space methods multiply block size by available blocks. They
 * use the long getters on API 18 and above and the int getters on older versions.
 */
package com.qh.tesla.pad.qh_tesla_pad.d;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

@SuppressWarnings("deprecation")
public class StorageUtils {
    public static long smallSizeBytes = 100 * 1024; // 100KB
    public static long largeSizeBytes = 200 * 1024; // 200KB

    /**
     * 判断filePath是否在外部存储上
     *
     * @param filePath String
     * @return boolean
     */
    public static boolean isOnExternalStorage(String filePath) {
        // This is a substring test, so the path matches if it contains the external root anywhere,
        // not only at its start.
        return filePath.contains(Environment.getExternalStorageDirectory().getAbsolutePath());
    }



    /**
     * 判断外部存储是否可用
     *
     * @return boolean
     */
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 返回外部存储的可用内存（单位：KB） 如果外部存储不可用，返回-1
     *
     * @return long
     */
    public static long getExternalAvailableKb() {
        if (isExternalStorageMounted()) {
            File file = Environment.getExternalStorageDirectory();
            StatFs stats = new StatFs(file.getPath());
            long bytes = 0;
            if (Build.VERSION.SDK_INT >= 18) {
                bytes = stats.getBlockSizeLong();
                bytes = bytes * stats.getAvailableBlocksLong();
            } else {
                bytes = stats.getBlockSize();
                // bytes is a long, so the product cannot overflow int: 4096-byte blocks ×
                // 1,000,000 blocks gives 4,096,000,000 bytes, which is returned as 4,000,000 KB.
                bytes = bytes * stats.getAvailableBlocks();
            }
            return bytes / 1024;
        } else {
            return -1;
        }
    }

    /**
     * 返回应用安装的设备可用内存（单位：KB）
     *
     * @return long
     */
    public static long getDataAvailableKb() {

        // Does the same calculation as getExternalAvailableKb on the app data directory, but
        // without a mount check or a -1 result.
        File file = Environment.getDataDirectory();
        StatFs stats = new StatFs(file.getPath());
        long bytes = 0;
        if (Build.VERSION.SDK_INT >= 18) {
            bytes = stats.getBlockSizeLong();
            bytes = bytes * stats.getAvailableBlocksLong();
        } else {
            bytes = stats.getBlockSize();
            bytes = bytes * stats.getAvailableBlocks();
        }
        return bytes / 1024;
    }
}

package com.qh.tesla.pad.qh_tesla_pad.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Deleting downloaded files and the space figures of the external storage, where downloads go.
 */
public class FileUtils {
    /** Below this much free space (300 MB) downloads are refused. */
    private static final long LOW_SPACE_BYTES = 300L * 1024 * 1024;

    /**
     * Bytes as text with one-letter units, e.g. 0 gives "0B", 1536 gives "1.50K" and 3 MB gives
     * "3.00M".
     */
    public static String formatSize(double size) {
        if (size <= 0) {
            return "0B";
        }
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return df.format(size) + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024) + "K";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024 * 1024)) + "M";
        }
        return df.format(size / (1024 * 1024 * 1024)) + "G";
    }

    /** Deletes a file, or a directory with everything in it. */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    public static void deleteDir(File dir) {
        deleteFile(dir);
    }

    /** Total size in bytes of a file, or of a directory with everything in it. */
    static long getSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getSize(child);
        }
        return size;
    }

    private static StatFs storage() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath());
    }

    private static long getAvailableBytes() {
        return storage().getAvailableBytes();
    }

    private static long getUsedBytes() {
        StatFs stat = storage();
        return stat.getTotalBytes() - stat.getAvailableBytes();
    }

    public static String getAvailableSize() {
        return formatSize(getAvailableBytes());
    }

    public static String getAvailableSpace() {
        return getAvailableSize();
    }

    public static String getUsedSize() {
        return formatSize(getUsedBytes());
    }

    public static String getUsedSpace() {
        return getUsedSize();
    }

    /** Used share of the storage, 0 to 100. */
    public static int getUsedPercent() {
        long total = storage().getTotalBytes();
        return total == 0 ? 0 : (int) (getUsedBytes() * 100 / total);
    }

    public static boolean isSpaceLow() {
        return getAvailableBytes() < LOW_SPACE_BYTES;
    }

    public static boolean isStorageInsufficient() {
        return isSpaceLow();
    }
}

package com.qh.tesla.pad.qh_tesla_pad.util;

import java.io.File;

/**
 * Size of a file or directory, as text ("0B" when it is empty or missing).
 */
public class FileSizeUtil {

    public static String getFormattedSize(String path) {
        return FileUtils.formatSize(FileUtils.getSize(new File(path)));
    }

    public static String formatSize(String path) {
        return getFormattedSize(path);
    }
}

package com.qh.tesla.pad.qh_tesla_pad.util;

/**
 * Keeps the order facts of a member whose order is still running (login and splash, after the
 * expire-rule check): the order type and the latest purchased month and edition. The month and
 * edition are the ones the play-time ("maxMonth") and new-year ("newYearMaxMonth",
 * "newYearMaxVersion") statistics read.
 */
public class OrderTypeUtil {

    public static void save(String type, String maxMonth, String maxVersion) {
        SharedPrefsUtil.putValue(null, "orderType", type == null ? "" : type);
        SharedPrefsUtil.putValue(null, "maxMonth", maxMonth == null ? "" : maxMonth);
        SharedPrefsUtil.putValue(null, "newYearMaxMonth", maxMonth == null ? "" : maxMonth);
        SharedPrefsUtil.putValue(null, "newYearMaxVersion", maxVersion == null ? "" : maxVersion);
    }
}

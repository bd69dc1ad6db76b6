/*
 * Maps the SIM's subscriber ID to a fixed operator label by its leading digits. Returns null when
 * the ID is missing or empty, or when its prefix is not one of the four listed codes.
 */
package com.qh.tesla.pad.qh_tesla_pad.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;

public class CarrierUtil {
    public static String getCarrierName() {
        String iNetOperator;
        TelephonyManager telephonyManager = (TelephonyManager) AppContext.getApp().getSystemService(Context.TELEPHONY_SERVICE);
        String IMSI = telephonyManager.getSubscriberId();
        if (IMSI == null || IMSI.equals("")) {
            return null;
        } else if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
            iNetOperator = "中国移动";
        } else if (IMSI.startsWith("46001")) {
            iNetOperator = "中国联通";
        } else if (IMSI.startsWith("46003")) {
            iNetOperator = "中国电信";
        } else {
            iNetOperator = null;
        }
        return iNetOperator;
    }
}

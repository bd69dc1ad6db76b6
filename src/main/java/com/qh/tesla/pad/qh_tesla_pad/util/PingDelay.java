/*
 * Measures latency to the Wi-Fi gateway. It runs the system ping binary for four packets and keeps
 * the integer part of the average round-trip time from ping's summary line. getPingDelay gets the
 * gateway through getGatewayIp and intToIp, then reads ping's output until the stream ends, so the
 * call blocks for the whole ping run. Integer.MAX_VALUE means no result was obtained.
 */
package com.qh.tesla.pad.qh_tesla_pad.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 通过 ping 网关测量网络延迟
 */

public class PingDelay {
    public static final String TAG = "w";

    /**
     * 获得延迟时间，无法取得时返回 Integer.MAX_VALUE
     */
    public static int getPingDelay(Context context) {
        // A null context fails here with an exception before any process is started.
        com.google.gson.internal.$Gson$Preconditions.checkNotNull(context);
        Process process = null;
        BufferedReader reader = null;
        String delay = new String();
        try {
            String ip = getGatewayIp(context.getApplicationContext());
            process = Runtime.getRuntime().exec(String.format("/system/bin/ping -c 4 %s", ip));
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                LogUtil.debug(TAG, line);
                if (line.contains("avg")) {
                    // Take a summary such as "rtt min/avg/max/mdev = 1.234/5.678/9.012/0.345 ms".
                    // Searching from index 20 skips the label's slashes and finds the slash after
                    // 1.234 at index 28. The next dot is at index 30, so delay becomes "5".
                    int i = line.indexOf("/", 20);
                    int j = line.indexOf(".", i);
                    delay = line.substring(i + 1, j);
                }
            }
            LogUtil.debug(TAG, String.format("delay is %s", delay));
            if (!TextUtils.isEmpty(delay)) {
                return Integer.valueOf(delay);
            } else {
                return Integer.MAX_VALUE;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        // Reached only when an IOException was caught.
        return Integer.MAX_VALUE;
    }

    /**
     * 获得网关IP  格式x . x . x . x
     */
    public static String getGatewayIp(Context mContext) {
        WifiManager mWifiManager;
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo mDhcpInfo = mWifiManager.getDhcpInfo();
        return intToIp(mDhcpInfo.gateway);
    }

    /**
     * The lowest byte becomes the first octet: 0x0101A8C0 gives 192.168.1.1. Each shift brings the
     * next byte down into the low eight bits.
     */
    private static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >>= 8) & 0xFF) + "." + ((i >>= 8) & 0xFF) + "."
                + (i >>> 8 & 0xFF);
    }
}

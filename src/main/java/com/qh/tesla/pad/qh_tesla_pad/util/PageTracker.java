/*
 * Reports page start and end events to JAnalytics under the given page name with "_android_pad"
 * appended, so both calls for one page use the same key. Both methods return silently when the
 * context is null or the name is null or empty.
 */
package com.qh.tesla.pad.qh_tesla_pad.util;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;

public class PageTracker {

    /**
     * @Title: trackPageStart
     * @Description: "起始页面"统计
     *
     * @param nameResource
     *            页面名称
     */
    public static void trackPageStart(Context context, final String nameResource) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(nameResource)) {
            return;
        }
        // For example, "home" is reported as "home_android_pad".
        StringBuffer stringBuffer = new StringBuffer(nameResource + "_android_pad");
        if (context != null) {
            JAnalyticsInterface.onPageStart(context, stringBuffer.toString());
        }
    }

    /**
     * @Title: trackPageEnd
     * @Description: "结束页面"统计
     *
     * @param nameResource
     *            页面名称
     */
    public static void trackPageEnd(Context context, final String nameResource) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(nameResource)) {
            return;
        }
        // Built exactly as in trackPageStart, so the start and end events for one page carry an
        // identical name.
        StringBuffer stringBuffer = new StringBuffer(nameResource + "_android_pad");
        if (context != null) {
            JAnalyticsInterface.onPageEnd(context, stringBuffer.toString());
        }
    }

}

/*
 * Posts a record that a help page was opened, with the same path, userId and time fields that
 * DownloadRecorder builds, through DownloadRecorder.post, so a failed record joins that queue and
 * is resent by sync().
 */
package com.qh.tesla.pad.qh_tesla_pad.api;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.HelpBean;

/**
 * Records that a help page was opened (record/help).
 */
public class HelpTracker {

    public static void track(Context context, HelpBean help) {
        JSONObject record = new JSONObject();
        record.put("path", "record/help");
        record.put("userId", AppContext.getInstance().getUserId());
        record.put("time", System.currentTimeMillis());
        // The simple class name of the given context, e.g. the activity that showed the help.
        record.put("page", context.getClass().getSimpleName());
        record.put("description", help.getDescription());
        record.put("originUrl", help.getOriginUrl());
        record.put("outUrl", help.getOutUrl());
        DownloadRecorder.post(record);
    }
}

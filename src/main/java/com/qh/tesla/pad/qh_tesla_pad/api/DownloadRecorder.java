/*
 * Builds JSON records of logins, downloads and play time. Each record is stamped with its path,
 * the user id and the current time, then posted through ImageLoadHelper with the user's token. A
 * record whose post fails is queued in a shared list. sync() takes the whole queue and posts each
 * record again, and one that fails again is queued for the next sync. HelpTracker reuses post, so
 * its records are retried the same way.
 */
package com.qh.tesla.pad.qh_tesla_pad.api;

import b.a.a.a.e_2;

import com.alibaba.fastjson.JSONObject;
import com.c.a.a.x;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the account's records of logins, downloads and play time on the server (record/*). A
 * record the server did not take is kept and sent again by sync().
 */
public class DownloadRecorder {

    private static final String TAG = "DownloadRecorder";
    /**
     * Shared by the failure callbacks and sync(), so every access locks on the list itself.
     */
    private static final List<JSONObject> unsent = new ArrayList<JSONObject>();

    public static void logLogin(String clientId) {
        JSONObject record = record("record/login");
        record.put("clientId", clientId);
        post(record);
    }

    public static void recordDownload(String yearMonth, String name, String id, String caseType,
                                      String albumId, String mediaId, String appVersion) {
        JSONObject record = record("record/download");
        record.put("yearMonth", yearMonth);
        record.put("name", name);
        record.put("id", id);
        record.put("caseType", caseType);
        record.put("albumId", albumId);
        record.put("mediaId", mediaId);
        record.put("appVersion", appVersion);
        post(record);
    }

    public static void recordPlayTime(String yearMonth, String name, String id, String downloadType,
                                      String mediaId, String mediaType, String appVersion, String duration) {
        JSONObject record = record("record/playTime");
        record.put("yearMonth", yearMonth);
        record.put("name", name);
        record.put("id", id);
        record.put("downloadType", downloadType);
        record.put("mediaId", mediaId);
        record.put("mediaType", mediaType);
        record.put("appVersion", appVersion);
        record.put("duration", duration);
        post(record);
    }

    /**
     * A second shape for record/playTime: int start and end times and a source type, id and name,
     * in place of year-month, download type and duration.
     */
    public static void recordPlayTime(int startTime, int endTime, String name, String id,
                                      String sourceType, String sourceId, String sourceName) {
        JSONObject record = record("record/playTime");
        record.put("startTime", startTime);
        record.put("endTime", endTime);
        record.put("name", name);
        record.put("id", id);
        record.put("sourceType", sourceType);
        record.put("sourceId", sourceId);
        record.put("sourceName", sourceName);
        post(record);
    }

    /** Sends again the records that did not reach the server. */
    public static void sync() {
        List<JSONObject> records;
        synchronized (unsent) {
            // Copies and empties the queue under the lock, then posts outside it, so the loop
            // never walks a list that failure callbacks are adding to; records that fail again
            // land in the emptied queue.
            records = new ArrayList<JSONObject>(unsent);
            unsent.clear();
        }
        for (JSONObject record : records) {
            post(record);
        }
    }

    /**
     * The path is also a body field; post reads it back to address the request and to log it.
     */
    private static JSONObject record(String path) {
        JSONObject record = new JSONObject();
        record.put("path", path);
        record.put("userId", AppContext.getInstance().getUserId());
        record.put("time", System.currentTimeMillis());
        return record;
    }

    static void post(final JSONObject record) {
        // send sets the user token for this one call, and the path is resolved against the base
        // URL.
        ImageLoadHelper.send(record.getString("path"), ImageLoadHelper.json(record), new x() {
            @Override
            public void a(int statusCode, e_2[] headers, String responseString) {
                LogUtil.log(TAG, record.getString("path") + " " + statusCode);
            }

            @Override
            public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
                LogUtil.log(TAG, record.getString("path") + " failed " + statusCode);
                // The same object is queued unchanged, so a retry carries the original time stamp
                // and user id.
                synchronized (unsent) {
                    unsent.add(record);
                }
            }
        });
    }
}

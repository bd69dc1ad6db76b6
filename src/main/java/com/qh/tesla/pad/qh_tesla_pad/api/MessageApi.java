/*
 * Calls the message centre endpoints through ImageLoadHelper. The three list and count reads hand
 * the answer to the caller's MessageCallback. The other calls only log their status through
 * LogCallback. A read calls prepareRequest right before get, because get uses the token chosen on
 * this thread and then resets the choice. Writes go through send, which chooses the user token
 * itself.
 */
package com.qh.tesla.pad.qh_tesla_pad.api;

import b.a.a.a.e_2;

import com.alibaba.fastjson.JSONObject;
import com.c.a.a.x;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.MessageBean;
import com.qh.tesla.pad.qh_tesla_pad.util.LogUtil;

import cn.jpush.android.api.JPushInterface;

/**
 * The message centre's calls: the list, the notices, the unread count, the read state and the
 * push device binding. All go with the user's token.
 */
public class MessageApi {

    private static final String TAG = "MessageApi";

    public static void getMessageList(int page, int size, MessageCallback callback) {
        // Without it the get would find no token chosen and go out with no Authorization header.
        ImageLoadHelper.prepareRequest();
        // Page and size go into the query unchecked: page 2, size 10 gives
        // message/list?page=2&size=10.
        ImageLoadHelper.get("message/list?page=" + page + "&size=" + size, callback);
    }

    public static void getNoticeMessages(MessageCallback callback) {
        ImageLoadHelper.prepareRequest();
        ImageLoadHelper.get("message/notices", callback);
    }

    public static void requestUnreadCount(MessageCallback callback) {
        ImageLoadHelper.prepareRequest();
        ImageLoadHelper.get("message/unreadCount", callback);
    }

    /** Fetches the first page of messages after the start; the answer is only logged. */
    public static void requestMessages() {
        ImageLoadHelper.prepareRequest();
        // The first 20 messages, page 0.
        ImageLoadHelper.get("message/list?page=0&size=20", new LogCallback("requestMessages"));
    }

    public static void markRead(MessageBean message) {
        JSONObject obj = new JSONObject();
        obj.put("messageId", message.getMessageId());
        ImageLoadHelper.send("message/read", ImageLoadHelper.json(obj), new LogCallback("markRead"));
    }

    public static void updateReadState(MessageBean message) {
        // Identical to markRead; both post only the message id.
        markRead(message);
    }

    /** Tells the server the push registration id of this device. */
    public static void bindDevice() {
        JSONObject obj = new JSONObject();
        // The push registration id is paired with the current user id, so the server can target
        // this device.
        obj.put("deviceId", JPushInterface.getRegistrationID(AppContext.getInstance()));
        obj.put("userId", AppContext.getInstance().getUserId());
        ImageLoadHelper.send("message/bindDevice", ImageLoadHelper.json(obj), new LogCallback("bindDevice"));
    }

    /**
     * Logs the action name and status; a failure also logs the answer body.
     */
    private static class LogCallback extends x {
        private final String action;

        LogCallback(String action) {
            this.action = action;
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            LogUtil.log(TAG, action + " " + statusCode);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            LogUtil.log(TAG, action + " failed " + statusCode + " " + responseString);
        }
    }
}

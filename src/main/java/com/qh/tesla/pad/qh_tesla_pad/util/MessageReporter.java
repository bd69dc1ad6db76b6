/*
 * Reports that a marketing message was read by posting a JSON record to "message/record".
 * `reportMessageRead` skips messages already flagged as read, fills device details and message
 * fields with fixed request, type and response codes, and hands them to `postRecord`. `postRecord`
 * sends nothing without an app instance or access token. Its `MessageReadCallback` only logs the
 * outcome and does not retry.
 */
package com.qh.tesla.pad.qh_tesla_pad.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.qh.tesla.pad.qh_tesla_pad.api.ImageLoadHelper;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.MessageBean;

import java.io.UnsupportedEncodingException;

public class MessageReporter {
  private final static String TAG = "c";
  private static String keyDeviceId = "deviceId";
  private static String keyDeviceBrand = "deviceBrand";
  private static String keySendRequest = "sendRequest";
  private static String keyMsgType = "msgType";
  private static String keyMsgTime = "msgTime";
  private static String keyMsgPurpose = "msgPurpose";
  private static String keySendResponse = "sendResponse";
  private static String keySendMsg = "sendMsg";
  private static String keyMarketingId = "marketingID";
  private static String keyMsgId = "msgID";

  /**
   * Returns "" when the app context is not yet available.
   */
  private static String getAndroidId() {
    Context context = AppContext.getInstance();
    if (null == context) {
      return "";
    }

    return Settings.System.getString(context.getContentResolver(),
        Settings.Secure.ANDROID_ID);
  }

  private static String getDeviceModel() {
    return Build.MODEL;
  }

  /**
   * Only unread messages are reported: those whose read flag is empty, null or "0". Any other
   * value logs "has flag read" and returns.
   */
  public static void reportMessageRead(MessageBean messageBean) {
    if (messageBean == null) {
      return;
    }

    if (AppContext.getInstance() == null) {
      return;
    }

    if (!TextUtils.isEmpty(messageBean.getIsRead()) && !"0".equals(messageBean.getIsRead())) {
      LogUtil.log(TAG, "has flag read");
      return;
    }

    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put(keyDeviceId, getAndroidId());
      jsonObject.put(keyDeviceBrand, getDeviceModel());
      // Fixed codes: `sendRequest` "3", `msgType` "4" and `sendResponse` "5". `msgTime` is the
      // current epoch milliseconds as a decimal string.
      jsonObject.put(keySendRequest, "3");
      jsonObject.put(keyMsgType, "4");
      jsonObject.put(keyMsgTime, String.format("%d", System.currentTimeMillis()));
      jsonObject.put(keyMsgPurpose, messageBean.getMarketingActivitiesType());
      jsonObject.put(keySendResponse, "5");
      jsonObject.put(keySendMsg, messageBean.getTitle());
      jsonObject.put(keyMarketingId, messageBean.getMarketingActivitiesId());
      jsonObject.put(keyMsgId, messageBean.getMessageId());
    } catch (JSONException e) {
      e.printStackTrace();
    }

    postRecord(new MessageReadCallback("msg_read"), jsonObject);
  }

  /**
   * Serializes the params to UTF-8 JSON with an `application/json` content type and posts them to
   * "message/record". It does nothing when there is no app instance or access token.
   */
  private static void postRecord(final com.c.a.a.x callback, final JSONObject params) {
    if (AppContext.getInstance() == null) {
      return;
    }
    if (TextUtils.isEmpty(AppContext.getInstance().getAccessToken())) {
      return;
    }

    ImageLoadHelper.prepare();

    String paramJson = com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil.toJson(params);
    cz.msebera.android.httpclient.entity.ByteArrayEntity entity = null;
    try {
      entity = new cz.msebera.android.httpclient.entity.ByteArrayEntity(paramJson.getBytes("UTF-8"));
      entity.setContentType(new cz.msebera.android.httpclient.message.BasicHeader("Content-Type", "application/json"));
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    ImageLoadHelper.post("message/record", entity, callback);
  }

  /**
   * Logs the response body on success or failure under the action name. A failure is not retried.
   */
  static class MessageReadCallback extends com.c.a.a.x {
    private String action;

    public MessageReadCallback(String action) {
      this.action = action;
    }

    @Override
    public void a(int statusCode, b.a.a.a.e_2[] headers, String responseString, Throwable throwable) {
      String msg = String.format("统计 用户行为 %s onFailure %s", action, responseString);
      LogUtil.log(TAG, msg);
    }

    @Override
    public void a(int statusCode, b.a.a.a.e_2[] headers, String responseString) {
      String msg = String.format("统计 用户行为 %s onSuccess %s", action, responseString);
      LogUtil.log(TAG, msg);
    }
  }
}

/*
 * Builds user-behaviour events and posts them as JSON to the "behavior/record" endpoint. Each
 * `report*` method fills the same set of fields: device id, model, source "3" and an operation
 * code. It adds whatever the event carries, then hands the payload to `postRecord` with a
 * `BehaviorCallback`. The timed events (enjoy, scan-watch, screen music) need their `start*Timer`
 * method called first. They skip sessions of five seconds or less, and restart their timer after
 * each report. A 401 response triggers one token refresh on a background thread, after which the
 * same payload is posted again on the handler's thread.
 */
package com.qh.tesla.pad.qh_tesla_pad.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.qh.tesla.pad.qh_tesla_pad.api.ImageLoadHelper;
import com.qh.tesla.pad.qh_tesla_pad.api.RemoteApi;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.Ad;
import com.qh.tesla.pad.qh_tesla_pad.bean.MediaPub;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BehaviorReporter {
  private final static String TAG = "d";

  private static String keyDeviceId = "deviceId";
  private static String keyDeviceBrand = "deviceBrand";
  private static String keyOperSource = "operSource";
  private static String keyOperaName = "operaName";
  private static String keyOperaElement = "operaElement";
  private static String keyStartDate = "startDate";
  private static String keyEndDate = "endDate";
  private static String keyElement1 = "element1";
  private static String keyElement2 = "element2";
  private static String keyElement4 = "element4";
  private static String keyElementId = "elementId";
  /**
   * Start times in epoch milliseconds; 0 means the timer was never started, and the matching
   * report then sends nothing.
   */
  private static long enjoyStartTime;
  private static long screenMusicStartTime;
  private static long scanWatchStartTime;

  /**
   * `new Handler()` binds to the Looper of whichever thread first loads this class. The retry path
   * uses it to repost from that thread after the token refresh.
   */
  private static Handler handler = new Handler();
  /**
   * One worker thread runs token refreshes, so concurrent 401 retries are queued one at a time.
   */
  private static ExecutorService retryExecutor = Executors.newSingleThreadExecutor();

  /**
   * Returns "" when the app context is not yet available, so every payload still gets a `deviceId`
   * value.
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
   * A value of 0 stands for "now": `formatTime(0)` gives the current epoch milliseconds as a
   * decimal string. Any other value is printed as is.
   */
  private static String formatTime(long value) {
    if (0 == value) {
      value = System.currentTimeMillis();
    }
    return String.valueOf(value);
  }

  /**
   * Operation code "1" is login. A `JSONException` while filling fields is only printed, so a
   * partly filled payload is still posted.
   */
  public static void reportLogin() {
    if (AppContext.getInstance() == null) {
      return;
    }

    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put(keyDeviceId, getAndroidId());
      jsonObject.put(keyDeviceBrand, getDeviceModel());
      jsonObject.put(keyOperSource, getOperSource());
      jsonObject.put(keyOperaName, "1");
      jsonObject.put(keyOperaElement, "");
      jsonObject.put(keyStartDate, "");
      jsonObject.put(keyEndDate, "");
      jsonObject.put(keyElement1, "");
      jsonObject.put(keyElement2, "");
    } catch (JSONException e) {
      e.printStackTrace();
    }

    logRequest("login", jsonObject);
    postRecord(new BehaviorCallback("login", jsonObject), jsonObject);
  }

  /**
   * Operation code "2" is logout. There is no app check here, but `postRecord` drops the event
   * anyway when there is no app instance or access token.
   */
  public static void reportLogout() {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put(keyDeviceId, getAndroidId());
      jsonObject.put(keyDeviceBrand, getDeviceModel());
      jsonObject.put(keyOperSource, getOperSource());
      jsonObject.put(keyOperaName, "2");
      jsonObject.put(keyOperaElement, "");
      jsonObject.put(keyStartDate, "");
      jsonObject.put(keyEndDate, "");
      jsonObject.put(keyElement1, "");
      jsonObject.put(keyElement2, "");
    } catch (JSONException e) {
      e.printStackTrace();
    }

    logRequest("logout", jsonObject);
    postRecord(new BehaviorCallback("logout", jsonObject), jsonObject);
  }

  /**
   * Operation code "3" is an ad event; the ad name goes into `operaElement`.
   */
  public static void reportAd(Ad ad) {
    if (ad == null) {
      return;
    }

    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put(keyDeviceId, getAndroidId());
      jsonObject.put(keyDeviceBrand, getDeviceModel());
      jsonObject.put(keyOperSource, getOperSource());
      jsonObject.put(keyOperaName, "3");
      jsonObject.put(keyOperaElement, ad.getName());
      jsonObject.put(keyStartDate, "");
      jsonObject.put(keyEndDate, "");
      jsonObject.put(keyElement1, "");
      jsonObject.put(keyElement2, "");
    } catch (JSONException e) {
      e.printStackTrace();
    }

    logRequest("AD", jsonObject);
    postRecord(new BehaviorCallback("AD", jsonObject), jsonObject);
  }

  /**
   * Operation code "4" is a download. `element1` carries the media version and `element2` its
   * year-month.
   */
  public static void reportDownload(MediaPub mediaPub) {
    if (mediaPub == null) {
      return;
    }

    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put(keyDeviceId, getAndroidId());
      jsonObject.put(keyDeviceBrand, getDeviceModel());
      jsonObject.put(keyOperSource, getOperSource());
      jsonObject.put(keyOperaName, "4");
      jsonObject.put(keyOperaElement, mediaPub.getName());
      jsonObject.put(keyStartDate, "");
      jsonObject.put(keyEndDate, "");
      jsonObject.put(keyElement1, mediaPub.getVersion());
      jsonObject.put(keyElement2, mediaPub.getYearMonth());
    } catch (JSONException e) {
      e.printStackTrace();
    }

    logRequest("download", jsonObject);
    postRecord(new BehaviorCallback("download", jsonObject), jsonObject);
  }

  /**
   * Operation code "5" is a collect event, carrying the same media fields as a download.
   */
  public static void reportCollect(MediaPub mediaPub) {
    if (mediaPub == null) {
      return;
    }

    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put(keyDeviceId, getAndroidId());
      jsonObject.put(keyDeviceBrand, getDeviceModel());
      jsonObject.put(keyOperSource, getOperSource());
      jsonObject.put(keyOperaName, "5");
      jsonObject.put(keyOperaElement, mediaPub.getName());
      jsonObject.put(keyStartDate, "");
      jsonObject.put(keyEndDate, "");
      jsonObject.put(keyElement1, mediaPub.getVersion());
      jsonObject.put(keyElement2, mediaPub.getYearMonth());
    } catch (JSONException e) {
      e.printStackTrace();
    }

    logRequest("collect", jsonObject);
    postRecord(new BehaviorCallback("collect", jsonObject), jsonObject);
  }

  /**
   * Must run when enjoy mode starts, or `reportEnjoy` returns without sending anything.
   */
  public static void startEnjoyTimer() {
    enjoyStartTime = System.currentTimeMillis();
  }

  /**
   * Operation code "6". Suppose the timer started at t. A call at t+3000 ms only restarts the
   * timer and sends nothing. A call at t+8000 ms sends start t and end "now", plus the count and
   * media id.
   */
  public static void reportEnjoy(MediaPub mediaPub, String count) {
    if (mediaPub == null) {
      return;
    }

    if (0 >= enjoyStartTime) {
      return;
    }
    //没进入欣赏模式
    if (0 >= enjoyStartTime) {
      return;
    }

    //欣赏时间小于5秒
    if (System.currentTimeMillis() - enjoyStartTime <= 5 * 1000) {
      // A too-short session is discarded and timing restarts from now, so the next report measures
      // from this call.
      enjoyStartTime = System.currentTimeMillis();
      return;
    }

    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put(keyDeviceId, getAndroidId());
      jsonObject.put(keyDeviceBrand, getDeviceModel());
      jsonObject.put(keyOperSource, getOperSource());
      jsonObject.put(keyOperaName, "6");
      jsonObject.put(keyOperaElement, mediaPub.getName());
      jsonObject.put(keyStartDate, formatTime(enjoyStartTime));
      jsonObject.put(keyEndDate, formatTime(0));
      jsonObject.put(keyElement1, mediaPub.getVersion());
      jsonObject.put(keyElement2, mediaPub.getYearMonth());
      jsonObject.put(keyElement4, count);
      jsonObject.put(keyElementId, mediaPub.getId());

      // Restarts the timer, so consecutive reports describe back-to-back intervals without
      // overlap.
      startEnjoyTimer();
    } catch (JSONException e) {
      e.printStackTrace();
    }

    logRequest("enjoy", jsonObject);
    postRecord(new BehaviorCallback("enjoy", jsonObject), jsonObject);
  }

  public static void startScanWatchTimer() {
    scanWatchStartTime = System.currentTimeMillis();
  }

  /**
   * Uses the same operation code "6" as enjoy, but leaves `element1` and `element2` empty. Its
   * timer is independent of the enjoy timer.
   */
  public static void reportScanWatch(MediaPub pub, String count) {
    if (pub == null) {
      return;
    }

    if (0 >= scanWatchStartTime) {
      return;
    }

    if (System.currentTimeMillis() - scanWatchStartTime <= 5 * 1000) {
      scanWatchStartTime = System.currentTimeMillis();
      return;
    }

    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put(keyDeviceId, getAndroidId());
      jsonObject.put(keyDeviceBrand, getDeviceModel());
      jsonObject.put(keyOperSource, getOperSource());
      jsonObject.put(keyOperaName, "6");
      jsonObject.put(keyOperaElement, pub.getName());
      jsonObject.put(keyStartDate, formatTime(scanWatchStartTime));
      jsonObject.put(keyEndDate, formatTime(0));
      jsonObject.put(keyElement1, "");
      jsonObject.put(keyElement2, "");
      jsonObject.put(keyElement4, count);
      jsonObject.put(keyElementId, pub.getId());
      logTimer("scanWatch", scanWatchStartTime);
      startScanWatchTimer();
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // Unlike the other events, no `logRequest` line is written; `logTimer` above logs the interval
    // instead.
    postRecord(new BehaviorCallback("scanWatch", jsonObject), jsonObject);
  }

  public static void startScreenMusicTimer() {
    screenMusicStartTime = System.currentTimeMillis();
  }

  /**
   * Operation code "23", timed by `screenMusicStartTime` with the same five-second threshold and
   * restart as enjoy.
   */
  public static void reportScreenMusic(MediaPub mediaPub) {

    if (mediaPub == null) {
      return;
    }

    if (0 >= screenMusicStartTime) {
      return;
    }

    //欣赏时间小于5秒
    if (System.currentTimeMillis() - screenMusicStartTime <= 5 * 1000) {
      screenMusicStartTime = System.currentTimeMillis();
      return;
    }

    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put(keyDeviceId, getAndroidId());
      jsonObject.put(keyDeviceBrand, getDeviceModel());
      jsonObject.put(keyOperSource, getOperSource());
      jsonObject.put(keyOperaName, "23");
      jsonObject.put(keyOperaElement, mediaPub.getName());
      jsonObject.put(keyStartDate, formatTime(screenMusicStartTime));
      jsonObject.put(keyEndDate, formatTime(0));
      jsonObject.put(keyElement1, mediaPub.getVersion());
      jsonObject.put(keyElement2, mediaPub.getYearMonth());

      logTimer("screenMusic", screenMusicStartTime);
      startScreenMusicTimer();
    } catch (JSONException e) {
      e.printStackTrace();
    }

    postRecord(new BehaviorCallback("screenMusic", jsonObject), jsonObject);
  }

  /**
   * Silently drops the event when there is no app instance or no access token. Otherwise it
   * serializes the params to UTF-8 JSON and posts them with an `application/json` content type to
   * "behavior/record", with `callback` receiving the result.
   */
  private static void postRecord(final com.c.a.a.x callback, final JSONObject params) {
    if (AppContext.getInstance() == null) {
      return;
    }
    if (TextUtils.isEmpty(AppContext.getInstance().getAccessToken())) {
      return;
    }

    // `ImageLoadHelper.prepare()` is called before every post made from this class.
    ImageLoadHelper.prepare();

    String paramJson = JsonUtil.toJson(params);
    cz.msebera.android.httpclient.entity.ByteArrayEntity entity = null;
    try {
      entity = new cz.msebera.android.httpclient.entity.ByteArrayEntity(paramJson.getBytes("UTF-8"));
      entity.setContentType(new cz.msebera.android.httpclient.message.BasicHeader("Content-Type", "application/json"));
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    ImageLoadHelper.post("behavior/record", entity, callback);
  }

  /**
   * Keeps the action name for log lines and the original payload, so a retry can resend exactly
   * the same JSON.
   */
  static class BehaviorCallback extends com.c.a.a.x {
    /**
     * Per-instance flag. The retry reposts with this same callback object, so a second 401 on that
     * retry does not refresh again.
     */
    private boolean retried = false;
    private String action;
    private JSONObject params;

    public BehaviorCallback(String action, JSONObject params) {
      this.action = action;
      this.params = params;
    }

    @Override
    public void a(final int statusCode, b.a.a.a.e_2[] headers, String responseString, Throwable throwable) {
      String msg = String.format("统计 用户行为 %s onFailure %s", action, responseString);
      LogUtil.log(TAG, msg);
      // 令牌过期
      if (HttpURLConnection.HTTP_UNAUTHORIZED == statusCode && !retried) {
        retried = true;
        BehaviorReporter.retryExecutor.execute(new Runnable() {
          @Override
          public void run() {
            try {
              // The token refresh runs on the executor thread. If it throws, the exception is
              // printed and the event is not reposted.
              RemoteApi.getInstance().refreshToken();
              // The repost is sent back to the handler's thread instead of running on the executor
              // thread.
              BehaviorReporter.handler.post(new Runnable() {
                @Override
                public void run() {
                  postRecord(BehaviorCallback.this, BehaviorCallback.this.params);
                }
              });
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        });
      }
    }

    @Override
    public void a(int statusCode, b.a.a.a.e_2[] headers, String responseString) {
      String msg = String.format("统计 用户行为 %s onSuccess %s", action, responseString);
      LogUtil.log(TAG, msg);
    }
  }

  /**
   * With `enjoyStartTime` at 0, the log line shows only the current time. Otherwise it shows
   * `enjoyStartTime` and the current time, whatever the action.
   */
  private static void logRequest(String action, JSONObject params) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String msg = 0 == enjoyStartTime ?
        String.format("%s:  开始时间 %s", action, sdf.format(System.currentTimeMillis())) :
        String.format("%s:  开始时间：%s 结束时间: %s", action, sdf.format(enjoyStartTime), sdf
            .format(System.currentTimeMillis()));

    LogUtil.log(TAG, msg);
  }

  /**
   * Same message format as `logRequest`, but uses the start time passed in.
   */
  private static void logTimer(String action, long startTime) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String msg = 0 == startTime ?
        String.format("%s:  开始时间 %s", action, sdf.format(System.currentTimeMillis())) :
        String.format("%s:  开始时间：%s 结束时间: %s", action, sdf.format(startTime), sdf
            .format(System.currentTimeMillis()));

    LogUtil.log(TAG, msg);
  }

  /**
   * Every event reports source "3".
   */
  private static String getOperSource() {
    return "3";
  }
}

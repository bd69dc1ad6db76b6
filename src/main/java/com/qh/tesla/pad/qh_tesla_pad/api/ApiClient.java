/*
 * Builds HTTP requests for the app's backend: OAuth token grants, registration and password
 * changes, favourites, category, album, ad and tourist listings, and many usage-statistics events.
 * Each method gathers its inputs as RequestParams, a path with a query string, or a fastjson
 * object wrapped in a UTF-8 JSON ByteArrayEntity. It passes them with the caller's handler to a
 * static ImageLoadHelper call, usually after a set-up call such as prepareRequest or
 * useTouristToken. Tokens, user id, version name, userType and the per-category version maps are
 * read from AppContext. Statistics records leave through sendStatisticsObject, or through
 * sendStatistics, which also keeps a SharedPreferences backlog.
 */
package com.qh.tesla.pad.qh_tesla_pad.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.message.BasicHeader;
import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.c.a.a.c_2;
import com.loopj.android.http.RequestParams;
import com.c.a.a.x;
import com.chad.library.adapter.base.listener.SimpleClickListener;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.MediaPub;
import com.qh.tesla.pad.qh_tesla_pad.util.DateUtil2;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.LogUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.SharedPrefsUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.StageLabels;
import com.qh.tesla.pad.qh_tesla_pad.util.TimeUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds no fields. Every method is static and returns nothing, so the outcome of a request reaches
 * the caller only through the handler it passes in. Wherever a set-up call such as prepareRequest,
 * enableAuthHeader, useTouristToken, clearAccessToken or setContentType appears, it comes before
 * the call that issues the request.
 */
public class ApiClient {

	/**
	 * Sends form fields to oauth/token with grant_type password. loginWithSmsCode posts to the
	 * same path with the same grant_type and client_id. The two requests differ only in the
	 * credential fields and the isAutoLogin value, so those are what separate the two login modes.
	 */
	public static void loginWithPassword(String username, String password,
			c_2 handler) {
		RequestParams params = new RequestParams();
		params.put("grant_type", "password");
		params.put("password", password);
		params.put("isAutoLogin", "0");
		params.put("username", username);
		params.put("client_id", "qh-tesla-app");
		// 0 用户名登录 1 验证码登录
		ImageLoadHelper.request("oauth/token", params, handler);
	}

	public static void loginWithSmsCode(String mobile, String activeCode,
			String subactiveCode, c_2 handler) {
		RequestParams params = new RequestParams();
		// grant_type stays password even though no password field is sent. The mobile number and
		// the two codes are the only credentials in this request.
		params.put("grant_type", "password");
		params.put("client_id", "qh-tesla-app");
		params.put("mobile", mobile);
		params.put("isAutoLogin", "1");
		params.put("activeCode", activeCode);
		params.put("subactiveCode", subactiveCode);

		ImageLoadHelper.request("oauth/token", params, handler);
	}

	public static void getCaptchaConfig(c_2 handler) {
		ImageLoadHelper.request("captcha/get", handler);
	}

	/**
	 * refreshTokenWithCallback and refreshToken send identical parameters. They differ only in
	 * handler type.
	 */
	public static void refreshTokenWithCallback(c_2 handler) {
		RequestParams params = new RequestParams();
		params.put("grant_type", "refresh_token");
		// The refresh token is read from AppContext when the request is built. A refresh started
		// before a token has been saved sends whatever value AppContext holds at that moment.
		params.put("refresh_token", AppContext.getInstance().getRefreshToken());
		params.put("client_id", "qh-tesla-app");
		ImageLoadHelper.request("oauth/token", params, handler);
	}

	public static void refreshToken(final x handler) {
		RequestParams params = new RequestParams();
		params.put("grant_type", "refresh_token");
		params.put("refresh_token", AppContext.getInstance().getRefreshToken());
		params.put("client_id", "qh-tesla-app");
		ImageLoadHelper.request("oauth/token", params, handler);
	}

	/**
	 * The mobile number is concatenated into the query string as given, so it must already be
	 * URL-safe. Nothing here encodes it.
	 */
	public static void checkRegistered(String mobile, c_2 handler) {
		ImageLoadHelper.request("register/check?mobile=" + mobile,
				handler);
	}

	public static void getCaptchaImage(c_2 handler) {
		ImageLoadHelper.request("captcha", handler);
	}

	public static void registerAccount(String mobile, String captcha,
			String clientId, c_2 handler) {
		// The same body pattern recurs throughout the class. It fills a fastjson JSONObject,
		// encodes its text as UTF-8 bytes in a ByteArrayEntity, and labels that entity
		// application/json. Here the body holds mobile, captcha and clientId.
		JSONObject obj = new JSONObject();
		try {
			obj.put("mobile", mobile);
			obj.put("captcha", captcha);
			obj.put("clientId", clientId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// entity starts as null and would stay null only if getBytes failed. UTF-8 is a charset
		// every Java platform must support, so the UnsupportedEncodingException branch does not
		// run in practice.
		ByteArrayEntity entity = null;
		try {
			entity = new ByteArrayEntity(obj.toString().getBytes("UTF-8"));
			// The content type is set on the entity itself, so the body carries its own
			// application/json label into the request call.
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ImageLoadHelper.post("register", entity, handler);
	}

	public static void submitRegisterPassword(x handler) {
		// Sends only the path register/password, with no body or parameters. setPassword, by
		// contrast, posts a password and an activeCode to user/password.
		ImageLoadHelper.request("register/password", handler);
	}

	public static void activateAccount(String activeCode, x handler) {
		// The body holds a single key, password, whose value is the activeCode argument. It is
		// posted to register/active.
		JSONObject obj = new JSONObject();
		try {
			obj.put("password", activeCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ByteArrayEntity entity = null;
		try {
			entity = new ByteArrayEntity(obj.toString().getBytes("UTF-8"));
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ImageLoadHelper.post("register/active", entity, handler);
	}

	public static void resetPasswordByCaptcha(String mobile, String captcha,
			x handler) {
		// mobile and captcha are spliced into the query unencoded and must already be URL-safe.
		// isTesla=1 is always appended after them.
		ImageLoadHelper.request("user/password?mobile="
				+ mobile + "&captcha=" + captcha + "&isTesla=1", handler);
	}

	public static void sendSmsCode(String mobile, x handler) {
		// clientId is fixed to the same qh-tesla-app value that the token requests send as
		// client_id.
		JSONObject obj = new JSONObject();
		try {
			obj.put("mobile", mobile);
			obj.put("clientId", "qh-tesla-app");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ByteArrayEntity entity = null;
		try {
			entity = new ByteArrayEntity(obj.toString().getBytes("UTF-8"));
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ImageLoadHelper.post("register/sendSMSCode", entity, handler);
	}

	/**
	 * The body {"password","activeCode"} goes to user/password. changePassword uses the same path
	 * through putWithUserToken with the old and new passwords.
	 */
	public static void setPassword(String password, String activeCode,
			x handler) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("password", password);
			obj.put("activeCode", activeCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ByteArrayEntity entity = null;
		try {
			entity = new ByteArrayEntity(obj.toString().getBytes("UTF-8"));
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ImageLoadHelper.post("user/password", entity, handler);
	}

	/**
	 * 获取收藏内容
	 * 
	 * @param handler
	 */
	public static void getCollectionMedias(x handler) {
		// prepareRequest runs first, then the request call, the pairing used by most of the
		// authenticated reads that follow.
		ImageLoadHelper.prepareRequest();
		ImageLoadHelper.get("collection/medias", handler);
	}

	/**
	 * 取消收藏
	 * 
	 * @param medPubId
	 *            点播内容ID
	 * @param handler
	 */
	public static void removeFromCollection(int medPubId, x handler) {
		ImageLoadHelper.prepareRequest();
		// String.format writes the int id straight into the path, so medPubId 42 gives
		// collection/42/media. Removal uses deleteWithUserToken, while adding uses a JSON body
		// sent to collection.
		ImageLoadHelper.deleteWithUserToken(
				String.format("collection/%s/media", medPubId), handler);
	}

	/**
	 * 收藏
	 * 
	 * @param medPubId
	 *            点播内容ID
	 * @param handler
	 */
	public static void addToCollection(int medPubId, x handler) {
		ImageLoadHelper.prepareRequest();
		// The favourite is added by sending {"medPubId": id} as a JSON entity through
		// ImageLoadHelper.get to the collection path. The id stays a JSON number.
		JSONObject obj = new JSONObject();
		try {
			obj.put("medPubId", medPubId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ByteArrayEntity entity = null;
		try {
			entity = new ByteArrayEntity(obj.toString().getBytes("UTF-8"));
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ImageLoadHelper.get("collection", entity, handler);
	}

	public static void getMultiVersionAlbums(String categoryGuid,
			String yearMonths, String purchaseTime, String versionMark,
			c_2 handler) {
		// The whole request sits inside the try. If encoding the category failed, no request would
		// be sent and the handler would not be called.
		try {
			RequestParams params = new RequestParams();
			params.put("yearMonths", yearMonths);
			params.put("purchaseTime", purchaseTime);
			params.put("versionMark", versionMark);
			ImageLoadHelper.prepareRequest();
			// URLEncoder keeps the category as one path segment: a guid containing a slash, such
			// as a/b, becomes a%2Fb. yearMonths, purchaseTime and versionMark travel as separate
			// RequestParams rather than in the path.
			ImageLoadHelper
					.get(String.format(
							"category/%s/albums/multi/version",
							URLEncoder.encode(categoryGuid, "utf-8")), params,
							handler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public static void getNewHistoryVersion(x handler) {
		// Uses enableAuthHeader with request rather than prepareRequest with get. enableAuthHeader
		// is the same set-up call that changePassword and changeNickname make.
		ImageLoadHelper.enableAuthHeader();
		ImageLoadHelper.request("user/newHistoryVersion", handler);
	}

	public static void getHomeAds(String categoryGuid, x handler) {
		// A null or empty category returns at once, so the handler is never invoked and the caller
		// gets no callback for this request.
		if (categoryGuid == null || categoryGuid.equals("")) {
			return;
		}
		try {
			ImageLoadHelper.prepareRequest();
			// Only the guid is URL-encoded. The positions query is appended afterwards, so its
			// commas go out literally.
			String url = String
					.format("category/%s/ads",
							URLEncoder.encode(categoryGuid, "utf-8"))
					+ "?positions=1,2,3,4,5";
			ImageLoadHelper.get(url, handler);
		} catch (UnsupportedEncodingException e) {
			// utf-8 总是可用
		}
	}

	/**
	 * The version argument fills the category segment of the same ads endpoint as getHomeAds,
	 * asking for positions 8 and 9. There is no empty-value guard here, so an empty argument
	 * yields the path category//ads.
	 */
	public static void getAdsPositions8And9(String version, x handler) {
		try {
			ImageLoadHelper.prepareRequest();
			ImageLoadHelper
					.get(String.format("category/%s/ads",
							URLEncoder.encode(version, "utf-8"))
							+ "?positions=8,9", handler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same ads endpoint for position 10 alone. Like getAdsPositions8And9, it sends whatever
	 * category string it is given.
	 */
	public static void getAdsPosition10(String categoryGuid, x handler) {
		try {
			ImageLoadHelper.prepareRequest();
			ImageLoadHelper
					.get(String.format("category/%s/ads",
							URLEncoder.encode(categoryGuid, "utf-8"))
							+ "?positions=10", handler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same ads endpoint for position 11 alone, built the same way as the position-10 call.
	 */
	public static void getAdsPosition11(String categoryGuid, x handler) {
		try {
			ImageLoadHelper.prepareRequest();
			ImageLoadHelper.get(String.format("category/%s/ads",
					URLEncoder.encode(categoryGuid, "utf-8"))
					+ "?positions=11", handler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public static void submitFeedback(String content, int system, x handler) {
		// The body keeps system as a JSON number beside the content text. The entity goes through
		// ImageLoadHelper.get to the feedback path.
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		try {
			obj.put("content", content);
			obj.put("system", system);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ByteArrayEntity entity = null;
		try {
			entity = new ByteArrayEntity(obj.toString().getBytes("UTF-8"));
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ImageLoadHelper.get("feedback", entity, handler);
	}

	public static void getAppLatestVersion(String appKey, x handler) {
		// Set up with useTouristToken instead of prepareRequest. appKey is placed in the path
		// without encoding.
		ImageLoadHelper.useTouristToken();
		ImageLoadHelper.get(
				String.format("apps/%s/latest", appKey), handler);
	}

	public static void getCategoryNotices(String categoryGuid, x handler) {
		try {
			ImageLoadHelper.prepareRequest();
			// The query uses position (singular) with value 1, not the positions list the ads
			// calls send.
			String url = String.format("category/%s/notices",
					URLEncoder.encode(categoryGuid, "utf-8")) + "?position=1";
			ImageLoadHelper.get(url, handler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public static void getTouristNotices(x handler) {
		ImageLoadHelper.useTouristToken();
		ImageLoadHelper.get("tourist/notices", handler);
	}

	public static void changePassword(String newPassword, String oldPassword,
			x handler) {
		// enableAuthHeader is called before the body is built, and the request goes through
		// putWithUserToken.
		ImageLoadHelper.enableAuthHeader();
		JSONObject obj = new JSONObject();
		try {
			// The argument order is new then old, while the body writes oldPassword first. Callers
			// must pass the new password as the first argument.
			obj.put("oldPassword", oldPassword);
			obj.put("newPassword", newPassword);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ByteArrayEntity entity = null;
		try {
			entity = new ByteArrayEntity(obj.toString().getBytes("UTF-8"));
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ImageLoadHelper.putWithUserToken("user/password", entity, handler);
	}

	public static void getAlbumMedias(int albumId, x handler) {
		// The int album id is formatted into album/{id}/medias, so albumId 7 gives album/7/medias.
		ImageLoadHelper.prepareRequest();
		ImageLoadHelper.get(
				String.format("album/%s/medias", albumId), handler);
	}

	public static void getMediaPlayInfo(String mediaId, x handler) {
		// getMediaPlayInfo and getMediaPlayUrl share the path media/{id}/play/V2. This one uses
		// prepareRequest with get, the other clearAccessToken with post. In both, the id goes into
		// the path unencoded.
		ImageLoadHelper.prepareRequest();
		ImageLoadHelper.get(String.format("media/%s/play/V2", mediaId),
				handler);
	}

	public static void getMediaPlayUrl(String mediaId, x handler) {
		ImageLoadHelper.clearAccessToken();
		ImageLoadHelper.post(
				String.format("media/%s/play/V2", mediaId), handler);
	}

	public static void getTouristRecommends(x handler) {
		ImageLoadHelper.useTouristToken();
		ImageLoadHelper.get("tourist/recommends", handler);
	}

	public static void getTouristAds(x handler) {
		ImageLoadHelper.useTouristToken();
		// Requests the same positions 1 to 5 as getHomeAds, but from the tourist endpoint and with
		// no category segment.
		ImageLoadHelper.get("tourist/ads?positions=1,2,3,4,5", handler);
	}

	public static void changeNickname(String oldNickName, String newNickName,
			x handler) {
		// Same request shape as changePassword: enableAuthHeader first, then a JSON body of old
		// and new nicknames sent through putWithUserToken, here to user/nickName. The arguments
		// come old first.
		ImageLoadHelper.enableAuthHeader();
		JSONObject obj = new JSONObject();
		try {
			obj.put("oldNickName", oldNickName);
			obj.put("newNickName", newNickName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ByteArrayEntity entity = null;
		try {
			entity = new ByteArrayEntity(obj.toString().getBytes("UTF-8"));
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ImageLoadHelper
				.putWithUserToken("user/nickName", entity, handler);
	}

	/**
	 * 游客模式下取得专辑列表
	 * 
	 * @param handler
	 */
	public static void getTouristAlbums(x handler) {
		ImageLoadHelper.useTouristToken();
		ImageLoadHelper.get("tourist/albums", handler);
	}

	/**
	 * 取得位置6,7,12的广告
	 * 
	 * @param handler
	 */
	public static void getAdsPositions6And7And12(String categoryGuid,
			x handler) {
		// TextUtils.isEmpty is true both for null and for a zero-length string. That gives the
		// same silent early return as the explicit check in getHomeAds, with no callback.
		if (TextUtils.isEmpty(categoryGuid)) {
			return;
		}
		try {
			ImageLoadHelper.prepareRequest();
			String url = String.format("category/%s/ads",
					URLEncoder.encode(categoryGuid, "utf-8"))
					+ "?positions=6,7,12";
			ImageLoadHelper.get(url, handler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public static void getRecommendsRound(String categoryGuid, c_2 handler) {
		try {
			ImageLoadHelper.prepareRequest();
			// The encoded guid appears twice, as the path segment and as the version query value.
			// A guid "a b" therefore yields category/a+b/recommends/round?version=a+b.
			String url = String.format("category/%s/recommends/round",
					URLEncoder.encode(categoryGuid, "utf-8"))
					+ "?version="
					+ URLEncoder.encode(categoryGuid, "utf-8");
			ImageLoadHelper.get(url, handler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public static void getHistoryVersionWithDate(x handler) {
		// Same path and call as getRoundHistoryVersion. No set-up call precedes it.
		ImageLoadHelper.request("user/historyVersionWithDate/round", handler);
	}

	public static void getAlbumsRound(String categoryGuid, c_2 handler) {
		try {
			ImageLoadHelper.prepareRequest();
			// Built like getRecommendsRound: the guid is encoded once for the path and again for
			// the version query.
			String url = String.format("category/%s/albums/round",
					URLEncoder.encode(categoryGuid, "utf-8"))
					+ "?version="
					+ URLEncoder.encode(categoryGuid, "utf-8");
			ImageLoadHelper.get(url, handler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public static void statisticWatchVideos(Context context, MediaPub media,
			int time, x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		try {
			// 时间提前4秒
			obj.put("time", System.currentTimeMillis() - 4000);
			obj.put("op", "watch-videos");
			obj.put("target", "" + media.getMedPubId());
			// Only type 0 is reported as video. Every other type value is reported as audio.
			obj.put("resultType",
					(media.getType() == 0 ? "video" : "audio"));
			obj.put("resultTime", time);
			// resultUserInfo carries whatever AppContext.getPendingTasks returns at the moment the
			// record is built.
			obj.put("resultUserInfo", AppContext
					.getInstance().getPendingTasks());
			obj.put("resultName", media.getName());
			// An empty or null year-month yields an empty resultDate. Otherwise
			// TimeUtil.toDisplayDate converts it.
			if (!TextUtils.isEmpty(media.getYearMonth())) {
				obj.put("resultDate", TimeUtil.toDisplayDate(media
						.getYearMonth()));
			} else {
				obj.put("resultDate", "");
			}
			// resultVersion falls back to 体验专区 when the version is null, and also when it is 游客 or
			// 非会员, so those cases share one label. Any other version string is sent unchanged.
			if (media != null && media.getVersion() != null) {
				if (media.getVersion().equals("游客")
						|| media.getVersion().equals("非会员")) {
					obj.put("resultVersion", "体验专区");
				} else {
					obj.put("resultVersion", media.getVersion());
				}
			} else {
				obj.put("resultVersion", "体验专区");
			}
			// devm and devs get PAD and Android prefixes in the records sent through
			// sendStatistics. The records built for sendStatisticsObject send the raw model with
			// only the Android prefix on devs.
			obj.put("devm", "PAD " + DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This record goes through sendStatistics with the Context, so it is added to the
		// SharedPreferences backlog when the network is down. sendStatisticsObject never does
		// that.
		sendStatistics(context, handler, obj);
	}

	public static void statisticSignIn(Context context, x handler) {
		// Returns without building or sending anything while the access token is null. An
		// empty-string token is not caught by this test and proceeds.
		if (AppContext.getInstance().getAccessToken() == null)
			return;
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		try {
			// Timestamped four seconds before now, the same offset statisticWatchVideos applies.
			obj.put("time", System.currentTimeMillis() - 4000);
			obj.put("op", "sign-in");
			obj.put("devm", "PAD " + DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendStatistics(context, handler, obj);
	}

	public static void statisticSignOut(Context context, x handler) {
		// Same guard and record shape as statisticSignIn, with op sign-out.
		if (AppContext.getInstance().getAccessToken() == null)
			return;
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		try {
			obj.put("time", System.currentTimeMillis() - 4000);
			obj.put("op", "sign-out");
			obj.put("devm", "PAD " + DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		sendStatistics(context, handler, obj);
	}

	public static void statisticWithObject(Context context, JSONObject obj,
			x handler) {
		// The caller supplies the whole record and nothing is added to it. Only the token guard
		// and prepareRequest are applied before it is queued or sent through sendStatistics.
		if (AppContext.getInstance().getAccessToken() == null)
			return;
		ImageLoadHelper.prepareRequest();
		sendStatistics(context, handler, obj);
	}

	public static void statisticGetHistory(Context context, x handler) {
		if (AppContext.getInstance().getAccessToken() == null)
			return;
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		try {
			obj.put("time", System.currentTimeMillis() - 4000);
			obj.put("op", "get-history");
			// Like statisticWatchVideos, this attaches getPendingTasks as resultUserInfo and
			// offsets the time by four seconds.
			obj.put("resultUserInfo", AppContext.getInstance()
					.getPendingTasks());
			obj.put("devm", "PAD " + DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendStatistics(context, handler, obj);
	}

	/**
	 * 统计信息发送到服务器
	 * 
	 * @param context
	 * @param handler
	 * @param obj
	 */
	private static void sendStatistics(Context context, x handler,
			JSONObject obj) {
		// statisticsSend holds only the new record. It is used as the payload only when no backlog
		// is stored.
		List<JSONObject> statisticsSend = new ArrayList<JSONObject>();
		statisticsSend.add(obj);
		String entityStr = "";
		// Both the online and offline paths read the backlog from the statistics preference. They
		// pass "[]" as the default, so a first run starts from an empty list.
		if (DeviceUtil.isNetworkAvailable()) {
			List<JSONObject> statisticsNotSend = JsonUtil
					.parseJsonList(SharedPrefsUtil.getString2(context,
							"statistics", "[]"));
			// With an empty backlog, the payload is just the new record, and the same one-record
			// list is written back to the preference.
			if (statisticsNotSend.size() == 0) {
				entityStr = JsonUtil.toJsonString(statisticsSend);
				SharedPrefsUtil.putValue(context, "statistics", (Object) entityStr);
			} else if (statisticsNotSend.size() < 10) {
				statisticsNotSend.add(obj);
				entityStr = JsonUtil.toJsonString(statisticsNotSend);
				SharedPrefsUtil.putValue(context, "statistics", (Object) entityStr);
			} else {
				// With a backlog of 10 or more, the new record is appended, only the first ten go
				// in the payload, and the full list is stored. With 12 stored, 13 are stored and
				// records 1 to 10 are sent, so the new record is not in this payload.
				statisticsNotSend.add(obj);
				// subList(0, 10) is serialised immediately, so later changes to the list do not
				// reach the payload. The trailing toString is called on a String and leaves it
				// unchanged.
				entityStr = JsonUtil.toJsonString(
						statisticsNotSend.subList(0, 10)).toString();
				SharedPrefsUtil.putValue(context, "statistics",
						(Object) JsonUtil.toJsonString(statisticsNotSend));
			}
			// The payload is wrapped in a UTF-8 JSON entity and sent to the data path whatever the
			// token state. sendStatisticsObject, by contrast, switches to any/data when the token
			// is missing.
			ByteArrayEntity entity = null;
			try {
				entity = new ByteArrayEntity(entityStr.getBytes("UTF-8"));
				entity.setContentType(new BasicHeader("Content-Type", "application/json"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ImageLoadHelper.send("data", entity, handler);
		} else {
			// Offline, the record is only appended to the stored backlog and nothing is sent, so
			// the handler is not called. No cap on the list length is applied on this path.
			List<JSONObject> statisticsNotSend = JsonUtil
					.parseJsonList(SharedPrefsUtil.getString2(context,
							"statistics", "[]"));
			statisticsNotSend.add(obj);
			SharedPrefsUtil.putValue(context, "statistics",
					(Object) JsonUtil.toJsonString(statisticsNotSend));
		}
	}

	/**
	 * Sent without prepareRequest and with empty personVersion fields. uniqueId is reported in the
	 * appVersion field, and devm carries the raw model with no PAD prefix.
	 */
	public static void statisticActivationRate(Context context,
			String uniqueId, long time, x handler) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			obj.put("systemVersion", "3");
			obj.put("appVersion", uniqueId);
			obj.put("op", "activation-rate");
			obj.put("module", "qh-tesla-app");
			obj.put("time", time);
			obj.put("personVersion", "");
			obj.put("personVersionType", "");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendStatisticsObject(handler, obj);
	}

	public static void statisticActive(long time, long timeTemp,
			x handler) {
		// time and timeTemp are reported exactly as the caller passes them. appVersion comes from
		// AppContext.getVersionName.
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put("op", "active");
			obj.put("module", "qh-tesla-app");
			obj.put("time", time);
			obj.put("timeTemp", timeTemp);
			obj.put("userid", AppContext.getInstance().getUserId());
			// personVersion and personVersionType come from StageLabels, with 非会员 as the
			// substitute chosen by the conditional. This pair of expressions recurs in most of the
			// records that follow.
			obj.put(
					"personVersion",
					StageLabels.getCurrentStageName() == "" ? "非会员"
							: StageLabels.getCurrentStageName());
			obj.put(
					"personVersionType",
					StageLabels.getCurrentStageDisplayName() == "" ? "非会员"
							: StageLabels.getCurrentStageDisplayName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendStatisticsObject(handler, obj);
	}

	public static void statisticUseAndStart(x handler) {
		ImageLoadHelper.prepareRequest();
		// The current time is formatted with DateUtil2.formatHourTime and parsed back, so the
		// reported time keeps only what that format preserves. The same value fills both time and
		// timestamp.
		String morning = DateUtil2.formatHourTime(System.currentTimeMillis());
		Long time = DateUtil2.parseHourTime(morning);
		JSONObject obj = new JSONObject();
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put("op", "use-And-Start");
			obj.put("module", "qh-tesla-app");
			obj.put("time", time);
			obj.put("timestamp", time);
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put(
					"personVersion",
					StageLabels.getCurrentStageName() == "" ? "非会员"
							: StageLabels.getCurrentStageName());
			obj.put(
					"personVersionType",
					StageLabels.getCurrentStageDisplayName() == "" ? "非会员"
							: StageLabels.getCurrentStageDisplayName());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		sendStatisticsObject(handler, obj);
	}

	/**
	 * Like statisticActivationRate, this skips prepareRequest and sends empty personVersion
	 * fields. The time is the caller's.
	 */
	public static void statisticRegisterCount(long time, x handler) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put("op", "register-count");
			obj.put("module", "qh-tesla-app");
			obj.put("time", time);
			obj.put("personVersion", "");
			obj.put("personVersionType", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendStatisticsObject(handler, obj);
	}

	/**
	 * This login-count record has no module or userid field and sends the raw stage name with no
	 * 非会员 substitute. statisticLoginCountWithUser sends the same op with module, userid and the
	 * substitute.
	 */
	public static void statisticLoginCount(long time, x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put("op", "login-count");
			obj.put("time", time);
			obj.put("personVersion", StageLabels.getCurrentStageName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendStatisticsObject(handler, obj);
	}

	public static void statisticUserCount(long time, String date, x handler) {
		ImageLoadHelper.prepareRequest();
		String member = StageLabels.getCurrentStageName();
		JSONObject obj = new JSONObject();
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put("op", "user-count");
			obj.put("module", "qh-tesla-app");
			obj.put("time", time);
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put(
					"personVersion",
					StageLabels.getCurrentStageName() == "" ? "非会员"
							: StageLabels.getCurrentStageName());
			obj.put(
					"personVersionType",
					StageLabels.getCurrentStageDisplayName() == "" ? "非会员"
							: StageLabels.getCurrentStageDisplayName());
			// member is the stage name read once at the top of the method and tested with
			// equals(""). An empty name reports member 0, and any other name reports 1.
			if (member.equals(""))
				obj.put("member", "0");
			else
				obj.put("member", "1");
			// date is the caller's string, sent unchanged.
			obj.put("date", date);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendStatisticsObject(handler, obj);
	}

	public static void statisticMediaEvent(String op, MediaPub media,
			String sourceType, String sourceName, String sourceId,
			String definition, x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		// Now is formatted with formatDayStart and parsed back with parseDayStart, so time keeps
		// only what the day-start format preserves. The same pair appears in every later record
		// that names its variable dayStart.
		String dayStart = DateUtil2.formatDayStart(System.currentTimeMillis());
		Long time = DateUtil2.parseDayStart(dayStart);
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put("op", op);
			obj.put("module", "qh-tesla-app");
			obj.put("time", time);
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put(
					"personVersion",
					StageLabels.getCurrentStageName() == "" ? "非会员"
							: StageLabels.getCurrentStageName());
			obj.put(
					"personVersionType",
					StageLabels.getCurrentStageDisplayName() == "" ? "非会员"
							: StageLabels.getCurrentStageDisplayName());
			obj.put("monthNumber", media.getYearMonth());
			obj.put("mediaName", media.getName());
			// mediaId is media.getId(), while statisticWatchVideos reports media.getMedPubId() as
			// its target.
			obj.put("mediaId", "" + media.getId());
			obj.put("sourceType", sourceType);
			obj.put("sourceId", sourceId);
			obj.put("sourceName", sourceName);
			obj.put("date", DateUtil2.currentYearMonth());
			// deviceid, the JPush registration ID, is added only for ops whose name contains
			// video. definition is added only when op is exactly video-play-quantity.
			if (op.contains("video"))
				obj.put("deviceid", JPushInterface.getRegistrationID(AppContext
						.getInstance()));
			if ("video-play-quantity".equals(op))
				obj.put("definition", definition);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendStatisticsObject(handler, obj);
	}

	/**
	 * Unlike statisticMediaEvent, the time comes from the caller, and the media fields arrive as
	 * separate strings rather than a MediaPub.
	 */
	public static void statisticMediaEventWithSource(String op, long time,
			String monthNumber, String mediaName, String mediaId,
			int sourceIndex, x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put("op", op);
			obj.put("module", "qh-tesla-app");
			obj.put("time", time);
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put(
					"personVersion",
					StageLabels.getCurrentStageName() == "" ? "非会员"
							: StageLabels.getCurrentStageName());
			obj.put(
					"personVersionType",
					StageLabels.getCurrentStageDisplayName() == "" ? "非会员"
							: StageLabels.getCurrentStageDisplayName());
			obj.put("monthNumber", monthNumber);
			obj.put("mediaName", mediaName);
			obj.put("mediaId", mediaId);
			// An index above AppContext.localIdOffset is reported with sourceType 1 and a sourceId
			// shifted down by localIdOffset. Other indexes keep sourceType 0 and the raw index.
			// Example with localIdOffset 50: index 53 gives type 1, id 3, and index 50 gives type
			// 0, id 50, because the comparison is strict.
			obj.put(
					"sourceType",
					sourceIndex > AppContext.localIdOffset ? 1 : 0);
			obj.put(
					"sourceId",
					sourceIndex > AppContext.localIdOffset ? sourceIndex
							- AppContext.localIdOffset : sourceIndex);
			obj.put("date", DateUtil2.currentYearMonth());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendStatisticsObject(handler, obj);
	}

	/**
	 * Takes the caller's time and string source fields. No MediaPub or device id is involved.
	 */
	public static void statisticMediaEventFull(String op, long time,
			String monthNumber, String mediaName, String mediaId,
			String sourceType, String sourceId, String coverType, x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put("op", op);
			obj.put("module", "qh-tesla-app");
			obj.put("time", time);
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put(
					"personVersion",
					StageLabels.getCurrentStageName() == "" ? "非会员"
							: StageLabels.getCurrentStageName());
			obj.put(
					"personVersionType",
					StageLabels.getCurrentStageDisplayName() == "" ? "非会员"
							: StageLabels.getCurrentStageDisplayName());
			obj.put("monthNumber", monthNumber);
			obj.put("mediaName", mediaName);
			obj.put("mediaId", mediaId);
			obj.put("sourceType", sourceType);
			obj.put("sourceId", coverType);
			obj.put("date", DateUtil2.currentYearMonth());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendStatisticsObject(handler, obj);
	}

	/**
	 * op is chosen by the caller. ageGroup is sent as given alongside the usual device, version
	 * and stage fields.
	 */
	public static void statisticAgeGroup(String op, String ageGroup, long time,
			x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put("op", op);
			obj.put("module", "qh-tesla-app");
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put(
					"personVersion",
					StageLabels.getCurrentStageName() == "" ? "非会员"
							: StageLabels.getCurrentStageName());
			obj.put(
					"personVersionType",
					StageLabels.getCurrentStageDisplayName() == "" ? "非会员"
							: StageLabels.getCurrentStageDisplayName());
			obj.put("time", time);
			obj.put("ageGroup", ageGroup);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendStatisticsObject(handler, obj);
	}

	/**
	 * This ad-click record omits module and date, and sends the stage names with no 非会员
	 * substitute. statisticAdClickWithVersion is the variant with module, date and caller
	 * overrides.
	 */
	public static void statisticAdClick(long time, String id, String adName,
			x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put("op", "ad-click");
			obj.put("time", time);
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put(
					"personVersion",
					StageLabels.getCurrentStageName());
			obj.put(
					"personVersionType",
					StageLabels.getCurrentStageDisplayName());
			obj.put("adId", id);
			obj.put("adName", adName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendStatisticsObject(handler, obj);
	}

	public static void statisticAdClickWithVersion(long time, String id,
			String adName, String personVersion, String personVersionType,
			x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			// systemVersion is 1 here, not the 3 used by most records.
			obj.put("systemVersion", "1");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put("op", "ad-click");
			obj.put("module", "qh-tesla-app");
			obj.put("time", time);
			obj.put("userid", AppContext.getInstance().getUserId());
			// A null personVersion or personVersionType falls back to the current StageLabels
			// value. Any non-null value, even an empty one, is used as given.
			if (personVersion == null)
				obj.put(
						"personVersion",
						StageLabels.getCurrentStageName());
			else
				obj.put("personVersion", personVersion);
			if (personVersionType == null)
				obj.put(
						"personVersionType",
						StageLabels.getCurrentStageDisplayName());
			else
				obj.put("personVersionType", personVersionType);
			obj.put("adId", id);
			obj.put("adName", adName);
			obj.put("date", DateUtil2.currentYearMonth());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendStatisticsObject(handler, obj);
	}

	public static void statisticErrorCollect(long time, String errorDetail,
			String errorTypeReturnCode, String networkName, x handler) {
		JSONObject obj = new JSONObject();
		// member is derived from the stage name regardless of login state, and later reported as 0
		// for an empty name or 1 otherwise.
		String member = StageLabels.getCurrentStageName();
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			// With no token (null or empty), both person fields are sent empty instead of falling
			// back to 非会员.
			if (AppContext.getInstance().getAccessToken() == null
					|| AppContext.getInstance().getAccessToken().equals("")) {
				obj.put("personVersion", "");
				obj.put("personVersionType", "");
			} else {
				obj.put(
						"personVersion",
						(StageLabels.getCurrentStageName() == "" ? "非会员"
								: StageLabels.getCurrentStageName()));
				obj.put(
						"personVersionType",
						(StageLabels.getCurrentStageDisplayName() == "" ? "非会员"
								: StageLabels.getCurrentStageDisplayName()));
			}
			// The op also switches on the token: error-collect-any without one, error-collect with
			// one. sendStatisticsObject applies the same test to choose any/data or data.
			if (AppContext.getInstance().getAccessToken() == null || AppContext.getInstance().getAccessToken().equals("")) {
				obj.put("op", "error-collect-any");
			} else {
				obj.put("op", "error-collect");
			}
			obj.put("module", "qh-tesla-app");
			obj.put("time", time);
			obj.put("errorDetail", errorDetail);
			obj.put("errorType", errorTypeReturnCode);
			if (member.equals(""))
				obj.put("member", "0");
			else
				obj.put("member", "1");
			// A null network name is reported as an empty carrieroperator.
			if (networkName == null)
				obj.put("carrieroperator", "");
			else
				obj.put("carrieroperator", networkName);
			obj.put("date", DateUtil2.currentYearMonth());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// prepareRequest runs only when a token is present, after the record is built and just
		// before sending. An anonymous error report goes out with no set-up call.
		if (AppContext.getInstance().getAccessToken() != null
				&& !AppContext.getInstance().getAccessToken().equals(""))
			ImageLoadHelper.prepareRequest();
		sendStatisticsObject(handler, obj);
	}

	public static void statisticLoginCountWithUser(long time, x handler) {
		// Adds module and userid to the login-count record, and uses the 非会员 substitute for both
		// stage fields.
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put("op", "login-count");
			obj.put("module", "qh-tesla-app");
			obj.put("time", time);
			obj.put(
					"personVersion",
					StageLabels.getCurrentStageName() == "" ? "非会员"
							: StageLabels.getCurrentStageName());
			obj.put(
					"personVersionType",
					StageLabels.getCurrentStageDisplayName() == "" ? "非会员"
							: StageLabels.getCurrentStageDisplayName());
			obj.put("userid", AppContext.getInstance().getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendStatisticsObject(handler, obj);
	}

	public static void statisticPlayTime(String op, MediaPub media,
			String sourceType, String sourceName, String sourceId,
			String definition, int time, x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		String dayStart = DateUtil2.formatDayStart(System.currentTimeMillis());
		Long timeMillis = DateUtil2.parseDayStart(dayStart);
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put("op", op);
			obj.put("module", "qh-tesla-app");
			obj.put("time", timeMillis);
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put(
					"personVersion",
					StageLabels.getCurrentStageName() == "" ? "非会员"
							: StageLabels.getCurrentStageName());
			obj.put(
					"personVersionType",
					StageLabels.getCurrentStageDisplayName() == "" ? "非会员"
							: StageLabels.getCurrentStageDisplayName());
			// For the 精选 source, monthNumber prefers the maxMonth value stored in shared
			// preferences. It falls back to the media's own year-month when that stored value is
			// empty.
			if ("精选".equals(sourceName)) {
				String temp = SharedPrefsUtil.getString2(AppContext.getApp(),
						"maxMonth", "");
				if (TextUtils.isEmpty(temp)) {
					obj.put("monthNumber", media.getYearMonth());
				} else {
					obj.put("monthNumber", temp);
				}
			} else
				obj.put("monthNumber", media.getYearMonth());
			// The key is playtime, all lower case. statisticPlayDuration uses playTime for the
			// same kind of value.
			obj.put("playtime", time);
			obj.put("mediaName", media.getName());
			obj.put("mediaId", "" + media.getId());
			obj.put("sourceType", sourceType);
			obj.put("sourceId", sourceId);
			obj.put("sourceName", sourceName);
			// Ops containing audio report the media duration as audioTime, and all others as
			// videoTime. definition is added only for ops containing video, so an op naming
			// neither gets videoTime but no definition.
			if (op.contains("audio"))
				obj.put("audioTime", media.getDuration());
			else
				obj.put("videoTime", media.getDuration());
			if (op.contains("video"))
				obj.put("definition", definition);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendStatisticsObject(handler, obj);
	}

	public static void statisticPeakTime(long time, String date, x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put("op", "peak-time");
			obj.put("module", "qh-tesla-app");
			obj.put("time", time);
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put(
					"personVersion",
					StageLabels.getCurrentStageName() == "" ? "非会员"
							: StageLabels.getCurrentStageName());
			obj.put(
					"personVersionType",
					StageLabels.getCurrentStageDisplayName() == "" ? "非会员"
							: StageLabels.getCurrentStageDisplayName());
			// The caller's date string is sent as monthNumber.
			obj.put("monthNumber", date);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendStatisticsObject(handler, obj);
	}

	public static void statisticVideoDefinition(long time, String date,
			String op, int index, String mediaId, x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put("op", "video-definition");
			obj.put("module", "qh-tesla-app");
			obj.put("time", time);
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put(
					"personVersion",
					StageLabels.getCurrentStageName() == "" ? "非会员"
							: StageLabels.getCurrentStageName());
			obj.put(
					"personVersionType",
					StageLabels.getCurrentStageDisplayName() == "" ? "非会员"
							: StageLabels.getCurrentStageDisplayName());
			obj.put("monthNumber", date);
			// The op parameter supplies the definition value. The op field itself is fixed to
			// video-definition.
			obj.put("definition", op);
			obj.put("mediaId", mediaId);
			// Same split by AppContext.localIdOffset as statisticMediaEventWithSource, here with
			// sourceId written before sourceType. Both expressions must use the same threshold, or
			// the two fields stop agreeing.
			obj.put("sourceId", index > AppContext.localIdOffset ? index
					- AppContext.localIdOffset : index);
			obj.put(
					"sourceType",
					index > AppContext.localIdOffset ? 1 : 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendStatisticsObject(handler, obj);
	}

	/**
	 * personVersion is the caller's value here, not a StageLabels lookup, and the record has no
	 * module field.
	 */
	public static void statisticWatchedPerson(String monthNumber, long time,
			String personVersion, String openTime, String completeTime,
			String completeFlag, String album, String albumId, x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		try {
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put("op", "wathched-person");
			obj.put("monthNumber", monthNumber);
			obj.put("time", time);
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put("personVersion", personVersion);
			obj.put("openTime", openTime);
			obj.put("completeTime", completeTime);
			obj.put("completeFlag", completeFlag);
			obj.put("album", album);
			obj.put("albumId", albumId);
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendStatisticsObject(handler, obj);
	}

	/**
	 * Routes like sendStatisticsObject, to data with a token and to any/data without one. It sends
	 * the caller's JSON text as is, with no wrapping, so the caller decides its shape.
	 */
	public static void postStatistics(x handler, String json) {
		ImageLoadHelper.prepareRequest();
		ByteArrayEntity entity = null;
		try {
			entity = new ByteArrayEntity(json.getBytes("UTF-8"));
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// A token counts as present only when it is neither null nor empty.
		if (AppContext.getInstance().getAccessToken() != null
				&& !AppContext.getInstance().getAccessToken().equals("")) {
			ImageLoadHelper.send("data", entity, handler);
		} else {
			ImageLoadHelper.request("any/data", entity, handler);
		}
	}

	public static void statisticLoginOut(x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		try {
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put("op", "login-out");
			obj.put("module", "qh-tesla-app");
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put(
					"personVersion",
					StageLabels.getCurrentStageName() == "" ? "非会员"
							: StageLabels.getCurrentStageName());
			obj.put(
					"personVersionType",
					StageLabels.getCurrentStageDisplayName() == "" ? "非会员"
							: StageLabels.getCurrentStageDisplayName());
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			// time is now minus four seconds, like the sign-in and sign-out records.
			obj.put("time", System.currentTimeMillis() - 4000);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendStatisticsObject(handler, obj);
	}

	/**
	 * 单条统计信息发送到服务器,未登录时发送到 any/data
	 */
	private static void sendStatisticsObject(x handler, JSONObject obj) {
		// Each record goes out alone as a one-element list serialised by JsonUtil. There is no
		// backlog and no preference write, so a failed send is not retried from here.
		List<JSONObject> statisticsSend = new ArrayList<JSONObject>();
		statisticsSend.add(obj);
		String entityStr = JsonUtil.toJsonString(statisticsSend);
		ByteArrayEntity entity = null;
		try {
			entity = new ByteArrayEntity(entityStr.getBytes("UTF-8"));
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Logged-in requests go to data through send. With a null or empty token, the same body
		// goes to any/data through request instead.
		if (AppContext.getInstance().getAccessToken() != null
				&& !AppContext.getInstance().getAccessToken().equals("")) {
			ImageLoadHelper.send("data", entity, handler);
		} else {
			ImageLoadHelper.request("any/data", entity, handler);
		}
	}

	public static void getExperiencePackage(x handler) {
		// Both experience-package calls use the tourist token and the same path.
		// getExperiencePackageByAge adds a JSON body holding only age.
		ImageLoadHelper.useTouristToken();
		ImageLoadHelper.get("category/expackage", handler);
	}

	public static void getExperiencePackageByAge(String age, x handler) {
		ImageLoadHelper.useTouristToken();
		JSONObject obj = new JSONObject();
		try {
			obj.put("age", age);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ByteArrayEntity entity = null;
		try {
			entity = new ByteArrayEntity(obj.toString().getBytes("UTF-8"));
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ImageLoadHelper.get("category/expackage", entity, handler);
	}

	public static void getAdvertisement(int adId, x handler) {
		ImageLoadHelper.prepareRequest();
		// The int ad id is formatted into advertisement/{id}/ad.
		ImageLoadHelper.get(String.format("advertisement/%s/ad", adId),
				handler);
	}

	public static void getRoundHistoryVersion(x handler) {
		ImageLoadHelper.request("user/historyVersionWithDate/round", handler);
	}

	public static void getAllLabels(x handler) {
		ImageLoadHelper.prepareRequest();
		ImageLoadHelper.get("tab/findAllLabels", handler);
	}

	public static void getLabelMediaList(int labelId, x handler) {
		// The content type is set to form encoding, and versionList travels as a JSON string
		// inside one form field.
		ImageLoadHelper.setContentType("application/x-www-form-urlencoded");
		List<JSONObject> versionList = new ArrayList<JSONObject>();
		Map<String, List<String>> yearMonthMap = AppContext.getInstance()
				.getYearMonthMap();
		Set<String> categories = yearMonthMap.keySet();
		// The list always starts with a fixed non-member entry, whose year-month is reused as its
		// versionMark and whose purchaseTime is empty. The request therefore carries at least one
		// entry even when the AppContext maps are empty.
		JSONObject defaultVersion = new JSONObject();
		defaultVersion.put("category", "非会员");
		defaultVersion.put("yearsMonth", "201707");
		defaultVersion.put("purchaseTime", "");
		defaultVersion.put("versionMark", "201707");
		versionList.add(defaultVersion);
		Map<String, List<String>> versionMarkMap = AppContext.getInstance()
				.getVersionMarkMap();
		Map<String, List<String>> purchaseTimeMap = AppContext.getInstance()
				.getPurchaseTimeMap();
		try {
			// Adds one entry per year-month of each category, in the key set's iteration order. A
			// category with three year-months adds three entries.
			for (String category : categories) {
				// versionMarks and purchaseTimes are looked up by the same category key. When
				// either is null, its matching step is skipped and the entries lack that key.
				List<String> versionMarks = versionMarkMap.get(category);
				List<String> purchaseTimes = purchaseTimeMap.get(category);
				for (int i = 0; i < yearMonthMap.get(category).size(); i++) {
					JSONObject version = new JSONObject();
					version.put("category", category);
					version.put("yearsMonth", yearMonthMap.get(category).get(i));
					// purchaseTime and versionMark are picked by substring match against the
					// year-month. The loops do not stop at a match, so when several values contain
					// it the last one wins. With no match, the key is left out of that entry.
					if (purchaseTimes != null) {
						for (String purchaseTime : purchaseTimes) {
							if (purchaseTime.contains(yearMonthMap.get(category)
									.get(i))) {
								version.put("purchaseTime", purchaseTime);
							}
						}
					}
					if (versionMarks != null) {
						for (String versionMark : versionMarks) {
							if (versionMark.contains(yearMonthMap.get(category)
									.get(i))) {
								version.put("versionMark", versionMark);
							}
						}
					}
					versionList.add(version);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The assembled list is written to the log at error level under the hometab tag before
		// sending.
		Log.e("hometab", "getHomeTabVIP: " + versionList.toString());
		RequestParams params = new RequestParams();
		params.put("labelId", labelId);
		// labelId and the serialised list go as form fields to tab/label/mediaList through send.
		params.put("versionList", JsonUtil.toJsonString(versionList));
		ImageLoadHelper.send("tab/label/mediaList", params, handler);
	}

	public static void getTouristLabelMediaList(int labelId, x handler) {
		// Same form request as getLabelMediaList, but versionList holds only one fixed non-member
		// entry, with no purchaseTime or versionMark keys.
		ImageLoadHelper.setContentType("application/x-www-form-urlencoded");
		List<JSONObject> versionList = new ArrayList<JSONObject>();
		JSONObject version = new JSONObject();
		version.put("category", "非会员");
		version.put("yearsMonth", "201707");
		versionList.add(version);
		RequestParams params = new RequestParams();
		params.put("labelId", labelId);
		params.put("versionList", JsonUtil.toJsonString(versionList));
		ImageLoadHelper.send("tourist/label/mediaList", params, handler);
	}

	public static void getVisitorLabelMediaList(int labelId, x handler) {
		// Identical to getTouristLabelMediaList except for the visitor/label/mediaList path.
		ImageLoadHelper.setContentType("application/x-www-form-urlencoded");
		List<JSONObject> versionList = new ArrayList<JSONObject>();
		JSONObject version = new JSONObject();
		version.put("category", "非会员");
		version.put("yearsMonth", "201707");
		versionList.add(version);
		RequestParams params = new RequestParams();
		params.put("labelId", labelId);
		params.put("versionList", JsonUtil.toJsonString(versionList));
		ImageLoadHelper.send("visitor/label/mediaList", params, handler);
	}

	public static void getRecentAlbum(String cbsNumber, String yearsMonth,
			String versionMark, x handler) {
		ImageLoadHelper.setContentType("application/json");
		// The body has the shape {"yearsMonth", "category": {"cbsNumber"}, "versionMark",
		// "purchaseTime"}, with the category nested as its own object.
		JSONObject category = new JSONObject();
		JSONObject obj = new JSONObject();
		category.put("cbsNumber", cbsNumber);
		obj.put("yearsMonth", yearsMonth);
		obj.put("category", category);
		obj.put("versionMark", versionMark);
		// Purchase times are looked up by cbsNumber in AppContext's purchase-time map.
		List<String> purchaseTimes = AppContext.getInstance()
				.getPurchaseTimeMap().get(cbsNumber);
		String purchaseTime = "";
		// 用户类型为 E 时按月份匹配购买时间
		if (!AppContext.getInstance().userType.equals("E")) {
			purchaseTime = AppContext.getInstance().categoryId;
		} else if (purchaseTimes != null) {
			// Unlike getLabelMediaList, the first purchase time containing yearsMonth wins and the
			// loop stops. With no match, or no list for that cbsNumber, purchaseTime stays empty.
			// For any other userType, categoryId is sent instead.
			for (String item : purchaseTimes) {
				if (item.contains(yearsMonth)) {
					purchaseTime = item;
					break;
				}
			}
		}
		obj.put("purchaseTime", purchaseTime);
		ByteArrayEntity entity = null;
		try {
			entity = new ByteArrayEntity(obj.toString().getBytes("UTF-8"));
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ImageLoadHelper.get("album/recentAlbum", entity, handler);
	}

	public static void getRecentRoundAlbum(String cbsNumber, x handler) {
		ImageLoadHelper.setContentType("application/json");
		JSONObject category = new JSONObject();
		JSONObject obj = new JSONObject();
		// The body carries only the nested category with its cbsNumber. No month, mark or purchase
		// time is sent.
		category.put("cbsNumber", cbsNumber);
		obj.put("category", category);
		ByteArrayEntity entity = null;
		try {
			entity = new ByteArrayEntity(obj.toString().getBytes("UTF-8"));
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ImageLoadHelper.get("album/recentRoundAlbum", entity, handler);
	}

	public static void getTouristChoiceAlbums(x handler) {
		ImageLoadHelper.prepareRequest();
		ImageLoadHelper.get("tourist/choice/albums", handler);
	}

	public static void getTouristContent(int id, x handler) {
		ImageLoadHelper.useTouristToken();
		// The int id is handed straight to the ImageLoadHelper.get overload that takes an id
		// instead of a path.
		ImageLoadHelper.get(id, handler);
	}

	public static void validateCaptcha(String validateData, x handler) {
		// validateData goes as a single form parameter to ntesCaptcha/validate through post.
		RequestParams params = new RequestParams();
		params.put("validateData", validateData);
		ImageLoadHelper.post("ntesCaptcha/validate", params, handler);
	}

	public static void statisticPlayNumber(String qrId, String videoName,
			String videoId, x handler) {
		ImageLoadHelper.prepareRequest();
		// Hour-precision time from the DateUtil2 round trip is sent as both time and timestamp.
		// The QR records that follow share this layout, carrying qrID with the video name and id.
		String hourTime = DateUtil2.formatHourTime(System.currentTimeMillis());
		Long time = DateUtil2.parseHourTime(hourTime);
		JSONObject obj = new JSONObject();
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put("time", time);
			obj.put("timestamp", time);
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put(
					"personVersion",
					StageLabels.getCurrentStageName() == "" ? "非会员"
							: StageLabels.getCurrentStageName());
			obj.put(
					"personVersionType",
					StageLabels.getCurrentStageDisplayName() == "" ? "非会员"
							: StageLabels.getCurrentStageDisplayName());
			obj.put("module", "qh-tesla-app");
			obj.put("op", "play-number");
			obj.put("qrID", qrId);
			obj.put("videoName", videoName);
			obj.put("videoID", videoId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendStatisticsObject(handler, obj);
	}

	public static void statisticPlayFinish(String qrId, String videoName,
			String videoId, x handler) {
		ImageLoadHelper.prepareRequest();
		String hourTime = DateUtil2.formatHourTime(System.currentTimeMillis());
		Long time = DateUtil2.parseHourTime(hourTime);
		JSONObject obj = new JSONObject();
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put("time", time);
			obj.put("timestamp", time);
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put(
					"personVersion",
					StageLabels.getCurrentStageName() == "" ? "非会员"
							: StageLabels.getCurrentStageName());
			obj.put(
					"personVersionType",
					StageLabels.getCurrentStageDisplayName() == "" ? "非会员"
							: StageLabels.getCurrentStageDisplayName());
			obj.put("module", "qh-tesla-app");
			obj.put("op", "play-finish");
			obj.put("qrID", qrId);
			obj.put("videoName", videoName);
			obj.put("videoID", videoId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendStatisticsObject(handler, obj);
	}

	public static void statisticPlayQuit(String qrId, String videoName,
			String videoId, long pointInTime, x handler) {
		ImageLoadHelper.prepareRequest();
		String hourTime = DateUtil2.formatHourTime(System.currentTimeMillis());
		Long time = DateUtil2.parseHourTime(hourTime);
		JSONObject obj = new JSONObject();
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put("time", time);
			obj.put("timestamp", time);
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put(
					"personVersion",
					StageLabels.getCurrentStageName() == "" ? "非会员"
							: StageLabels.getCurrentStageName());
			obj.put(
					"personVersionType",
					StageLabels.getCurrentStageDisplayName() == "" ? "非会员"
							: StageLabels.getCurrentStageDisplayName());
			obj.put("module", "qh-tesla-app");
			obj.put("op", "play-quit");
			obj.put("qrID", qrId);
			obj.put("videoName", videoName);
			obj.put("videoID", videoId);
			// pointInTime is the caller's long, stored as a JSON number.
			obj.put("pointInTime", pointInTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendStatisticsObject(handler, obj);
	}

	public static void statisticAppScanSuccess(String qrId, String videoName,
			String videoId, x handler) {
		ImageLoadHelper.prepareRequest();
		String hourTime = DateUtil2.formatHourTime(System.currentTimeMillis());
		Long time = DateUtil2.parseHourTime(hourTime);
		JSONObject obj = new JSONObject();
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put("time", time);
			obj.put("timestamp", time);
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put(
					"personVersion",
					StageLabels.getCurrentStageName() == "" ? "非会员"
							: StageLabels.getCurrentStageName());
			obj.put(
					"personVersionType",
					StageLabels.getCurrentStageDisplayName() == "" ? "非会员"
							: StageLabels.getCurrentStageDisplayName());
			obj.put("module", "qh-tesla-app");
			obj.put("op", "app-scan-success");
			obj.put("qrID", qrId);
			obj.put("videoName", videoName);
			obj.put("videoID", videoId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendStatisticsObject(handler, obj);
	}

	public static void statisticBelongToThisVersion(String qrId,
			String videoName, String videoId, boolean isCurrentVersion,
			x handler) {
		ImageLoadHelper.prepareRequest();
		String hourTime = DateUtil2.formatHourTime(System.currentTimeMillis());
		Long time = DateUtil2.parseHourTime(hourTime);
		JSONObject obj = new JSONObject();
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put("time", time);
			obj.put("timestamp", time);
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put(
					"personVersion",
					StageLabels.getCurrentStageName() == "" ? "非会员"
							: StageLabels.getCurrentStageName());
			obj.put(
					"personVersionType",
					StageLabels.getCurrentStageDisplayName() == "" ? "非会员"
							: StageLabels.getCurrentStageDisplayName());
			obj.put("module", "qh-tesla-app");
			obj.put("op", "belong-to-this-version");
			obj.put("qrID", qrId);
			obj.put("videoName", videoName);
			obj.put("videoID", videoId);
			// The boolean is sent as the string "true" or "false", not as a JSON boolean.
			obj.put("isCurrentVersion", "" + isCurrentVersion);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendStatisticsObject(handler, obj);
	}

	/**
	 * The smallest QR record: it has no stage fields and no timestamp, only qrID beside the common
	 * device, version and user fields.
	 */
	public static void statisticClickNumber(String qrId, x handler) {
		ImageLoadHelper.prepareRequest();
		String hourTime = DateUtil2.formatHourTime(System.currentTimeMillis());
		Long time = DateUtil2.parseHourTime(hourTime);
		JSONObject obj = new JSONObject();
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put("time", time);
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put("module", "qh-tesla-app");
			obj.put("op", "click-number");
			obj.put("qrID", qrId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendStatisticsObject(handler, obj);
	}

	public static void getQrCode(String qrId, x handler) {
		ImageLoadHelper.prepareRequest();
		// qrId goes into the qr/{id}/qrCode path unencoded.
		ImageLoadHelper.get(String.format("qr/%s/qrCode", qrId), handler);
	}

	/**
	 * Carries no personVersion fields. deviceid is always added, and definition only for ops
	 * containing video.
	 */
	public static void statisticVideoEvent(String op, MediaPub media,
			String sourceType, String sourceName, String sourceId,
			String definition, x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		String dayStart = DateUtil2.formatDayStart(System.currentTimeMillis());
		Long timeMillis = DateUtil2.parseDayStart(dayStart);
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put("op", op);
			obj.put("module", "qh-tesla-app");
			obj.put("time", timeMillis);
			obj.put("date", DateUtil2.currentYearMonth());
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put("mediaName", media.getName());
			obj.put("mediaId", "" + media.getId());
			obj.put("sourceType", sourceType);
			obj.put("sourceName", sourceName);
			obj.put("sourceId", sourceId);
			if (op.contains("video"))
				obj.put("definition", definition);
			obj.put("deviceid", JPushInterface.getRegistrationID(AppContext
					.getInstance()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendStatisticsObject(handler, obj);
	}

	public static void getTouristIslandAlbums(x handler) {
		ImageLoadHelper.useTouristToken();
		ImageLoadHelper.get("tourist/qiaohuIsland/albums", handler);
	}

	/**
	 * Reports playTime with a capital T, has no stage or monthNumber fields, and always includes
	 * deviceid, unlike statisticPlayTime.
	 */
	public static void statisticPlayDuration(String op, MediaPub media,
			String sourceType, String sourceName, String sourceId,
			String definition, int time, x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		String dayStart = DateUtil2.formatDayStart(System.currentTimeMillis());
		Long timeMillis = DateUtil2.parseDayStart(dayStart);
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put("op", op);
			obj.put("module", "qh-tesla-app");
			obj.put("time", timeMillis);
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put("playTime", time);
			obj.put("mediaName", media.getName());
			obj.put("mediaId", "" + media.getId());
			obj.put("sourceType", sourceType);
			obj.put("sourceId", sourceId);
			obj.put("sourceName", sourceName);
			if (op.contains("audio"))
				obj.put("audioTime", media.getDuration());
			else
				obj.put("videoTime", media.getDuration());
			if (op.contains("video"))
				obj.put("definition", definition);
			obj.put("deviceid", JPushInterface.getRegistrationID(AppContext
					.getInstance()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendStatisticsObject(handler, obj);
	}

	public static void statisticAdEvent(String op, MediaPub media,
			String sourceType, String sourceId, long m_pid, int m_type,
			int objectId, String adName, x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		String dayStart = DateUtil2.formatDayStart(System.currentTimeMillis());
		Long timeMillis = DateUtil2.parseDayStart(dayStart);
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put("op", op);
			obj.put("module", "qh-tesla-app");
			obj.put("time", timeMillis);
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put(
					"personVersion",
					StageLabels.getCurrentStageName() == "" ? "非会员"
							: StageLabels.getCurrentStageName());
			obj.put(
					"personVersionType",
					StageLabels.getCurrentStageDisplayName() == "" ? "非会员"
							: StageLabels.getCurrentStageDisplayName());
			obj.put("mediaName", media.getName());
			obj.put("mediaId", "" + media.getId());
			obj.put("sourceType", sourceType);
			// Numbers are turned into strings by concatenation with an empty string, so sourceId,
			// adId and adType are sent as text.
			obj.put("sourceId", "" + m_pid);
			obj.put("sourceName", sourceId);
			obj.put("adId", "" + m_type);
			obj.put("adType", "" + objectId);
			obj.put("adUrl", "" + adName);
			obj.put("deviceid", JPushInterface.getRegistrationID(AppContext
					.getInstance()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendStatisticsObject(handler, obj);
	}

	/**
	 * The two int arguments go into startTime and endTime as JSON numbers. The string arguments
	 * keep their text.
	 */
	public static void statisticPlayTimeNode(int mediaId, int mediaTime,
			String MediaName, String MediaType, String sourceType,
			String sourceName, String sourceId, x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		String dayStart = DateUtil2.formatDayStart(System.currentTimeMillis());
		Long timeMillis = DateUtil2.parseDayStart(dayStart);
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put("time", timeMillis);
			obj.put(
					"personVersion",
					StageLabels.getCurrentStageName() == "" ? "非会员"
							: StageLabels.getCurrentStageName());
			obj.put(
					"personVersionType",
					StageLabels.getCurrentStageDisplayName() == "" ? "非会员"
							: StageLabels.getCurrentStageDisplayName());
			obj.put("module", "qh-tesla-app");
			obj.put("op", "play-time-node");
			obj.put("startTime", mediaId);
			obj.put("endTime", mediaTime);
			obj.put("mediaName", MediaName);
			obj.put("mediaId", MediaType);
			obj.put("sourceType", sourceType);
			obj.put("sourceId", sourceName);
			obj.put("sourceName", sourceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendStatisticsObject(handler, obj);
	}

	/**
	 * Same record as statisticPlayTimeNode under op non-member-play-time-node, but without the
	 * personVersion fields.
	 */
	public static void statisticNonMemberPlayTimeNode(int mediaId,
			int mediaTime, String MediaName, String MediaType,
			String sourceType, String sourceName, String sourceId, x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		String dayStart = DateUtil2.formatDayStart(System.currentTimeMillis());
		Long timeMillis = DateUtil2.parseDayStart(dayStart);
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put("time", timeMillis);
			obj.put("module", "qh-tesla-app");
			obj.put("op", "non-member-play-time-node");
			obj.put("startTime", mediaId);
			obj.put("endTime", mediaTime);
			obj.put("mediaName", MediaName);
			obj.put("mediaId", MediaType);
			obj.put("sourceType", sourceType);
			obj.put("sourceId", sourceName);
			obj.put("sourceName", sourceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendStatisticsObject(handler, obj);
	}

	public static void statisticPartakeUser(String status, String nextMonth,
			String nextVersion, x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		String dayStart = DateUtil2.formatDayStart(System.currentTimeMillis());
		Long timeMillis = DateUtil2.parseDayStart(dayStart);
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put("deviceid", JPushInterface.getRegistrationID(AppContext
					.getInstance()));
			obj.put("time", timeMillis);
			obj.put("module", "qh-tesla-app");
			obj.put("op", "partake-user");
			// status, nextMonth and nextVersion become userType, expireMonth and expireVersion.
			obj.put("userType", status);
			obj.put("expireMonth", nextMonth);
			obj.put("expireVersion", nextVersion);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The record is logged under SimpleClickListener.TAG before sending. The log text does not
		// affect what is sent.
		Log.i(SimpleClickListener.TAG, "statisticSeekTime: " + obj);
		sendStatisticsObject(handler, obj);
	}

	public static void statisticClickAlbumCover(String mediaId,
			String mediaName, String monthNumber, String sourceId, String date,
			x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		String dayStart = DateUtil2.formatDayStart(System.currentTimeMillis());
		Long timeMillis = DateUtil2.parseDayStart(dayStart);
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put("deviceid", JPushInterface.getRegistrationID(AppContext
					.getInstance()));
			obj.put("time", timeMillis);
			obj.put("module", "qh-tesla-app");
			obj.put("op", "click-album-cover");
			// userType is read directly from the AppContext field, not through StageLabels.
			obj.put("userType", AppContext.getInstance().userType);
			obj.put("albumId", mediaId);
			obj.put("albumName", mediaName);
			obj.put("nextVersion", monthNumber);
			obj.put("month", sourceId);
			obj.put("sourceType", date);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(SimpleClickListener.TAG, "statisticSeekTime: " + obj);
		sendStatisticsObject(handler, obj);
	}

	public static void statisticUnlock(String mediaId, x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		String dayStart = DateUtil2.formatDayStart(System.currentTimeMillis());
		Long timeMillis = DateUtil2.parseDayStart(dayStart);
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put("deviceid", JPushInterface.getRegistrationID(AppContext
					.getInstance()));
			obj.put("time", timeMillis);
			obj.put("module", "qh-tesla-app");
			obj.put("op", "unlock");
			obj.put("userType", AppContext.getInstance().userType);
			// The single mediaId argument is reported as sourceType, beside userType from
			// AppContext.
			obj.put("sourceType", mediaId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(SimpleClickListener.TAG, "statisticSeekTime: " + obj);
		sendStatisticsObject(handler, obj);
	}

	public static void statisticTrial(String mediaId, String mediaName,
			String monthNumber, x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		String dayStart = DateUtil2.formatDayStart(System.currentTimeMillis());
		Long timeMillis = DateUtil2.parseDayStart(dayStart);
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put("deviceid", JPushInterface.getRegistrationID(AppContext
					.getInstance()));
			obj.put("time", timeMillis);
			obj.put("module", "qh-tesla-app");
			obj.put("op", "trial");
			obj.put("userType", AppContext.getInstance().userType);
			obj.put("sourceType", mediaId);
			// trialMonth and trialVersion come from the second and third arguments. The first
			// argument is reported as sourceType.
			obj.put("trialMonth", mediaName);
			obj.put("trialVersion", monthNumber);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(SimpleClickListener.TAG, "statisticSeekTime: " + obj);
		sendStatisticsObject(handler, obj);
	}

	public static void statisticInputParentLock(String op, x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		String dayStart = DateUtil2.formatDayStart(System.currentTimeMillis());
		Long timeMillis = DateUtil2.parseDayStart(dayStart);
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put("deviceid", JPushInterface.getRegistrationID(AppContext
					.getInstance()));
			obj.put("time", timeMillis);
			obj.put("module", "qh-tesla-app");
			obj.put("op", "input-parent-lock");
			obj.put("userType", AppContext.getInstance().userType);
			// The op argument becomes callType. The op field is fixed to input-parent-lock.
			obj.put("callType", op);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(SimpleClickListener.TAG, "statisticSeekTime: " + obj);
		sendStatisticsObject(handler, obj);
	}

	public static void statisticTrialVideo(String mediaId, String mediaName,
			String monthNumber, String sourceId, x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		String dayStart = DateUtil2.formatDayStart(System.currentTimeMillis());
		Long timeMillis = DateUtil2.parseDayStart(dayStart);
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put("deviceid", JPushInterface.getRegistrationID(AppContext
					.getInstance()));
			obj.put("time", timeMillis);
			obj.put("module", "qh-tesla-app");
			obj.put("op", "trial-video");
			obj.put("userType", AppContext.getInstance().userType);
			obj.put("albumId", mediaId);
			obj.put("albumName", mediaName);
			obj.put("mediaId", monthNumber);
			obj.put("mediaName", sourceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(SimpleClickListener.TAG, "statisticSeekTime: " + obj);
		sendStatisticsObject(handler, obj);
	}

	public static void statisticClickLockedVideo(String albumId,
			String albumName, String mediaId, String mediaName,
			String nextVersion, x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		String dayStart = DateUtil2.formatDayStart(System.currentTimeMillis());
		Long timeMillis = DateUtil2.parseDayStart(dayStart);
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put("deviceid", JPushInterface.getRegistrationID(AppContext
					.getInstance()));
			obj.put("time", timeMillis);
			obj.put("module", "qh-tesla-app");
			obj.put("op", "click-locked-video");
			obj.put("userType", AppContext.getInstance().userType);
			obj.put("mediaName", mediaName);
			obj.put("mediaId", mediaId);
			obj.put("albumName", albumName);
			obj.put("albumId", albumId);
			// nextVersion is passed through unchanged, alongside the album and media id and name
			// pairs.
			obj.put("nextVersion", nextVersion);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(SimpleClickListener.TAG, "statisticSeekTime: " + obj);
		sendStatisticsObject(handler, obj);
	}

	public static void getExpireRule(String expireVersion, String expireMonth,
			x handler) {
		ImageLoadHelper.prepareRequest();
		String userId = AppContext.getInstance().getUserId();
		JSONObject obj = new JSONObject();
		try {
			obj.put("version", expireVersion);
			obj.put("month", expireMonth);
			// tailNumber is the last character of the user id, so "10086" gives "6". An empty id
			// makes substring(-1) throw StringIndexOutOfBoundsException, which the JSONException
			// catch does not handle, so nothing is sent.
			obj.put("tailNumber", userId.substring(userId.length() - 1));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		ByteArrayEntity entity = null;
		try {
			entity = new ByteArrayEntity(obj.toString().getBytes("UTF-8"));
			entity.setContentType(new BasicHeader("Content-Type",
					"application/json"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Sent as a JSON entity through get to expireRule, after prepareRequest.
		ImageLoadHelper.get("expireRule", entity, handler);
	}

	public static void statisticVideoToAudio(String monthNumber,
			String mediaId, String mediaName, String sourceType,
			String sourceName, String sourceId, x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		String dayStart = DateUtil2.formatDayStart(System.currentTimeMillis());
		Long timeMillis = DateUtil2.parseDayStart(dayStart);
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put("deviceid", JPushInterface.getRegistrationID(AppContext
					.getInstance()));
			obj.put("time", timeMillis);
			obj.put("module", "qh-tesla-app");
			obj.put("op", "video-to-audio");
			obj.put(
					"personVersion",
					StageLabels.getCurrentStageName() == "" ? "非会员"
							: StageLabels.getCurrentStageName());
			obj.put(
					"personVersionType",
					StageLabels.getCurrentStageDisplayName() == "" ? "非会员"
							: StageLabels.getCurrentStageDisplayName());
			// date is the current year-month from DateUtil2. The source fields are passed through
			// as the caller gives them.
			obj.put("date", DateUtil2.currentYearMonth());
			obj.put("mediaId", mediaId);
			obj.put("mediaName", mediaName);
			obj.put("monthNumber", monthNumber);
			obj.put("sourceType", sourceType);
			obj.put("sourceId", sourceId);
			obj.put("sourceName", sourceName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(SimpleClickListener.TAG, "statisticSeekTime: " + obj);
		sendStatisticsObject(handler, obj);
	}

	public static void statisticOpenSystemNotification(String op,
			x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		String dayStart = DateUtil2.formatDayStart(System.currentTimeMillis());
		Long timeMillis = DateUtil2.parseDayStart(dayStart);
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put("time", timeMillis);
			obj.put(
					"personVersion",
					StageLabels.getCurrentStageName() == "" ? "非会员"
							: StageLabels.getCurrentStageName());
			obj.put(
					"personVersionType",
					StageLabels.getCurrentStageDisplayName() == "" ? "非会员"
							: StageLabels.getCurrentStageDisplayName());
			obj.put("module", "qh-tesla-app");
			obj.put("op", "open-system-notification");
			// The op argument is reported as sourceType. The op field is fixed to
			// open-system-notification.
			obj.put("sourceType", op);
			obj.put("deviceid", JPushInterface.getRegistrationID(AppContext
					.getInstance()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendStatisticsObject(handler, obj);
	}

	public static void statisticCancelSystemNotification(x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		String dayStart = DateUtil2.formatDayStart(System.currentTimeMillis());
		Long timeMillis = DateUtil2.parseDayStart(dayStart);
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put("time", timeMillis);
			obj.put(
					"personVersion",
					StageLabels.getCurrentStageName() == "" ? "非会员"
							: StageLabels.getCurrentStageName());
			obj.put(
					"personVersionType",
					StageLabels.getCurrentStageDisplayName() == "" ? "非会员"
							: StageLabels.getCurrentStageDisplayName());
			obj.put("module", "qh-tesla-app");
			// Carries no fields beyond the common device, version, stage and user set, and the
			// JPush deviceid.
			obj.put("op", "cancel-system-notification");
			obj.put("deviceid", JPushInterface.getRegistrationID(AppContext
					.getInstance()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendStatisticsObject(handler, obj);
	}

	public static void statisticNotificationStatus(String status,
			x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		String dayStart = DateUtil2.formatDayStart(System.currentTimeMillis());
		Long timeMillis = DateUtil2.parseDayStart(dayStart);
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put("time", timeMillis);
			obj.put(
					"personVersion",
					StageLabels.getCurrentStageName() == "" ? "非会员"
							: StageLabels.getCurrentStageName());
			obj.put(
					"personVersionType",
					StageLabels.getCurrentStageDisplayName() == "" ? "非会员"
							: StageLabels.getCurrentStageDisplayName());
			obj.put("module", "qh-tesla-app");
			obj.put("op", "notification-status");
			// status is passed through as given.
			obj.put("status", status);
			obj.put("deviceid", JPushInterface.getRegistrationID(AppContext
					.getInstance()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendStatisticsObject(handler, obj);
	}

	public static void statisticChristmasGetMedal(x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		String dayStart = DateUtil2.formatDayStart(System.currentTimeMillis());
		Long timeMillis = DateUtil2.parseDayStart(dayStart);
		try {
			// A fixed event with no arguments besides the handler. It adds date as the current
			// year-month.
			obj.put("op", "christmas-get-medal");
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put(
					"personVersion",
					StageLabels.getCurrentStageName() == "" ? "非会员"
							: StageLabels.getCurrentStageName());
			obj.put(
					"personVersionType",
					StageLabels.getCurrentStageDisplayName() == "" ? "非会员"
							: StageLabels.getCurrentStageDisplayName());
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put("deviceid", JPushInterface.getRegistrationID(AppContext
					.getInstance()));
			obj.put("module", "qh-tesla-app");
			obj.put("time", timeMillis);
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			obj.put("date", DateUtil2.currentYearMonth());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(SimpleClickListener.TAG, "statisticOpenAdsIgnore: " + obj);
		sendStatisticsObject(handler, obj);
	}

	public static void statisticVideoPlayType(String videoId, String videoName,
			int type, x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		String dayStart = DateUtil2.formatDayStart(System.currentTimeMillis());
		Long timeMillis = DateUtil2.parseDayStart(dayStart);
		try {
			obj.put("op", "video-play-type");
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put(
					"personVersion",
					StageLabels.getCurrentStageName() == "" ? "非会员"
							: StageLabels.getCurrentStageName());
			obj.put(
					"personVersionType",
					StageLabels.getCurrentStageDisplayName() == "" ? "非会员"
							: StageLabels.getCurrentStageDisplayName());
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put("deviceid", JPushInterface.getRegistrationID(AppContext
					.getInstance()));
			obj.put("module", "qh-tesla-app");
			obj.put("time", timeMillis);
			obj.put("mediaId", videoId);
			obj.put("mediaName", videoName);
			// type is sent as a JSON number.
			obj.put("type", type);
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(SimpleClickListener.TAG, "statisticOpenAdsIgnore: " + obj);
		sendStatisticsObject(handler, obj);
	}

	public static void statisticSetTimeLimit(int time, x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		String dayStart = DateUtil2.formatDayStart(System.currentTimeMillis());
		Long timeMillis = DateUtil2.parseDayStart(dayStart);
		try {
			obj.put("op", "set-time-limit");
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put(
					"personVersion",
					StageLabels.getCurrentStageName() == "" ? "非会员"
							: StageLabels.getCurrentStageName());
			obj.put(
					"personVersionType",
					StageLabels.getCurrentStageDisplayName() == "" ? "非会员"
							: StageLabels.getCurrentStageDisplayName());
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put("deviceid", JPushInterface.getRegistrationID(AppContext
					.getInstance()));
			obj.put("module", "qh-tesla-app");
			obj.put("time", timeMillis);
			// The limit is sent as duration, a JSON number.
			obj.put("duration", time);
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(SimpleClickListener.TAG, "statisticOpenAdsIgnore: " + obj);
		sendStatisticsObject(handler, obj);
	}

	public static void statisticStopWatch(String videoId, String videoName,
			x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		String dayStart = DateUtil2.formatDayStart(System.currentTimeMillis());
		Long timeMillis = DateUtil2.parseDayStart(dayStart);
		try {
			obj.put("op", "stop-watch");
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put(
					"personVersion",
					StageLabels.getCurrentStageName() == "" ? "非会员"
							: StageLabels.getCurrentStageName());
			obj.put(
					"personVersionType",
					StageLabels.getCurrentStageDisplayName() == "" ? "非会员"
							: StageLabels.getCurrentStageDisplayName());
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put("deviceid", JPushInterface.getRegistrationID(AppContext
					.getInstance()));
			obj.put("module", "qh-tesla-app");
			obj.put("time", timeMillis);
			// The video id and name are reported as mediaId and mediaName. statisticContinueWatch
			// builds the same record under op continue-watch.
			obj.put("mediaId", videoId);
			obj.put("mediaName", videoName);
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(SimpleClickListener.TAG, "statisticOpenAdsIgnore: " + obj);
		sendStatisticsObject(handler, obj);
	}

	public static void statisticContinueWatch(String videoId, String videoName,
			x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		String dayStart = DateUtil2.formatDayStart(System.currentTimeMillis());
		Long timeMillis = DateUtil2.parseDayStart(dayStart);
		try {
			obj.put("op", "continue-watch");
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put(
					"personVersion",
					StageLabels.getCurrentStageName() == "" ? "非会员"
							: StageLabels.getCurrentStageName());
			obj.put(
					"personVersionType",
					StageLabels.getCurrentStageDisplayName() == "" ? "非会员"
							: StageLabels.getCurrentStageDisplayName());
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put("deviceid", JPushInterface.getRegistrationID(AppContext
					.getInstance()));
			obj.put("module", "qh-tesla-app");
			obj.put("time", timeMillis);
			obj.put("mediaId", videoId);
			obj.put("mediaName", videoName);
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(SimpleClickListener.TAG, "statisticOpenAdsIgnore: " + obj);
		sendStatisticsObject(handler, obj);
	}

	public static void statisticOpenQuestion(String id, x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		String dayStart = DateUtil2.formatDayStart(System.currentTimeMillis());
		Long timeMillis = DateUtil2.parseDayStart(dayStart);
		try {
			obj.put("op", "open-question");
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put(
					"personVersion",
					StageLabels.getCurrentStageName() == "" ? "非会员"
							: StageLabels.getCurrentStageName());
			obj.put(
					"personVersionType",
					StageLabels.getCurrentStageDisplayName() == "" ? "非会员"
							: StageLabels.getCurrentStageDisplayName());
			// The id argument is reported as title.
			obj.put("title", id);
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put("deviceid", JPushInterface.getRegistrationID(AppContext
					.getInstance()));
			obj.put("module", "qh-tesla-app");
			obj.put("time", timeMillis);
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(SimpleClickListener.TAG, "statisticOpenAdsIgnore: " + obj);
		sendStatisticsObject(handler, obj);
	}

	public static void postRawData(String json, x handler) {
		// The JSON content type is set, and the string is the only argument given to send besides
		// the handler. No path, statistics wrapping or token routing is applied here.
		ImageLoadHelper.setContentType("application/json");
		ImageLoadHelper.send(json, handler);
	}

	public static void statisticCastScreenPlaySuccess(String castScreenDevice,
			String castScreenVideoQuality, String castScreenVideoName,
			x handler) {
		ImageLoadHelper.prepareRequest();
		String hourTime = DateUtil2.formatHourTime(System.currentTimeMillis());
		Long timeMillis = DateUtil2.parseHourTime(hourTime);
		JSONObject obj = new JSONObject();
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			// systemVersion is 1 for the cast-screen records, and their device, definition and
			// name keys contain hyphens.
			obj.put("systemVersion", "1");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put("op", "cast-screen-play-success");
			obj.put("module", "qh-tesla-app");
			obj.put("time", timeMillis);
			obj.put("timestamp", timeMillis);
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put(
					"personVersion",
					StageLabels.getCurrentStageName() == "" ? "非会员"
							: StageLabels.getCurrentStageName());
			obj.put(
					"personVersionType",
					StageLabels.getCurrentStageDisplayName() == "" ? "非会员"
							: StageLabels.getCurrentStageDisplayName());
			obj.put("cast-screen-device", castScreenDevice);
			obj.put("cast-screen-video-definition", castScreenVideoQuality);
			obj.put("cast-screen-video-name", castScreenVideoName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Logged at error level through LogUtil before sending.
		LogUtil.error(SimpleClickListener.TAG, "shadowSuccessOpenStatistic: " + obj);
		sendStatisticsObject(handler, obj);
	}

	public static void statisticModifyAddress(x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		String dayStart = DateUtil2.formatDayStart(System.currentTimeMillis());
		Long timeMillis = DateUtil2.parseDayStart(dayStart);
		try {
			// Records a fixed op with only the common fields. The feedback, nickname and submit
			// records that follow differ only in op.
			obj.put("op", "modify-address");
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put(
					"personVersion",
					StageLabels.getCurrentStageName() == "" ? "非会员"
							: StageLabels.getCurrentStageName());
			obj.put(
					"personVersionType",
					StageLabels.getCurrentStageDisplayName() == "" ? "非会员"
							: StageLabels.getCurrentStageDisplayName());
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put("deviceid", JPushInterface.getRegistrationID(AppContext
					.getInstance()));
			obj.put("module", "qh-tesla-app");
			obj.put("time", timeMillis);
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(SimpleClickListener.TAG, "statisticOpenAdsIgnore: " + obj);
		sendStatisticsObject(handler, obj);
	}

	public static void statisticChangePasswordFromFeedback(x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		String dayStart = DateUtil2.formatDayStart(System.currentTimeMillis());
		Long timeMillis = DateUtil2.parseDayStart(dayStart);
		try {
			obj.put("op", "change-password-from-feedback");
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put(
					"personVersion",
					StageLabels.getCurrentStageName() == "" ? "非会员"
							: StageLabels.getCurrentStageName());
			obj.put(
					"personVersionType",
					StageLabels.getCurrentStageDisplayName() == "" ? "非会员"
							: StageLabels.getCurrentStageDisplayName());
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put("deviceid", JPushInterface.getRegistrationID(AppContext
					.getInstance()));
			obj.put("module", "qh-tesla-app");
			obj.put("time", timeMillis);
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(SimpleClickListener.TAG, "statisticOpenAdsIgnore: " + obj);
		sendStatisticsObject(handler, obj);
	}

	public static void statisticChangeNicknameFromFeedback(x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		String dayStart = DateUtil2.formatDayStart(System.currentTimeMillis());
		Long timeMillis = DateUtil2.parseDayStart(dayStart);
		try {
			obj.put("op", "change-nickname-from-feedback");
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put(
					"personVersion",
					StageLabels.getCurrentStageName() == "" ? "非会员"
							: StageLabels.getCurrentStageName());
			obj.put(
					"personVersionType",
					StageLabels.getCurrentStageDisplayName() == "" ? "非会员"
							: StageLabels.getCurrentStageDisplayName());
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put("deviceid", JPushInterface.getRegistrationID(AppContext
					.getInstance()));
			obj.put("module", "qh-tesla-app");
			obj.put("time", timeMillis);
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(SimpleClickListener.TAG, "statisticOpenAdsIgnore: " + obj);
		sendStatisticsObject(handler, obj);
	}

	public static void statisticFeedbackSubmit(x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		String dayStart = DateUtil2.formatDayStart(System.currentTimeMillis());
		Long timeMillis = DateUtil2.parseDayStart(dayStart);
		try {
			obj.put("op", "feedback-submit");
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put(
					"personVersion",
					StageLabels.getCurrentStageName() == "" ? "非会员"
							: StageLabels.getCurrentStageName());
			obj.put(
					"personVersionType",
					StageLabels.getCurrentStageDisplayName() == "" ? "非会员"
							: StageLabels.getCurrentStageDisplayName());
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put("deviceid", JPushInterface.getRegistrationID(AppContext
					.getInstance()));
			obj.put("module", "qh-tesla-app");
			obj.put("time", timeMillis);
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(SimpleClickListener.TAG, "statisticOpenAdsIgnore: " + obj);
		sendStatisticsObject(handler, obj);
	}

	public static void statisticCastScreenSearchSuccess(
			String castScreenDevice, String castScreenVideoQuality,
			String castScreenVideoName, x handler) {
		ImageLoadHelper.prepareRequest();
		String hourTime = DateUtil2.formatHourTime(System.currentTimeMillis());
		Long timeMillis = DateUtil2.parseHourTime(hourTime);
		JSONObject obj = new JSONObject();
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			// Same layout as the cast-screen play record, under op cast-screen-search-success, and
			// logged at info level instead.
			obj.put("systemVersion", "1");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put("op", "cast-screen-search-success");
			obj.put("module", "qh-tesla-app");
			obj.put("time", timeMillis);
			obj.put("timestamp", timeMillis);
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put(
					"personVersion",
					StageLabels.getCurrentStageName() == "" ? "非会员"
							: StageLabels.getCurrentStageName());
			obj.put(
					"personVersionType",
					StageLabels.getCurrentStageDisplayName() == "" ? "非会员"
							: StageLabels.getCurrentStageDisplayName());
			obj.put("cast-screen-device", castScreenDevice);
			obj.put("cast-screen-video-definition", castScreenVideoQuality);
			obj.put("cast-screen-video-name", castScreenVideoName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.info("shadowSearchSuccessOpenStatistic: " + obj);
		sendStatisticsObject(handler, obj);
	}

	public static void statisticChangeNickname(x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		String dayStart = DateUtil2.formatDayStart(System.currentTimeMillis());
		Long timeMillis = DateUtil2.parseDayStart(dayStart);
		try {
			obj.put("op", "change-nickname");
			obj.put("systemVersion", "3");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put(
					"personVersion",
					StageLabels.getCurrentStageName() == "" ? "非会员"
							: StageLabels.getCurrentStageName());
			obj.put(
					"personVersionType",
					StageLabels.getCurrentStageDisplayName() == "" ? "非会员"
							: StageLabels.getCurrentStageDisplayName());
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put("deviceid", JPushInterface.getRegistrationID(AppContext
					.getInstance()));
			obj.put("module", "qh-tesla-app");
			obj.put("time", timeMillis);
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(SimpleClickListener.TAG, "statisticOpenAdsIgnore: " + obj);
		sendStatisticsObject(handler, obj);
	}

	public static void statisticNewYearEnterMiniapps(x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		String dayStart = DateUtil2.formatDayStart(System.currentTimeMillis());
		Long timeMillis = DateUtil2.parseDayStart(dayStart);
		try {
			obj.put("op", "new-year-enter-miniapps");
			// systemVersion is 1 here too, not 3.
			obj.put("systemVersion", "1");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			obj.put(
					"personVersion",
					StageLabels.getCurrentStageName() == "" ? "非会员"
							: StageLabels.getCurrentStageName());
			obj.put(
					"personVersionType",
					StageLabels.getCurrentStageDisplayName() == "" ? "非会员"
							: StageLabels.getCurrentStageDisplayName());
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put("deviceid", JPushInterface.getRegistrationID(AppContext
					.getInstance()));
			obj.put("module", "qh-tesla-app");
			obj.put("time", timeMillis);
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(SimpleClickListener.TAG, "statisticOpenAdsIgnore: " + obj);
		sendStatisticsObject(handler, obj);
	}

	public static void statisticNewYearActive(int mediaId, String mediaName,
			String monthNumber, String member, int time, x handler) {
		ImageLoadHelper.prepareRequest();
		JSONObject obj = new JSONObject();
		try {
			// Unlike the other statistics, this record is a bare object rather than a one-element
			// list, sent through get to specific/sendDatas without token routing. Its user key is
			// userId with a capital I.
			obj.put("op", "new-year-active");
			obj.put("systemVersion", "1");
			obj.put("mediaId", mediaId);
			obj.put("mediaName", mediaName);
			obj.put("monthNumber", monthNumber);
			obj.put("personVersion", member);
			obj.put("playtime", time);
			obj.put("userId", AppContext.getInstance()
					.getUserId());
			obj.put("date", DateUtil2.currentYearMonth());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ByteArrayEntity entity = null;
		try {
			entity = new ByteArrayEntity(obj.toString().getBytes("UTF-8"));
			entity.setContentType(new BasicHeader("Content-Type",
					"application/json"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ImageLoadHelper.get("specific/sendDatas", entity, handler);
	}

	public static void statisticCastScreenPlayFailure(String castScreenDevice,
			String castScreenVideoQuality, String castScreenVideoName,
			x handler) {
		ImageLoadHelper.prepareRequest();
		String hourTime = DateUtil2.formatHourTime(System.currentTimeMillis());
		Long timeMillis = DateUtil2.parseHourTime(hourTime);
		JSONObject obj = new JSONObject();
		try {
			obj.put("devm", DeviceUtil.getDeviceModel());
			obj.put("devs", "Android " + DeviceUtil.getOsVersion());
			obj.put("systemVersion", "1");
			obj.put("appVersion", AppContext.getInstance().getVersionName());
			// Same record as the cast-screen play success, under op cast-screen-play-failure.
			obj.put("op", "cast-screen-play-failure");
			obj.put("module", "qh-tesla-app");
			obj.put("time", timeMillis);
			obj.put("timestamp", timeMillis);
			obj.put("userid", AppContext.getInstance().getUserId());
			obj.put(
					"personVersion",
					StageLabels.getCurrentStageName() == "" ? "非会员"
							: StageLabels.getCurrentStageName());
			obj.put(
					"personVersionType",
					StageLabels.getCurrentStageDisplayName() == "" ? "非会员"
							: StageLabels.getCurrentStageDisplayName());
			obj.put("cast-screen-device", castScreenDevice);
			obj.put("cast-screen-video-definition", castScreenVideoQuality);
			obj.put("cast-screen-video-name", castScreenVideoName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.error(SimpleClickListener.TAG, "shadowFaileOpenStatistic: " + obj);
		sendStatisticsObject(handler, obj);
	}

	public static void getCurrentDate(x handler) {
		// Sends the path alone, with no set-up call and no parameters.
		ImageLoadHelper.request("getCurrentDate", handler);
	}

}

/*
 * Shared base for the screens below. onCreate applies the status-bar styling and calls initState,
 * registers the audio receiver and then runs the subclass setup; onDestroy unregisters that
 * receiver. Failed requests go through handleError, which either sends the user to login,
 * refreshes the token and later calls onRetry with the saved pendingAction, or retries after a
 * short delay. The loading dialog is created lazily and only works once onCreate has finished.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;

import b.a.a.a.e_2;

import com.c.a.a.x;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.Entity;
import com.qh.tesla.pad.qh_tesla_pad.bean.ErrorMessage;
import com.qh.tesla.pad.qh_tesla_pad.interf.LifecycleListener;
import com.qh.tesla.pad.qh_tesla_pad.ui.dialog.DialogFactory;
import com.qh.tesla.pad.qh_tesla_pad.ui.dialog.LoadingDialog;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.LoginNavigator;
import com.qh.tesla.pad.qh_tesla_pad.util.StatusBarUtils;

import java.util.Map;

/**
 * Base for the app's screens. onCreate sets the layout from getLayoutId, then calls initViews and
 * initData once, in that order, so subclasses bind their views in initViews.
 */
public abstract class BaseActivity<T extends Entity> extends Activity implements View.OnClickListener,
		LifecycleListener {

	/**
	 * Set true at the end of onCreate. Until then, showLoadingDialog returns null and
	 * dismissLoadingDialog does nothing.
	 */
	private boolean created;
	private AsyncTask<String, Void, String> requestTask;
	protected LayoutInflater layoutInflater;

	protected int state = 0;
	/**
	 * Action code stored by handleError before a token refresh. tokenCallback passes it to onRetry
	 * once the new token has been stored.
	 */
	protected int pendingAction = 0;

	/**
	 * When true, the next no-network broadcast only resets this flag and shows no tip.
	 */
	protected boolean networkLost = false;

	/** 对话加载框 */
	private LoadingDialog loadingDialog;

	/**
	 * Reacts only to connectivity changes. No network shows a tip, mobile types show a warning
	 * dialog that offers the Wi-Fi settings, and any other type does nothing.
	 */
	protected BroadcastReceiver networkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				switch (DeviceUtil.getNetworkType()) {
				case DeviceUtil.NETWORK_NONE:
					if (networkLost) {
						networkLost = false;

					} else {
						DeviceUtil.showNetworkTip(context);
					}
					break;
				case DeviceUtil.NETWORK_MOBILE:
				case DeviceUtil.NETWORK_MOBILE_FAST:
					AlertDialog.Builder b = new AlertDialog.Builder(context);
					b.setTitle("警告");
					b.setMessage(context.getResources().getString(R.string.mediaplay_gprs_warning));
					b.setPositiveButton("确定使用", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setNegativeButton("去设置", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = null;
							// Above API level 10 the Wi-Fi settings action is used; older systems
							// get an explicit component for the wireless settings screen.
							if (Build.VERSION.SDK_INT > 10) {
								intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
							} else {
								intent = new Intent();
								ComponentName component = new ComponentName("com.android.settings",
										"com.android.settings.WirelessSettings");
								intent.setComponent(component);
								intent.setAction("android.intent.action.VIEW");
							}
							startActivity(intent);
						}
					});
					b.setCancelable(false);
					b.create().show();
					break;
				default:
					break;

				}
			}
		}
	};

	/**
	 * Used for the token refresh started in handleError. The override that receives a Throwable
	 * hands status and body to handleError with action 0, so an expired-token 401 there ends at
	 * the login screen instead of starting another refresh. The other override reads access_token
	 * from the JSON body, stores it and then retries pendingAction.
	 */
	protected x tokenCallback = new x() {

		@Override
		public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
			handleError(statusCode, responseString, 0);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void a(int statusCode, e_2[] headers, String responseString) {
			Map<String, Object> map = JsonUtil.parseJson(responseString);
			String access_token = map.get("access_token").toString();

			AppContext.getInstance().setAccessToken(access_token);

			BaseActivity.this.onRetry(pendingAction);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A subclass that keeps the default getLayoutId of 0 gets no content view set here.
		if (getLayoutId() != 0) {
			setContentView(getLayoutId());
		}

		// 沉浸式状态栏
		StatusBarUtils.setTranslucent(this);
		StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.color_default), 0);

		layoutInflater = getLayoutInflater();

		// initState runs before initViews and initData, so a subclass can read the saved Bundle
		// before its views are bound.
		initState(savedInstanceState);

		// AudioActivity sends "action.Audio" when it closes; onAudioChanged lets a screen show
		// or hide its disk icon.
		registerReceiver(audioReceiver, new IntentFilter("action.Audio"));

		initViews();

		initData();

		created = true;
	}

	private void cancelTask() {
		if (requestTask != null) {
			requestTask.cancel(true);
			requestTask = null;
		}
	}

	private BroadcastReceiver audioReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.Audio")) {
				onAudioChanged();
			}
		}
	};


	protected abstract void onAudioChanged();

	/**
	 * Only a parseable error body is handled. A 401 whose description contains "expired" logs out
	 * when action is 0; otherwise it stores action and refreshes the token so onRetry(action)
	 * follows. A 429 calls onRetry(action) after 500 ms. Any other status, or a 401 without
	 * "expired", is ignored.
	 */
	public void handleError(int resultCode, String json, final int action) {
		ErrorMessage err = JsonUtil.parseObject(json, ErrorMessage.class);
		if (err != null) {
			if (resultCode == 401) { // token过期
				if (err.getError_description().contains("expired")) {
					if (action == 0) {
						AppContext.getInstance().clearLoginInfo();
						LoginNavigator.startLoginActivity(this);
					} else { // 刷新token后重试
						pendingAction = action;
						ApiClient.refreshTokenWithCallback((com.c.a.a.c_2) tokenCallback);
					}
				}

			} else if (resultCode == 429) { // 访问过于频繁
				// new Handler() binds to the calling thread's looper, so this path needs a thread
				// that has one, such as the main thread.
				Handler h = new Handler();
				h.postDelayed(new Runnable() {

					@Override
					public void run() {
						onRetry(action);

					}
				}, 500);
			}
		}
	}

	protected void initState(Bundle savedInstanceState) {

	}

	protected int getLayoutId() {
		return 0;
	}

	protected abstract void onRetry(int action);


	public LoadingDialog showLoadingDialog() {
		return showLoadingDialog(R.string.loading);
	}

	public LoadingDialog showLoadingDialog(int resid) {
		return showLoadingDialog(getString(resid));
	}

	/**
	 * One dialog instance is reused; later calls only replace its message and show it again.
	 */
	public LoadingDialog showLoadingDialog(String message) {
		if (created) {
			if (loadingDialog == null) {
				loadingDialog = DialogFactory.create(this, message);
			}
			if (loadingDialog != null) {
				loadingDialog.setMessage(message);
				loadingDialog.show();
			}
			return loadingDialog;
		}
		return null;
	}

	public void dismissLoadingDialog() {
		if (created) {
			if (loadingDialog != null) {
				try {
					// Clearing the field after dismiss makes the next show build a new dialog. If
					// dismiss throws, the stack trace is printed and the old instance is kept.
					loadingDialog.dismiss();
					loadingDialog=null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver call in onCreate; the two must stay matched.
		cancelTask();
		unregisterReceiver(audioReceiver);
		super.onDestroy();
	}

}

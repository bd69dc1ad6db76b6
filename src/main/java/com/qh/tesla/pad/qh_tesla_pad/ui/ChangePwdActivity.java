/*
 * Password-change screen with fields for the old password, the new one and its repeat. OK checks
 * that the two new entries match, shows a loading dialog and sends both passwords through
 * ApiClient.changePassword. One callback override leads to logoutAndRelogin, which wipes the
 * session, downloads and open screens and ends at the login page; the other shows a toast. Text
 * watchers show each clear icon only while its field holds text, and tapping an icon empties that
 * field and focuses it.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import b.a.a.a.e_2;

import com.aliyun.player.IPlayer;
import com.c.a.a.x;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.api.StatisticsReporter;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.AgeSelectBean;
import com.qh.tesla.pad.qh_tesla_pad.bean.ErrorMessage;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadManager;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadTask;
import com.qh.tesla.pad.qh_tesla_pad.d.MediaPlayManager;
import com.qh.tesla.pad.qh_tesla_pad.util.ActivityStack;
import com.qh.tesla.pad.qh_tesla_pad.util.BehaviorReporter;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.SharedPrefsUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.ToastUtil;
import com.qh.tesla.pad.qh_tesla_pad.widget.SimpleTextWatcher;

import java.util.ArrayList;

/**
 * 修改密码
 * 
 */
public class ChangePwdActivity extends BaseActivity {

	private EditText newPwdEt;

	private EditText repwdEt;

	private EditText oldPwdEt;

	private Button okButton;

	private ImageView backButton;

	private ImageView clearNewPwdIcon;

	private ImageView clearRepwdIcon;

	private ImageView clearOldPwdIcon;

	private LinearLayout rootLayout;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_change_pwd;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_change_ok:
			String newPwd = newPwdEt.getText().toString();
			// Equality of the new and repeated password is the only check before sending; the old
			// password goes out as typed.
			if (!newPwd.equals(repwdEt.getText().toString())) {
				ToastUtil.showToast(ChangePwdActivity.this, getString(R.string.password_alter_pwd_not_equals));
				break;
			}
			// The dialog stays up until a callback runs. The Throwable branch dismisses it
			// directly, the other branch does so inside logoutAndRelogin.
			showLoadingDialog(R.string.progress_process);
			ApiClient.changePassword(newPwd, oldPwdEt.getText().toString(),
					changePwdCallback);
			break;
		case R.id.change_pwd_back_btn:
			finish();
			break;
		case R.id.change_iv_clear_newpwd:
			newPwdEt.getText().clear();
			newPwdEt.requestFocus();
			break;
		case R.id.change_iv_clear_repwd:
			repwdEt.getText().clear();
			repwdEt.requestFocus();
			break;
		case R.id.change_iv_clear_oldpwd:
			oldPwdEt.getText().clear();
			oldPwdEt.requestFocus();
			break;
		default:
			break;
		}
	}

	/**
	 * 密码修改成功后清除登录数据并重新登录
	 */
	private void logoutAndRelogin() {
		// Logout and app exit are reported before clearLoginInfo runs further down.
		BehaviorReporter.reportLogout();
		AppContext.getInstance().setAgeSelectBean((AgeSelectBean)null);
		AppContext.getInstance().setLogin(false);
		StatisticsReporter.getInstance().reportAppExit();
		// The player is released only when it exists and its state is IPlayer.started.
		if (MediaPlayManager.getInstance(getApplicationContext()).getPlayer() != null
				&& MediaPlayManager.getInstance(getApplicationContext()).getState() == IPlayer.started) {
			MediaPlayManager.getInstance(getApplicationContext()).getPlayer().release();
		}
		AppContext.getInstance().clearLoginInfo();
		AppContext.getInstance().setCachedList(new ArrayList());
		SharedPrefsUtil.putValue(ChangePwdActivity.this, "already_show", false);
		// 停止下载和删除下载列表
		DownloadManager download = DownloadManager.getInstance(ChangePwdActivity.this);
		// Every task returned by getAllTasks is deleted, whatever its state.
		for (DownloadTask task : download.getAllTasks()) {
			download.deleteTask(task);
		}
		// 重置activity栈
		ActivityStack.getInstance().finishAll(ChangePwdActivity.this);
		// 清空内存缓存数据
		AppContext.getInstance().getMemoryCache().clear();
		dismissLoadingDialog();
		// NEW_TASK together with CLEAR_TASK starts MainActivity as the only screen of a fresh
		// task.
		Intent intent = new Intent(ChangePwdActivity.this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		// 跳转到登录页面
		new Thread() {
			public void run() {
				try {
					Thread.sleep(500);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Intent Loginintent = new Intent(ChangePwdActivity.this,
									LoginActivity.class);
							startActivity(Loginintent);
						}
					});
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * The override without a Throwable hands over to logoutAndRelogin. The override with one
	 * dismisses the dialog and shows the server's error_description only when the reported
	 * exception is IllegalStateException. In every other case, including an unparseable body, it
	 * shows a fixed failure text.
	 */
	private final x changePwdCallback = new x() {

		@Override
		public void a(int statusCode, e_2[] headers, String responseString) {
			logoutAndRelogin();
		}

		@Override
		public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
			dismissLoadingDialog();
			ErrorMessage errorMsg = JsonUtil.parseObject(responseString, ErrorMessage.class);
			if (errorMsg != null) {
				if ("IllegalStateException".equals(errorMsg.getException())) {
					ToastUtil.showToast(ChangePwdActivity.this,
							errorMsg.getError_description());
				} else {
					ToastUtil.showToast(ChangePwdActivity.this,"密码修改失败");
				}
			} else {
				ToastUtil.showToast(ChangePwdActivity.this, "密码修改失败");
			}
		}

	};

	@Override
	protected void onRetry(int action) {
	}

	/**
	 * Each watcher uses INVISIBLE rather than GONE, so the icon keeps its space and the field does
	 * not shift as text comes and goes.
	 */
	private final TextWatcher newPwdWatcher = new SimpleTextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			clearNewPwdIcon.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
		}
	};

	private final TextWatcher repwdWatcher = new SimpleTextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			clearRepwdIcon.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
		}
	};

	private final TextWatcher oldPwdWatcher = new SimpleTextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			clearOldPwdIcon.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
		}
	};

	@Override
	public void initViews() {
		newPwdEt = (EditText) findViewById(R.id.change_et_newpwd);
		repwdEt = (EditText) findViewById(R.id.change_et_repwd);

		okButton = (Button) findViewById(R.id.btn_change_ok);
		okButton.setOnClickListener(this);

		backButton = (ImageView) findViewById(R.id.change_pwd_back_btn);
		backButton.setOnClickListener(this);

		clearNewPwdIcon = (ImageView) findViewById(R.id.change_iv_clear_newpwd);
		clearNewPwdIcon.setOnClickListener(this);

		clearRepwdIcon = (ImageView) findViewById(R.id.change_iv_clear_repwd);
		clearRepwdIcon.setOnClickListener(this);

		clearOldPwdIcon = (ImageView) findViewById(R.id.change_iv_clear_oldpwd);
		clearOldPwdIcon.setOnClickListener(this);

		newPwdEt.addTextChangedListener(newPwdWatcher);
		repwdEt.addTextChangedListener(repwdWatcher);

		oldPwdEt = (EditText) findViewById(R.id.change_et_old);
		oldPwdEt.addTextChangedListener(oldPwdWatcher);

		rootLayout = (LinearLayout) findViewById(R.id.root_change_pwd);
		adjustLayoutSize();
	}

	/**
	 * Width is two fifths of the screen width passed through dpToPx, and height is five quarters
	 * of that width; integer division truncates at each step. Example: a screen width of 1280
	 * gives 1280 / 5 * 2 = 512 for dpToPx. If that returns 1023 px, the height is 1023 / 4 * 5 =
	 * 255 * 5 = 1275.
	 */
	private void adjustLayoutSize() {
		// 基准为宽度
		ViewGroup.LayoutParams params = rootLayout.getLayoutParams();

		int width = DeviceUtil.dpToPx(AppContext.getInstance().getScreenWidth() / 5 * 2);
		params.height = width / 4 * 5;
		params.width = width;

		rootLayout.setLayoutParams(params);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void initData() {

	}

	@Override
	protected void onAudioChanged() {

	}

}

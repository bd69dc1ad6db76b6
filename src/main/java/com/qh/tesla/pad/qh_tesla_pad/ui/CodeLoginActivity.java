/*
 * SMS-code login screen. The get-code button runs requestCode, which validates the phone number
 * again and shows a loading dialog. Login needs a valid phone number and a six-character code,
 * then opens NewPassWordActivity with the code in the "msgCode" extra. The layout is sized like
 * the password screen: two fifths of the screen width wide, five quarters of that high.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.util.DateUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.ToastUtil;

/**
 * 短信验证码登录
 * 
 * 
 */
public class CodeLoginActivity extends BaseActivity implements View.OnFocusChangeListener {

	// 根布局
	private LinearLayout rootLayout;
	private RelativeLayout topLayout;

	private EditText phoneEt;
	private EditText codeEt;

	private Button getCodeButton;

	private Button loginButton;

	private Button backButton;

	private ImageView clearPhoneIcon;

	private boolean codeEnabled = true;

	private int countdownSeconds = 60;

	/**
	 * Written by onFocusChange when the phone field loses focus; true only if the number then
	 * passed DateUtil.isValidPhone.
	 */
	private boolean phoneValid;


	@Override
	protected int getLayoutId() {
		return R.layout.activity_code_login;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Validation runs only when focus leaves, so a toast appears each time the user moves off
		// an invalid number.
		if (!hasFocus) {
			if (!DateUtil.isValidPhone(phoneEt.getText().toString())) {
				ToastUtil.showToast(this, "手机号格式有误");

				phoneValid = false;
			} else {
				phoneValid = true;
			}
		}
	}

	@Override
	protected void onRetry(int action) {
		// handleError retries land here and request the code again.
		requestCode();
	}

	private void adjustLayoutSize() {
		// 基准为宽度
		ViewGroup.LayoutParams params = rootLayout.getLayoutParams();

		int width = DeviceUtil.dpToPx(AppContext.getInstance().getScreenWidth() / 5 * 2);
		params.height = width / 4 * 5;
		params.width = width;

		rootLayout.setLayoutParams(params);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.code_btn_login:
			login();
			break;
		case R.id.code_bt_getcode:
			if (!validatePhone()) {
				return;
			}
			// Button text and clickability are reset before each request.
			getCodeButton.setText("获取短信验证码");
			getCodeButton.setClickable(true);
			requestCode();
			break;
		case R.id.code_back_btn:
			finish();
			break;
		case R.id.code_iv_clear_phone:
			phoneEt.getText().clear();
			phoneEt.requestFocus();
			break;
		default:
			break;
		}
	}

	private void login() {
		if (!validatePhone()) {
			return;
		}

		String msgCode = codeEt.getText().toString();
		if (DateUtil.isEmpty(msgCode)) {
			ToastUtil.showToast(this, "请填写短信验证码");
			return;
		}

		// Only the length is checked: "12345" is rejected, while any six characters pass, digits
		// or not.
		if (msgCode.length() != 6) {
			ToastUtil.showToast(this, "短信验证码有误");
			return;
		}

		Intent intent = new Intent(CodeLoginActivity.this, NewPassWordActivity.class);
		intent.putExtra("msgCode", msgCode);
		startActivity(intent);
	}

	private void requestCode() {
		if (!validatePhone()) {
			return;
		}
		showLoadingDialog(R.string.progress_process);
	}

	@Override
	public void initViews() {
		rootLayout = (LinearLayout) findViewById(R.id.ll_root);
		topLayout = (RelativeLayout) findViewById(R.id.code_login_top);

		phoneEt = (EditText) findViewById(R.id.et_code_phone);
		codeEt = (EditText) findViewById(R.id.code_et_messager);

		getCodeButton = (Button) findViewById(R.id.code_bt_getcode);
		getCodeButton.setOnClickListener(this);

		loginButton = (Button) findViewById(R.id.code_btn_login);
		loginButton.setOnClickListener(this);

		clearPhoneIcon = (ImageView) findViewById(R.id.code_iv_clear_phone);
		clearPhoneIcon.setOnClickListener(this);

		backButton = (Button) findViewById(R.id.code_back_btn);
		backButton.setOnClickListener(this);

		adjustLayoutSize();
	}

	private boolean validatePhone() {
		// The empty check comes first, so an empty field shows the fill-in prompt instead of the
		// format error.
		if (TextUtils.isEmpty(phoneEt.getText().toString())) {
			ToastUtil.showToast(this, "请填写手机号");
			return false;
		} else if (!DateUtil.isValidPhone(phoneEt.getText().toString())) {
			ToastUtil.showToast(this, "手机号格式有误");
			return false;
		}
		return true;
	}

	@Override
	public void initData() {

	}

	@Override
	protected void onAudioChanged() {

	}
	
}

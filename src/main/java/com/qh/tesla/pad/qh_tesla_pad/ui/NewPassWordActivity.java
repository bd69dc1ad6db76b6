/*
 * The last step of a password reset: the user types a new password twice, and
 * ApiClient.setPassword sends it together with the msgCode extra read in initData. validateInput
 * runs its checks in order, and the first failure shows a toast and stops. On the response, the
 * overload that takes a Throwable hides the loading dialog and toasts a failure; the other
 * overload restarts LoginActivity in a cleared task. Each clear icon is visible only while its
 * field holds text.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import b.a.a.a.e_2;

import com.c.a.a.x;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.util.DateUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.ToastUtil;
import com.qh.tesla.pad.qh_tesla_pad.widget.SimpleTextWatcher;

public class NewPassWordActivity extends BaseActivity {
	private ImageView resetBackButton;
	private ImageView resetBackButton1;
	private TextView newPwdBackButton;
	private EditText newPwdEdit;
	private EditText rePwdEdit;
	private Button okButton;
	/**
	 * Read from the "msgCode" extra in initData; it is null if the extra is absent and is sent as
	 * is.
	 */
	private String msgCode;
	private ImageView clearNewPwdButton;
	private ImageView clearRePwdButton;
	private RelativeLayout topLayout;
	private LinearLayout rootLayout;

	/**
	 * Uses INVISIBLE rather than GONE, so the icon keeps its space and the field does not shift
	 * while typing.
	 */
	private final TextWatcher newPwdWatcher = new SimpleTextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			clearNewPwdButton.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE: View.VISIBLE);
		}
	};

	private final TextWatcher rePwdWatcher = new SimpleTextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			clearRePwdButton.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE: View.VISIBLE);
		}
	};


	@Override
	protected void onRetry(int type) {
		ApiClient.setPassword(newPwdEdit.getText().toString(),msgCode, requestCallback);
	}

	@Override
	protected void onAudioChanged() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_newpwd;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.newpwd_back_btn:
		case R.id.reset_back_btn:
		case R.id.reset_back_btn1:
			finish();
			break;
		case R.id.btn_ok:
			// The loading dialog opens only after validation passes; both callback overloads
			// dismiss it.
			if(validateInput())
			{
				showLoadingDialog(R.string.progress_process);
				ApiClient.setPassword(newPwdEdit.getText().toString(),msgCode, requestCallback);
			}

			break;
		case R.id.iv_clear_newpwd:
			// Clearing the text triggers the watcher, which hides the clear icon again; focus
			// returns to the field.
			newPwdEdit.getText().clear();
			newPwdEdit.requestFocus();
			break;
		case R.id.iv_clear_renewpwd:
			rePwdEdit.getText().clear();
			rePwdEdit.requestFocus();
			break;
		default:
		}
	}

	/**
	 * Empty checks come first, so a blank field never gets the mismatch message, and password
	 * rules are only checked once both entries agree.
	 */
	private boolean validateInput() {
		if (TextUtils.isEmpty(newPwdEdit.getText().toString())) {
			ToastUtil.showToast(this,getString(R.string.password_alter_newpwd_empty));
			return false;
		} else if (TextUtils.isEmpty(rePwdEdit.getText().toString())) {
			ToastUtil.showToast(this,getString(R.string.password_alter_confirmpwd_empty));
			return false;
		} else if (!newPwdEdit.getText().toString().equals(rePwdEdit.getText().toString())) {
			ToastUtil.showToast(this,getString(R.string.password_alter_pwd_not_equals));
			return false;
		}else if(!DateUtil.isPasswordValid(newPwdEdit.getText().toString())){
			ToastUtil.showToast(this,getString(R.string.password_alter_illegal));
			return false;
		}

		return true;
	}

	private final x requestCallback = new x() {

		@Override
		public void a(int statusCode, e_2[] headers, String response, Throwable throwable) {
			dismissLoadingDialog();
			ToastUtil.showToast(NewPassWordActivity.this, "密码修改失败");
		}

		@Override
		public void a(int statusCode, e_2[] headers, String response) {
			dismissLoadingDialog();
			Intent intent = new Intent(NewPassWordActivity.this,LoginActivity.class);
			// NEW_TASK with CLEAR_TASK drops the whole back stack, so back from the login screen
			// cannot return to the reset screens.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
	};

	@Override
	public void initViews() {
		topLayout = (RelativeLayout) findViewById(R.id.newpwd_top);
		resetBackButton = (ImageView) findViewById(R.id.reset_back_btn);
		resetBackButton.setOnClickListener(this);
		resetBackButton1 = (ImageView) findViewById(R.id.reset_back_btn1);
		resetBackButton1.setOnClickListener(this);
		newPwdBackButton = (TextView) findViewById(R.id.newpwd_back_btn);
		newPwdBackButton.setOnClickListener(this);

		newPwdEdit = (EditText) findViewById(R.id.et_newpwd);
		rePwdEdit = (EditText) findViewById(R.id.et_repassword);
		okButton = (Button) findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);

		clearNewPwdButton = (ImageView) findViewById(R.id.iv_clear_newpwd);
		clearNewPwdButton.setOnClickListener(this);
		clearRePwdButton = (ImageView) findViewById(R.id.iv_clear_renewpwd);
		clearRePwdButton.setOnClickListener(this);

		newPwdEdit.addTextChangedListener(newPwdWatcher);
		rePwdEdit.addTextChangedListener(rePwdWatcher);
		rootLayout = (LinearLayout) findViewById(R.id.root_pw_change);
		adjustLayoutSize();
	}

	/**
	 * The panel width is two fifths of the screen width and its height is 5/4 of that. Example: a
	 * width of 1280 gives 1280/5*2 = 512, then dp2px; if that yields 1024, the panel is 1024 wide
	 * and 1024/4*5 = 1280 high.
	 */
	private void adjustLayoutSize() {
		ViewGroup.LayoutParams lp = rootLayout.getLayoutParams();

		int base = AppContext.getInstance().getScreenWidth() / 5 * 2;
		base = DeviceUtil.dp2px(base);
		lp.height = base / 4 * 5;
		lp.width = base;

		rootLayout.setLayoutParams(lp);
	}

	@Override
	public void initData() {
		 // This is read after initViews in BaseActivity's order, and before any click can use it.
		 msgCode = getIntent().getStringExtra("msgCode");
	}
}

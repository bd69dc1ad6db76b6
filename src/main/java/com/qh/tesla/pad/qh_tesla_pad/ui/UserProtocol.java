/*
 * Shows the activity_user_protocol layout, with the back button as the only wired view. Each other
 * BaseActivity hook is left empty.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import android.view.View;

import com.qh.tesla.pad.qh_tesla_pad.R;

/**
 * 用户协议: the user agreement text, with a back button.
 */
public class UserProtocol extends BaseActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_user_protocol;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.user_protocol_back_btn) {
			finish();
		}
	}

	@Override
	protected void onRetry(int action) {

	}

	@Override
	public void initViews() {
		findViewById(R.id.user_protocol_back_btn).setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	protected void onAudioChanged() {

	}

}

/*
 * Shows the activity_privacy layout, with the back button as the only wired view. Each other
 * BaseActivity hook is left empty.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import android.view.View;

import com.qh.tesla.pad.qh_tesla_pad.R;

/**
 * 隐私政策: the privacy policy text, with a back button.
 */
public class PrivacyActivity extends BaseActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_privacy;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.privacy_back_btn) {
			finish();
		}
	}

	@Override
	protected void onRetry(int action) {

	}

	@Override
	public void initViews() {
		findViewById(R.id.privacy_back_btn).setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	protected void onAudioChanged() {

	}

}

/*
 * Page that only offers a back control; onClick finishes the activity and ignores every other
 * view.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import android.view.View;
import android.widget.TextView;

import com.qh.tesla.pad.qh_tesla_pad.R;

/**
 * 开发页面
 * 
 * 
 */
public class DevActivity extends BaseActivity {

	private TextView backButton;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_dev;
	}



	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.dev_back_btn:
			finish();
			break;

		default:
			break;
		}
	}


	@Override
	protected void onRetry(int action) {

	}

	@Override
	public void initViews() {
		// The view is cast to TextView, so the layout must declare it as one.
		backButton = (TextView) findViewById(R.id.dev_back_btn);

		backButton.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	protected void onAudioChanged() {

	}

}

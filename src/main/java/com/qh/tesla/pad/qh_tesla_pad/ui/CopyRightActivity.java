package com.qh.tesla.pad.qh_tesla_pad.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.util.PageTracker;

/**
 * 版权声明
 * 
 * 
 */
public class CopyRightActivity extends BaseActivity {

	private TextView copyrightTv;

	private ImageView backButton;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_copyright;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// trackPageStart and trackPageEnd use the same label, so the two must change together. The
		// end is recorded in onPause before super.onPause.
		PageTracker.trackPageStart(this, "版权声明");
	}

	@Override
	protected void onPause() {
		PageTracker.trackPageEnd(this, "版权声明");
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.copyright_back_btn:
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
		backButton = (ImageView) findViewById(R.id.copyright_back_btn);
		backButton.setOnClickListener(this);

		copyrightTv = (TextView) findViewById(R.id.copyrightTv);
	}

	@Override
	public void initData() {

	}

	@Override
	protected void onAudioChanged() {

	}

}

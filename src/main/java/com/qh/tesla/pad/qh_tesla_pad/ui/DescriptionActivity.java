/*
 * Screen that shows text handed over in the "content" extra, with a back control that finishes it.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.qh.tesla.pad.qh_tesla_pad.R;

/**
 * 描述
 * 
 * 
 */
public class DescriptionActivity extends BaseActivity {

	private TextView backButton;

	private TextView contentTv;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_description;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.description_back_btn:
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
		// The view is cast to TextView, so the layout's view with this id must be one.
		backButton = (TextView) findViewById(R.id.description_back_btn);
		backButton.setOnClickListener(this);

		contentTv = (TextView) findViewById(R.id.description_content);
	}

	@Override
	public void initData() {
		// Runs once from onCreate, after initViews has bound contentTv. Without the "content"
		// extra, the text from the layout stays.
		Intent intent = getIntent();
		String content = intent.getStringExtra("content");

		if (content != null) {
			contentTv.setText(content);
		}
	}

	@Override
	protected void onAudioChanged() {

	}

}

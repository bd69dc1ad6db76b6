package com.qh.tesla.pad.qh_tesla_pad.ui;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.qh.tesla.pad.qh_tesla_pad.R;

/**
 * A web page in a WebView: the "url" extra is loaded and the "title" extra shown above it. Links
 * open in the same view.
 */
public class WebActivity extends BaseActivity {

	private TextView titleView;

	private WebView webView;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_web;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.web_back_btn) {
			finish();
		}
	}

	@Override
	protected void onRetry(int action) {

	}

	@Override
	public void initViews() {
		findViewById(R.id.web_back_btn).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.web_title);
		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
	}

	@Override
	public void initData() {
		titleView.setText(getIntent().getStringExtra("title"));
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onAudioChanged() {

	}

}

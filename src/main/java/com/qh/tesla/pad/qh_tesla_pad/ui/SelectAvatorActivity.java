/*
 * Lets the user pick an avatar from a three-column grid. initData reads the saved index (0 when
 * none is saved) and marks it in the adapter, and grid clicks move both the mark and
 * selectedAvator. Posting stores the index under "settings_avator", broadcasts it as
 * "action.AVATOR_CHANGE", and returns it as RESULT_OK.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.adapter.AvatorGridAdapter;
import com.qh.tesla.pad.qh_tesla_pad.util.SharedPrefsUtil;

public class SelectAvatorActivity extends BaseActivity implements AvatorGridAdapter.OnAvatarSelectListener {
	private TextView backText;
	private RecyclerView avatorRecyclerView;
	private AvatorGridAdapter avatorAdapter;
	private Button postButton;
	/**
	 * Grid position of the chosen avatar; it is what gets saved, broadcast and returned.
	 */
	private int selectedAvator;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The same index goes into the result extra "avator" and the broadcast extra
		// "avator_change".
		case R.id.btn_avator_post:
			Intent data = new Intent();
			data.putExtra("avator", selectedAvator);
			SharedPrefsUtil.putValue(this, "settings_avator",selectedAvator );
			Intent intent = new Intent("action.AVATOR_CHANGE");
			intent.putExtra("avator_change",selectedAvator);
			sendBroadcast(intent);
			setResult(RESULT_OK, data);
			finish();
			break;
			
		case R.id.avator_back_txt:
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
	protected int getLayoutId() {
		return R.layout.activity_select_avator;
	}

	@Override
	protected void onAudioChanged() {

	};

	@Override
	public void initViews() {
			backText = (TextView) findViewById(R.id.avator_back_txt);
			backText.setOnClickListener(this);
			avatorRecyclerView = (RecyclerView) findViewById(R.id.avator_recyclerView);
			avatorRecyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
			avatorAdapter = new AvatorGridAdapter(this);
			avatorAdapter.setListener(this);
			avatorRecyclerView.setAdapter(avatorAdapter);
			postButton=(Button)findViewById(R.id.btn_avator_post);
			postButton.setOnClickListener(this);
	}

	@Override
	public void initData() {
		selectedAvator = SharedPrefsUtil.getInt2(this, "settings_avator", 0);
		avatorAdapter.setSelectedPosition(selectedAvator);
	}

	@Override
	public void onAvatarClick(int position) {
		avatorAdapter.setSelectedPosition(position);
		selectedAvator = position;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}

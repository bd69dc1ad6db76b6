/*
 * Feedback form. The post button needs an available network and non-blank text; it shows a loading
 * dialog, then sendFeedback issues two requests: a statistics call whose results are only logged,
 * and the submission itself. postCallback's override without a Throwable dismisses the dialog and
 * shows a confirmation whose OK button closes the screen. The override with one dismisses the
 * dialog and calls handleError with action 1, and any retry from there comes back through onRetry
 * into sendFeedback.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import b.a.a.a.e_2;

import com.c.a.a.x;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.ui.dialog.ConfirmDialog;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.ToastUtil;

/**
 * 提意见
 * 
 * 
 */
public class FeedBackActivity extends BaseActivity {
	private RelativeLayout topLayout;

	private EditText contentEt;
	private Button postButton;
	private ImageView backButton;

	/**
	 * Fixed value sent with every submission.
	 */
	private int feedbackType = 3;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_feedback;
	}

	@Override
	protected void onRetry(int action) {
		// Both requests are sent again, and the text is re-read from the field, so a retry posts
		// whatever the field holds then. postCallback has already dismissed the loading dialog, so
		// none shows during the retry.
		sendFeedback();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_post) {
			if (!DeviceUtil.isNetworkAvailable()) {
				ToastUtil.showToast(this, R.string.no_net_tag);
				return;
			}

			checkAndSubmit();
		} else if (v.getId() == R.id.feedback_back_btn) {
			finish();
		}
	}

	private void checkAndSubmit() {
		// The text is trimmed, so input made only of spaces counts as empty; the same trim is
		// applied again when sending.
		if (TextUtils.isEmpty(contentEt.getText().toString().trim())) {
			ToastUtil.showToast(this, R.string.leave_msg_null);
			return;
		}
		showLoadingDialog("提交中...");

		sendFeedback();
	}

	private void sendFeedback() {
		ApiClient.statisticFeedbackSubmit(feedbackLogCallback);
		ApiClient.submitFeedback(contentEt.getText().toString().trim(), feedbackType, postCallback);
	}

	@Override
	public void initViews() {
		topLayout = (RelativeLayout) findViewById(R.id.feedback_top);

		backButton = (ImageView) findViewById(R.id.feedback_back_btn);
		backButton.setOnClickListener(this);

		contentEt = (EditText) findViewById(R.id.fallback_edit);

		postButton = (Button) findViewById(R.id.btn_post);
		postButton.setOnClickListener(this);

	}

	private void showSuccessDialog() {
		ConfirmDialog dialog = new ConfirmDialog(FeedBackActivity.this);
		// Back, or a touch outside, closes the dialog without finishing the screen; only the
		// positive button also calls finish.
		dialog.setCancelable(true);
		dialog.setTitle(R.string.msg_tips);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				finish();
			}
		});
		dialog.show();
	}

	private x feedbackLogCallback = new x() {

		@Override
		public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
			Log.v("feedback_failure", statusCode + ":" + responseString);

		}

		@Override
		public void a(int statusCode, e_2[] headers, String responseString) {
			Log.v("feedback_success", statusCode + ":" + responseString);

		}
	};

	private x postCallback = new x() {

		@Override
		public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
			dismissLoadingDialog();
			handleError(statusCode, responseString, 1);

		}

		@Override
		public void a(int statusCode, e_2[] headers, String responseString) {
			dismissLoadingDialog();
			showSuccessDialog();
		}
	};

	@Override
	public void initData() {

	}

	@Override
	protected void onAudioChanged() {

	}

}

/*
 * Lets the user type feedback and send it; the post button is enabled only while the text box is
 * not empty. On success a confirmation dialog appears and the box is cleared. Page tracking under
 * "用户反馈" starts when the fragment is shown and ends when it is hidden or paused.
 */
package com.qh.tesla.pad.qh_tesla_pad.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import b.a.a.a.e_2;

import com.c.a.a.x;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.ui.dialog.ConfirmDialog;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.ToastUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.LogUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.PageTracker;

public class FeedBackFragment extends BaseFragment {
    private Button postButton;
    private EditText feedbackEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_me_feedback, container, false);
        onViewReady(view);
        return view;
    }

    /**
     * Pairs page start and end with visibility changes, since a hidden fragment stays attached
     * without pausing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            PageTracker.trackPageStart(getActivity(), "用户反馈");
        } else {
            PageTracker.trackPageEnd(getActivity(), "用户反馈");
        }
    }

    /**
     * Ends tracking on pause as well, so leaving the screen without hiding the fragment still
     * closes the page record.
     */
    @Override
    public void onPause() {
        PageTracker.trackPageEnd(getActivity(), "用户反馈");
        super.onPause();

    }

    @Override
    public void onViewReady(View view) {
        postButton = (Button) view.findViewById(R.id.btn_post);
        feedbackEdit = (EditText) view.findViewById(R.id.fallback_edit);
        postButton.setOnClickListener(this);
        // Sets the starting button state from the current text, because the TextWatcher below only
        // reacts to later edits.
        if (TextUtils.isEmpty(feedbackEdit.getText().toString())) {
            postButton.setEnabled(false);
        } else {
            postButton.setEnabled(true);
        }
        feedbackEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtil.log("---------------", "beforeTextChanged问题反馈" + s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.log("---------------", "onTextChanged问题反馈" + s);
                // The raw text is checked here, so whitespace alone enables the button.
                // postFeedback trims and then rejects it with a toast.
                if (TextUtils.isEmpty(s)) {
                    postButton.setEnabled(false);
                } else {
                    postButton.setEnabled(true);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.log("---------------", "afterTextChanged问题反馈" + s.toString());

            }
        });
    }

    /**
     * super.onClick runs first, then only btn_post is handled; other ids fall through with no
     * action.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_post:
                postFeedback();
        }
    }

    /**
     * This submits the feedback. It checks the network first, then sends the
     * trimmed text with the value 3.
     */
    private void postFeedback() {
        if (!DeviceUtil.isNetworkAvailable()) {
            ToastUtil.showToastRes(getContext(), R.string.no_net_tag);
            return;
        }
        if (!TextUtils.isEmpty(feedbackEdit.getText().toString().trim())) {
            ApiClient.submitFeedback(feedbackEdit.getText().toString().trim(), 3, postCallback);
        } else {
            Toast.makeText(getContext(), "请输入要提交的内容", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Success shows the posted dialog. A failure passes 1 to handleRequestError, and the text is
     * kept so the user can retry.
     */
    private x postCallback = new x() {

        @Override
        public void a(int statusCode, e_2[] headers, String result) {
            showPostedDialog();
        }

        @Override
        public void a(int statusCode, e_2[] headers, String result, Throwable e) {
            handleRequestError(statusCode, result, 1);
        }

    };

    private void showPostedDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
        confirmDialog.setCancelable(true);
        confirmDialog.setTitle(R.string.msg_tips);
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.setConfirmButton(R.string.understand, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        confirmDialog.show();
        // Setting null clears the box. This fires onTextChanged with empty text, which disables
        // postButton again until new text is typed.
        feedbackEdit.setText(null);
    }


}

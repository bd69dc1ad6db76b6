/*
 * Lets the logged-in user change their nickname. submitNickname validates the input, then
 * showConfirmDialog shows the new value and, on confirm, sends a statistics call and the change
 * request together. nicknameCallback parses the JSON reply: flag 1 with status 1 counts as
 * success, which updates the nickname in AppContext and in its stored property, sets RESULT_OK and
 * finishes; every other outcome shows an error dialog with the server's text or a default. The
 * root panel is sized like the password screen's.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import b.a.a.a.e_2;

import com.alibaba.fastjson.JSONObject;
import com.c.a.a.x;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.util.DateUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.ToastUtil;

public class NickNameActivity extends BaseActivity {
    private ImageView backButton;
    private EditText nicknameEdit;
    private TextView tipsView;
    private Button okButton;
    private LinearLayout rootLayout;
    /**
     * Captured when the confirm dialog opens, so edits made afterwards change neither what is sent
     * nor what is saved on success.
     */
    private String newNickname;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_nickname;
    }

    @Override
    protected void onAudioChanged() {

    }

    @Override
    protected void onRetry(int type) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nickname_back_btn:
                finish();
                break;

        }
    }

    @Override
    public void initViews() {
        backButton = (ImageView) findViewById(R.id.nickname_back_btn);
        backButton.setOnClickListener(this);

        tipsView = (TextView) findViewById(R.id.tv_nickname_tips);
        // append adds the tip after any text the layout already gives this view.
        SpannableString nicknameTips = new SpannableString(getResources().getString(R.string.nickname_tips));
        tipsView.append(nicknameTips);

        okButton = (Button) findViewById(R.id.btn_nickname_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitNickname();
            }
        });

        nicknameEdit = (EditText) findViewById(R.id.et_nickname);

        rootLayout = (LinearLayout) findViewById(R.id.root_nickname);
        adjustLayoutSize();
    }

    private void adjustLayoutSize() {
        ViewGroup.LayoutParams params = rootLayout.getLayoutParams();

        int base = AppContext.getInstance().getScreenWidth() / 5 * 2;
        base = DeviceUtil.dp2px(base);
        params.height = base / 4 * 5;
        params.width = base;

        rootLayout.setLayoutParams(params);
    }

    @Override
    public void initData() {

    }

    private void submitNickname() {
        // The emptiness check uses the untrimmed text, so "   " passes it but then fails the
        // length check, because its trimmed length is 0 < 5.
        if(DateUtil.isEmpty(nicknameEdit.getText().toString()))
        {
            ToastUtil.showToast(this, R.string.nickname_not_null);
            return;
        }

        //字符个数判断

        if(nicknameEdit.getText().toString().trim().length() < 5|| nicknameEdit.getText().toString().trim().length() > 25)
        {
            AlertDialog.Builder builderEx = new AlertDialog.Builder(this).setTitle("错误").setMessage("新用户名长度应为5-25个字符")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builderEx.show();
            return;
        }

        showConfirmDialog();
    }

    private void showConfirmDialog() {
        // The untrimmed text is stored, so "  abcde  " passes the length check yet is sent with
        // its spaces.
        newNickname = nicknameEdit.getText().toString();

        View view = LayoutInflater.from(this).inflate(R.layout.alert_dialog_layout, null);
        TextView titleView = (TextView) view.findViewById(R.id.tv_alert);

        SpannableString nicknameTips = new SpannableString(getResources().getString(R.string.nickname_post_tips));
        titleView.append(nicknameTips);

        TextView nicknameTV = (TextView) view.findViewById(R.id.tv_new_nickname);
        nicknameTV.setText(newNickname);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setCancelable(true);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both requests start at once; only nicknameCallback dismisses the loading dialog,
                // so the order of replies does not affect the UI.
                showLoadingDialog();
                ApiClient.statisticChangeNickname(loggingCallback);
                ApiClient.changeNickname(AppContext.getInstance().getUserId(), newNickname, nicknameCallback);
                // 执行网络请求，发送修改昵称申请.
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Its result only reaches the verbose log, with the status code and body; it never affects the
     * dialog or the outcome.
     */
    private final x loggingCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String response, Throwable throwable) {
            Log.v("nickname_failure",statusCode+":"+response);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String response) {
            Log.v("nickname_success",statusCode+":"+response);
        }
    };

    private final x nicknameCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String response, Throwable throwable) {
            dismissLoadingDialog();
            // When parsing yields null, the error dialog falls back to its default text.
            JSONObject object = JSONObject.parseObject(response);
            showErrorDialog(object == null ? null : object.getString("error_description"));
        }

        @Override
        public void a(int statusCode, e_2[] headers, String str) {
            JSONObject object = JSONObject.parseObject(str);
            // "flag" is the outer success marker and "status" the result of the rename itself;
            // both must equal 1.
            if(1==object.getInteger("flag").intValue()){ //最外层
                if(1 == object.getInteger("status").intValue()){ //正确的返回
                    dismissLoadingDialog();
                    ToastUtil.showToast(NickNameActivity.this, "修改昵称成功");
                    // The nickname is updated in memory and persisted under "nickName", so it
                    // survives later reads of the stored properties.
                    AppContext.getInstance().setNickName(newNickname);
                    AppContext.getInstance().setProperty("nickName", newNickname);
                    // RESULT_OK lets the calling screen know that the nickname changed.
                    setResult(Activity.RESULT_OK);
                    finish();
                }else{
                    dismissLoadingDialog();
                    // If "new_nickname_error" is missing, getString returns null and
                    // showErrorDialog shows its default text.
                    showErrorDialog(object.getString("new_nickname_error"));
                }
            }else{
                dismissLoadingDialog();
                showErrorDialog(null);
            }
        }
    };


    /**
     * A null message falls back to the default failure text.
     */
    private void showErrorDialog(String message) {

        new AlertDialog.Builder(this)
                .setTitle("错误")
                .setMessage(message == null ? "修改失败" : message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }
}

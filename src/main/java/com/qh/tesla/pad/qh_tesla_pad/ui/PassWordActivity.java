/*
 * Second registration step, where the user gets an SMS-style code and submits it to activate the
 * account. Clicks route through onClick: the get-code button starts a countdown and asks the
 * server to send a code, and the complete button sends the typed input to
 * ApiClient.activateAccount. The countdown runs on a worker thread that posts label updates back
 * through runOnUiThread. It shares countdownSeconds, flag and countdownRunning with the UI thread.
 * A successful activation opens RegisterOkActivity with the user's nickname.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import b.a.a.a.e_2;

import com.c.a.a.x;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.api.StatisticsReporter;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.User;
import com.qh.tesla.pad.qh_tesla_pad.util.DateUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.ToastUtil;

/**
 * 注册界面第二部分-验证码
 */
public class PassWordActivity extends BaseActivity {

    private TextView backButton;

    private Button getCodeButton, completeButton;

    private EditText passwordInput;

    public boolean isActive = false;
    /**
     * Checked at the start of each countdown thread; the thread sets it back to true before
     * ending, so every new countdown finds it true.
     */
    private boolean flag = true;
    // 记时器
    private int countdownSeconds = 60;
    // Read and written on the UI thread only; true while a countdown thread is alive.
    private boolean countdownRunning = false;
    private LinearLayout rootLayout;

    /**
     * Handles the activateAccount reply, and both overloads dismiss the loading dialog shown in
     * onClick. With status 200 the body is parsed as a User and its nickname is passed under the
     * "nickName" key, which RegisterOkActivity.initData reads back for its greeting.
     */
    private final x activateHandler = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseBody, Throwable error) {
            dismissLoadingDialog();
            ToastUtil.showToast(PassWordActivity.this, "激活失败");
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseBody) {
            dismissLoadingDialog();
            if (statusCode == 200) {
                User user = JsonUtil.fromJson(responseBody, User.class);
                Intent intent = new Intent(PassWordActivity.this, RegisterOkActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("nickName", user.getNickName());
                intent.putExtras(bundle);
                startActivity(intent);
            }
            // Reached on every call of this overload, including non-200 statuses that open no next
            // screen.
            StatisticsReporter.getInstance().reportRegister();
        }
    };

    /**
     * Only a failed send gives feedback; a successful send stays silent because the countdown was
     * already started by the click.
     */
    private final x sendCodeHandler = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseBody, Throwable error) {
            ToastUtil.showToast(PassWordActivity.this, "发送失败");
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseBody) {
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.password_back_btn:
                finish();
                break;
            case R.id.bt_getcode:// 获取验证码
                getCodeButton.setText(getResources().getText(R.string.getcode));
                getCodeButton.setClickable(true);
                // Starting the countdown before the request grays the button at once; if a
                // countdown is already alive, startCountdown returns and only the request is sent.
                startCountdown();
                sendCode();
                break;
            case R.id.btn_compelete:
                if (isPasswordValid()) {
                    showLoadingDialog(R.string.progress_register);
                    ApiClient.activateAccount(passwordInput.getText().toString(), activateHandler);
                }
                break;
            default:
                break;
        }
    }

    // 重新发送
    private void sendCode() {
        ApiClient.submitRegisterPassword(sendCodeHandler);
    }

    /**
     * The worker decrements countdownSeconds once per second and posts the new value to the button
     * label. Starting from 60, the first label reads 59 and the loop ends at 0 after about 60
     * seconds. The field is then reset and the blue, clickable button is restored.
     */
    private void startCountdown() {
        // Guards against a second worker, since both would decrement the same countdownSeconds and
        // the timer would run twice as fast.
        if (countdownRunning) {
            return;
        }
        countdownRunning = true;
        new Thread() {
            @Override
            public void run() {
                if (flag) {
                    while (countdownSeconds > 0) {

                        countdownSeconds--;
                        if (PassWordActivity.this == null) {
                            break;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The runnable reads the field when it runs, not when it was
                                // posted, so it shows whatever value the worker has reached by
                                // then.
                                getCodeButton.setText(countdownSeconds + "秒后重新获取");
                                getCodeButton.setClickable(false);
                                getCodeButton.setBackgroundResource(R.drawable.btn_gray);
                            }
                        });
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    flag = false;
                }
                // Reset so the next countdown starts again from a full 60 seconds.
                countdownSeconds = 60;
                flag = true;

                if (PassWordActivity.this != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getCodeButton.setText(getResources().getText(R.string.getcode));
                            getCodeButton.setClickable(true);
                            getCodeButton.setBackgroundResource(R.drawable.btn_blue);
                            // Cleared only here, on the UI thread after the button is restored, so
                            // a new countdown can start only once the label is back to normal.
                            countdownRunning = false;
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    public void initViews() {

        getCodeButton = (Button) findViewById(R.id.bt_getcode);
        getCodeButton.setOnClickListener(this);
        completeButton = (Button) findViewById(R.id.btn_compelete);
        completeButton.setOnClickListener(this);
        passwordInput = (EditText) findViewById(R.id.et_pwd);

        backButton = (TextView) findViewById(R.id.password_back_btn);
        backButton.setOnClickListener(this);
        rootLayout = (LinearLayout) findViewById(R.id.root_register_success);

        adjustLayoutSize();
    }

    /**
     * Sizes the root layout to two fifths of the screen width, scaled by DeviceUtil, with height
     * five quarters of that width. Integer division truncates first: a 1283-pixel screen gives 256
     * * 2 = 512, and a scaled width of 512 gives a height of 128 * 5 = 640.
     */
    private void adjustLayoutSize() {
        ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
        int widthDp = (AppContext.getInstance().getScreenWidth() / 5) * 2;
        int width = DeviceUtil.scaleSize(widthDp);
        params.height = (width / 4) * 5;
        params.width = width;
        rootLayout.setLayoutParams(params);
    }

    @Override
    public void initData() {
        // A countdown starts as soon as the screen opens, so the button cannot request another
        // code right away.
        startCountdown();
        // Grays and disables the button immediately, before the worker's first posted update
        // arrives.
        getCodeButton.setBackgroundResource(R.drawable.btn_gray);
        getCodeButton.setClickable(false);
    }

    /**
     * Only checks that the input is non-empty; on failure it shows a hint and moves focus to the
     * field so the user can type at once.
     */
    private boolean isPasswordValid() {
        if (DateUtil.isEmpty(passwordInput.getText().toString())) {
            ToastUtil.showToast(this, R.string.tip_please_input_pwd);
            passwordInput.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onRetry(int event) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_password;
    }

    @Override
    protected void onAudioChanged() {
    }
}

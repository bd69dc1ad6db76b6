/*
 * Drives the first step of a password reset: the user enters a phone number and an SMS code, and
 * the Next button opens NewPassWordActivity carrying the code. The phone and code watchers each
 * set a flag and call updateNextButton, so Next is enabled only while both flags hold. Sending a
 * code goes through sendVerificationCode, which either calls the reset API directly or, after
 * three or more recorded failures, runs a captcha first and sends only after the server accepts
 * its token. A background countdown thread then locks the get-code button, sharing
 * countdownSeconds, canRequestCode and countdownRunning with the UI thread.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import b.a.a.a.Header;

import com.alibaba.fastjson.JSONObject;
import com.c.a.a.AsyncHttpResponseHandler;
import com.c.a.a.TextHttpResponseHandler;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.api.ImageLoadHelper;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.ErrorMessage;
import com.qh.tesla.pad.qh_tesla_pad.util.DateUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.LoadingManager;
import com.qh.tesla.pad.qh_tesla_pad.util.PageTracker;
import com.qh.tesla.pad.qh_tesla_pad.util.ToastUtil;
import com.qh.tesla.pad.qh_tesla_pad.widget.SimpleTextWatcher;

public class ResetPasswordActivity extends BaseActivity implements View.OnFocusChangeListener {

    /**
     * Length of the resend lock; the countdown thread also resets countdownSeconds back to this
     * value after each run.
     */
    private static final int MAX_SECONDS = 60; // 重新获取等待秒数
    private EditText phoneEdit, codeEdit;
    private Button nextButton;
    private boolean phoneValid;
    private TextView getCodeButton;
    private ImageView clearPhoneButton, backButton, backButtonAlt;
    private LinearLayout rootLayout;
    private boolean canRequestCode = true;// 时间60s,可获取验证码。

    private int countdownSeconds = MAX_SECONDS;// 倒数秒数
    /**
     * Volatile because the countdown thread writes it while startCountdown reads it on the UI
     * thread; it keeps at most one countdown thread alive.
     */
    private volatile boolean countdownRunning;
    /**
     * Together with phoneFormatOk, the only inputs updateNextButton reads.
     */
    private boolean codeLengthOk = false;
    private boolean phoneFormatOk;

    private TextWatcher phoneWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Rechecked on every keystroke, so deleting one digit from a valid number disables
            // Next at once.
            if (DateUtil.isMobileNumber(s.toString())) {
                phoneFormatOk = true;
            } else {
                phoneFormatOk = false;
            }
            updateNextButton();
        }
    };

    private TextWatcher codeWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Bounds are inclusive: 3 characters keep Next disabled, 4, 5 or 6 enable it if the
            // phone is also valid, and 7 disables it again.
            if (s.length() >= 4 && s.length() <= 6) {
                codeLengthOk = true;
            } else {
                codeLengthOk = false;
            }
            updateNextButton();
        }
    };

    /**
     * Both watchers end here, so the button always reflects the latest text of both fields rather
     * than whichever changed last.
     */
    private void updateNextButton() {
        if (phoneFormatOk && codeLengthOk) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    @Override
    public void onPause() {
        // Page tracking is closed before super.onPause, pairing with trackPageStart in onResume.
        PageTracker.trackPageEnd(this, "密码重置");
        super.onPause();
    }

    @Override
    public void initData() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_resetpwd;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Acts only when focus leaves the phone field, so the format toast does not appear while
        // the user is still typing.
        if (hasFocus) {
            return;
        }
        if (!DateUtil.isMobileNumber(phoneEdit.getText().toString())) {
            ToastUtil.show(ResetPasswordActivity.this, "手机号格式有误");
            phoneValid = false;
        } else {
            phoneValid = true;
        }
    }

    @Override
    protected void onAudioChanged() {

    }

    @Override
    protected void onRetry(int pendingAction) {
        // A retry replays the send through the same network, phone and failure-count checks as a
        // fresh tap.
        sendVerificationCode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_btn_next:
                // Only the code goes into the intent, under the key msgCode; the phone number is
                // not passed on.
                String msgCode = codeEdit.getText().toString();
                Intent intent = new Intent(ResetPasswordActivity.this, NewPassWordActivity.class);
                intent.putExtra("msgCode",msgCode);
                startActivity(intent);
                break;
            case R.id.reset_bt_getcode:
                // Resets the label and enables the button before sending; if a countdown is
                // already running, its next one-second update overwrites this.
                getCodeButton.setText("获取短信验证码");
                getCodeButton.setEnabled(true);
                sendVerificationCode();
                break;
            case R.id.reset_iv_clear_phone:
                phoneEdit.getText().clear();
                phoneEdit.requestFocus();
                break;
            case R.id.reset_back_btn:
                finish();
                break;
            case R.id.reset_back_btn1:
                finish();
                break;
        }


    }

    /**
     * 发送验证码
     */
    private void sendVerificationCode() {
        // Checked first, so being offline neither counts as a failure nor starts the countdown.
        if (!DeviceUtil.isNetworkConnected()) {
            Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
            return;
        }
        if (validatePhoneInput()) {
            // Three or more failures switch to the captcha path; in this class the count is raised
            // by addFailure below when the phone input is rejected.
            if (LoadingManager.getInstance().failCount.get() >= 3) {
                com.netease.nis.captcha.CaptchaConfiguration config = new com.netease.nis.captcha.CaptchaConfiguration.Builder()
                        .captchaId(AppContext.captchaId)
                        .listener(captchaCallback)
                        .debug(false)
                        .build(this);
                com.netease.nis.captcha.Captcha.getInstance()
                        .init(config)
                        .validate();
            } else {
                // The countdown starts right away rather than on the reply; the later
                // startCountdown call in sendCodeCallback then returns early while this thread
                // still runs.
                ApiClient.resetPasswordByCaptcha(phoneEdit.getText().toString(), "1234", sendCodeCallback);
                startCountdown();
            }

        } else {
            // An empty or malformed phone number counts toward the captcha threshold.
            LoadingManager.getInstance().addFailure();
        }
    }


    /**
     * The captcha returns its token in onValidate; a non-empty token is sent to the server through
     * validateCaptcha, and that reply lands in verifyCallback.
     */
    com.netease.nis.captcha.CaptchaListener captchaCallback = new com.netease.nis.captcha.CaptchaListener() {
        // 验证出错
        @Override
        public void onError(int code, String message) {
            Toast.makeText(ResetPasswordActivity.this, "验证出错" + message, Toast.LENGTH_LONG).show();
        }

        // 拿到validate后向服务器校验
        @Override
        public void onValidate(String message, String validate, String sec) {
            if (!TextUtils.isEmpty(validate)) {
                ApiClient.validateCaptcha(validate, verifyCallback);
            } else {
                Toast.makeText(getApplicationContext(), "验证失败", Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public void onClose() {
        }

        @Override
        public void onReady() {
        }
    };

    /*
    校验验证码
     */
    TextHttpResponseHandler verifyCallback = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String result) {
            JSONObject jsonObject = JSONObject.parseObject(result);
            // getBooleanValue yields false when the key is missing, so a reply without a result
            // field counts as a failed check.
            if (jsonObject.getBooleanValue("result")) {
                // Once the server accepts the captcha, the code is sent with an empty captcha
                // argument and the countdown starts.
                ApiClient.resetPasswordByCaptcha(phoneEdit.getText().toString(), "", sendCodeCallback);
                startCountdown();
            } else {
                Toast.makeText(getApplicationContext(), "验证失败，请重新验证", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Toast.makeText(getApplicationContext(), "验证失败，请重新验证", Toast.LENGTH_LONG).show();
        }

    };

    /**
     * Each call starts a new thread unless a countdown thread is already running.
     */
    private void startCountdown() {
        // Guards against a second thread when both the send path and the success callback call
        // this for one request.
        if (countdownRunning) {
            return;
        }
        countdownRunning = true;
        new Thread() {
            @Override
            public void run() {
                if (canRequestCode) {
                    // The decrement comes before each UI update, so starting from 60 the label
                    // first reads 59 and last reads 0, over 60 one-second sleeps.
                    while (countdownSeconds > 0) {
                        countdownSeconds--;
                        // Leaves the loop once the activity is finishing so no further updates are
                        // posted to its views.
                        if (ResetPasswordActivity.this.isFinishing()) {
                            break;
                        } else {
                            ResetPasswordActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    getCodeButton.setText(countdownSeconds + "秒后重新获取");
                                    getCodeButton.setEnabled(false);
                                }
                            });
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                throw new RuntimeException(e);
                            }

                        }
                    }

                    canRequestCode = false;
                }
                // Runs whether the loop finished or broke out, so the next startCountdown begins a
                // fresh full-length run.
                countdownSeconds = MAX_SECONDS;
                canRequestCode = true;
                countdownRunning = false;
                // The final label reset is posted only while the activity is not finishing.
                if (!ResetPasswordActivity.this.isFinishing()) {
                    ResetPasswordActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            getCodeButton.setText("获取短信验证码");
                            getCodeButton.setEnabled(true);
                        }
                    });
                }
            }
        }.start();
    }

    private final TextHttpResponseHandler sendCodeCallback = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            dismissLoadingDialog();
            ImageLoadHelper.clear();
            // The success path starts the countdown too; this call returns early if the send path
            // already started it.
            startCountdown();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                      String responseString, Throwable throwable) {
            dismissLoadingDialog();
            // A failure body is parsed as ErrorMessage; if that yields null no toast is shown, but
            // a new captcha image is still requested below.
            ErrorMessage error = JsonUtil.parseObject(responseString, ErrorMessage.class);
            if (error != null) {
                if ("IllegalStateException".equals(error.getException())) {
                    if (!TextUtils.isEmpty(error.getError_description())
                            && error.getError_description().contains("相关的用户信息不存在")) {
                        ImageLoadHelper.clear();
                        startCountdown();
                        return;
                    } else {
                        ToastUtil.show(ResetPasswordActivity.this, error.getError_description());
                    }
                } else if ("CaptchaServiceException".equals(error.getException())) {
                    ToastUtil.show(ResetPasswordActivity.this, "验证码错误");
                } else {
                    ToastUtil.show(ResetPasswordActivity.this, "发送失败");
                }
            }
            // Every failure that did not return above requests a fresh captcha image.
            ApiClient.getCaptchaImage(rawResponseCallback);
        }

    };

    /**
     * The image reply is handled only by clearing ImageLoadHelper; failures are ignored.
     */
    private final AsyncHttpResponseHandler rawResponseCallback = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            new String(responseBody);
            ImageLoadHelper.clear();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

        }
    };

    @Override
    public void initViews() {
        phoneEdit = (EditText) findViewById(R.id.et_reset_phone);
        phoneEdit.addTextChangedListener(phoneWatcher);
        phoneEdit.setOnFocusChangeListener(this);
        codeEdit = (EditText) findViewById(R.id.reset_et_messager);
        codeEdit.addTextChangedListener(codeWatcher);
        getCodeButton = (TextView) findViewById(R.id.reset_bt_getcode);
        getCodeButton.setOnClickListener(this);
        nextButton = (Button) findViewById(R.id.reset_btn_next);
        nextButton.setOnClickListener(this);
        // Starts disabled, since both watcher flags begin false until text is typed.
        nextButton.setEnabled(false);
        clearPhoneButton = (ImageView) findViewById(R.id.reset_iv_clear_phone);
        clearPhoneButton.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.reset_back_btn);
        backButton.setOnClickListener(this);
        backButtonAlt = (ImageView) findViewById(R.id.reset_back_btn1);
        backButtonAlt.setOnClickListener(this);
        rootLayout = (LinearLayout) findViewById(R.id.root_reset_pwd);
        this.adjustLayoutSize();
    }


    /**
     * 计算页面元素的大小
     */
    private void adjustLayoutSize() {
        ViewGroup.LayoutParams lp = rootLayout.getLayoutParams();
        // Width is two fifths of the screen width in integer steps before conversion: a width of
        // 1280 gives 1280 / 5 * 2 = 512, then dpToPx(512).
        int boxWidth = DeviceUtil.dpToPx(AppContext.getInstance().getScreenWidth() / 5 * 2);
        // Height is set to the full display height.
        lp.height = getWindowManager().getDefaultDisplay().getHeight();
        lp.width = boxWidth;
        rootLayout.setLayoutParams(lp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.trackPageStart(this, "密码重置");
        // Each resume requests a captcha image, so returning to this screen always refreshes it.
        ApiClient.getCaptchaImage(rawResponseCallback);
    }


    /**
     * 点击获取验证码，验证手机号输入是否正确
     */
    private boolean validatePhoneInput() {
        // Empty and badly formatted numbers get different toasts; both return false, which makes
        // sendVerificationCode record a failure.
        if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            ToastUtil.show(this, "请填写手机号");
            return false;
        } else {
            if (!DateUtil.isMobileNumber(phoneEdit.getText().toString())) {
                ToastUtil.show(this, "手机号格式有误");
                return false;
            }
        }
        return true;
    }
}
